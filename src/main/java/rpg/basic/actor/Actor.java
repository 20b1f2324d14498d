package rpg.basic.actor;

import javax.microedition.lcdui.Graphics;

/**
 * What the map needs of every actor: per-frame update, drawing and draw order. Positions are px
 * in fixed point with 10 fractional bits; the anchor is the actor's feet.
 */
public abstract class Actor {

	/** While set, the hero takes no key input. */
	public static boolean inputLocked;

	/** Draw order within one priority; posY in px, refreshed every update. */
	public int sortOrder;

	/** Anchor in px << 10. */
	public int posX;

	public int posY;

	/** Draw layer: 0 floor objects, 1 normal, 2 on top. */
	public int priority = 1;

	public int getPriority() {
		return this.priority;
	}

	/** Active and not disposed. */
	public abstract boolean isEnabled();

	/** Motion of one frame. */
	public abstract void updateState();

	/** Behaviour of one frame; nothing by default. */
	public void updateAi() {
	}

	/** Places the anchor at the bottom middle of tile tx,ty. */
	public abstract void setPosition(int tx, int ty);

	/** True while the actor does not move. */
	public abstract boolean isReady();

	/** Draws the actor with camera px camX,camY. */
	public abstract void draw(Graphics g, int camX, int camY, int layer);
}
