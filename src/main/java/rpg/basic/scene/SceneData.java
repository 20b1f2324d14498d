package rpg.basic.scene;

import rpg.extend.game.PartyFormation;

/**
 * One map event: a rectangle of tiles, how it is triggered, the condition under which it is
 * live, and the script pages it runs.
 */
public class SceneData {
	/** Trigger: the hero steps on the rectangle. */
	public static final int STEP_ON = 0;
	/** Trigger: the hero stands on or faces the rectangle and presses FIRE. */
	public static final int EXAMINE = 1;
	/** Trigger: runs as soon as the map is in free play; its script must mark its info entry. */
	public static final int AUTO = 2;

	public int id;
	/** Rectangle in tiles. */
	public int tileX, tileY, width, height;
	public int trigger;
	/** Info-store group (the map number) the condition is read from. */
	public int group;
	/** -1 always live; otherwise live while PartyFormation has no info entry (group, condInfo). */
	public int condInfo;
	private SceneEvent[] events;

	public SceneData(int id, int tileX, int tileY, int width, int height, int trigger, int group, int condInfo,
			SceneEvent[] events) {
		this.id = id;
		this.tileX = tileX;
		this.tileY = tileY;
		this.width = width;
		this.height = height;
		this.trigger = trigger;
		this.group = group;
		this.condInfo = condInfo;
		this.events = events;
	}

	/** Called before the pages are run; nothing is kept between runs. */
	public void prepare() {
	}

	public SceneEvent[] getEvents() {
		return events;
	}

	public boolean isActive() {
		return condInfo < 0 || !PartyFormation.hasInfoEntry(group, condInfo);
	}

	/** Left edge in pixels. */
	public int getX() {
		return tileX << 4;
	}

	/** Top edge in pixels. */
	public int getY() {
		return tileY << 4;
	}

	public boolean contains(int tx, int ty) {
		return tx >= tileX && ty >= tileY && tx < tileX + width && ty < tileY + height;
	}
}
