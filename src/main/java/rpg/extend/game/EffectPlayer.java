/*
 * Plays one battle animation effect at a time across at most 20 slots. Each slot holds a
 * fixed-point position, an optional per-tick step and a frame counter. start stores the animation,
 * action and pattern in params, and initPattern fills the slots for that pattern. update advances
 * frames, and for some patterns moves or spawns slots; once no slot is active it calls finish.
 * render draws the active slots. release drops the owner and targets and stops the effect.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;

public class EffectPlayer {
	/**
	 * When 1, update does nothing and the next render releases the effect instead of drawing it.
	 */
	private int stage;
	// 0 animation id, 1 action, 2 pattern, 3 slot count, 4/5 spawn origin
	private int[] params;
	private Combatant owner;
	private Combatant[] targets;
	// per slot: 0 active flag, 2/3 position, 5/7 step, 9 frame, 10 frame count
	private int[][] slots;
	/**
	 * Slots in use, set to -1 once finish has run, so the finish check fires only once and later
	 * loops run zero times.
	 */
	private int activeCount;
	private boolean running;

	public EffectPlayer() {
		this.params = new int[14];
		this.slots = new int[20][14];
	}

	public final void update() {
		if (!this.running) {
			return;
		}
		if (this.stage == 1) {
			return;
		}
		switch (this.params[2]) {
		// Pattern 0 ends the effect on its first update.
		case 0: {
			this.stopEffect();
			break;
		}
		case 1:
		case 6: {
			this.updateFrames();
			break;
		}
		case 2: {
			this.updateMoving();
			break;
		}
		case 3: {
			this.updateSpawn();
			break;
		}
		case 4: {
			this.updateWithDelay();
			break;
		}
		case 5: {
			this.updateStatic();
			break;
		}
		}
	}

	public final void render(Graphics g) {
		if (!this.running) {
			return;
		}
		if (this.stage == 1) {
			this.release();
			return;
		}
		switch (this.params[2]) {
		case 0: {
			this.drawNone(g);
			break;
		}
		case 1:
		case 6: {
			this.drawFrames(g);
			break;
		}
		case 2: {
			this.drawMoving(g);
			break;
		}
		case 3: {
			this.drawSlots(g);
			break;
		}
		case 4: {
			this.drawOffset(g);
			break;
		}
		case 5: {
			// Pattern 5 requests the fade on every render, as well as once in initSingle.
			BattleScene2.getInstance().startFade();
			this.drawAtCenter(g);
			break;
		}
		}
	}

	/**
	 * clearSlots comes first so no slot from the previous effect is drawn. Patterns 1, 2, 4 and 5
	 * read victims.length, so victims must not be null for them.
	 */
	public final void start(int pattern, int animId, int action, Combatant source, Combatant[] victims) {
		this.clearSlots();
		this.stage = 0;
		this.params[2] = pattern;
		this.params[0] = animId;
		this.params[1] = action;
		this.owner = source;
		this.targets = victims;
		this.running = true;
		this.params[3] = Math.min(this.params[3], 20);
		this.initPattern(pattern);
		this.handleStartEvent(animId, action);
	}


	/**
	 * Only animation 84 shakes the battle screen when it starts.
	 */
	private final void handleStartEvent(int animId, int action) {
		if(animId == 84){
			shakeScreen();
		}
	}

	private final void shakeScreen(){
		GameController.getInstance().getBattle().shakeScreen(9, 3);
	}
	private final  void initPattern(int pattern) {
		switch (pattern) {
		case 0: {
			this.initNone();
			break;
		}
		case 1: {
			this.initTargets();
			break;
		}
		case 6: {
			this.initRandomFlyers();
			break;
		}
		case 2: {
			this.initMoving();
			break;
		}
		case 3: {
			this.initLayout();
			break;
		}
		case 4: {
			this.initRandomSpawn();
			break;
		}
		case 5: {
			this.initSingle();
			break;
		}
		}
	}

	public final boolean isRunning() {
		return this.running;
	}

	private void finish() {
		this.release();
	}

	private final void onFinish() {
	}

	private final void release() {
		this.owner = null;
		this.targets = null;
		this.running = false;
		// yOffset is reset so the next effect does not inherit it.
		this.yOffset = 0;
	}

	public void clearSlots() {
		for (int i = 0; i < 20; ++i) {
			for (int j = 0; j < 14; ++j) {
				this.slots[i][j] = 0;
			}
		}
		this.activeCount = 0;
	}

	private final void stopEffect() {
		this.onFinish();
		this.release();
	}

	private final void drawNone(final Graphics graphics) {
	}

	private final void initNone() {
	}

	/**
	 * Slot i matches target i. A null or dead target gets an inactive slot but still counts in
	 * activeCount, which keeps the indexes aligned; targets must therefore not exceed the 20
	 * slots. The frame starts at -1, so the first update shows frame 0. The frame count uses only
	 * the low 16 bits of the action.
	 */
	private final void initTargets() {
		if (this.params[0] == 85) {
			if (this.params[1] == 1) {
				// Animation 85 with action 1 or 10 is drawn raised by this many pixels.
				this.yOffset = 60;
			} else if (this.params[1] == 10) {
				this.yOffset = 50;
			} else {
				this.yOffset = 0;
			}
		} else {
			this.yOffset = 0;
		}
		this.params[3] = 0;
		this.params[3] = this.targets.length;
		this.activeCount = 0;
		int i = 0;
		while (i < this.params[3]) {
			if (this.targets[i] != null && this.targets[i].isAlive()) {
				this.slots[i][0] = 1;
				this.slots[i][2] = (this.targets[i].getHitX());
				this.slots[i][3] = (this.targets[i].getHitY());
				this.slots[i][9] = -1;
				this.slots[i][10] = Animation.get(this.params[0]).getFrameCount(this.params[1] & 0xFFFF);
				++this.activeCount;
			} else {
				++this.activeCount;
				this.slots[i][0] = 0;
			}
			++i;
		}
	}

	private void updateFrames() {
		final int[][] slots = this.slots;
		for (int i = 0; i < this.activeCount; ++i) {
			if (slots[i][0] == 1) {
				// Example: with a frame count of 3, the frame goes -1, 0, 1, 2, and the fourth
				// update reaches 3, which ends the slot, so each frame is shown once.
				if (++slots[i][9] >= this.slots[i][10]) {
					slots[i][0] = 0;
				}
			}
		}
		// allDone is also true with no slots at all, so an effect whose targets are all dead
		// finishes on its first update.
		if (this.activeCount != -1 && this.allDone()) {
			this.activeCount = -1;
			this.finish();
		}
	}

	private boolean allDone() {
		for (int i = 0; i < this.activeCount; ++i) {
			if (this.slots[i][0] != 0) {
				return false;
			}
		}
		return true;
	}

	private void drawFrames(final Graphics graphics) {
		for (int i = 0; i < this.activeCount; ++i) {
			if (this.slots[i][0] == 1) {
				Animation.get(this.params[0]).draw(graphics, this.slots[i][2] >> 10, (this.slots[i][3] >> 10) - this.yOffset, this.params[1], this.slots[i][9], 0);
			}
		}
	}

	/**
	 * Each slot starts at the owner and steps towards its target's hit point by distance divided
	 * by frame count. Example: owner x 40960 (40 px), target x 143360 (140 px) and 10 frames give
	 * a step of 10240, 10 px per tick. The frame count must not be zero.
	 */
	private void initMoving() {
		this.params[3] = 0;
		this.params[3] = this.targets.length;
		this.activeCount = 0;
		int i = 0;
		while (i < this.params[3]) {
			if (this.targets[i] != null && this.targets[i].isAlive()) {
				this.slots[i][10] = Animation.get(this.params[0]).getFrameCount(this.params[1] & 0xFFFF);
				this.slots[i][0] = 1;
				this.slots[i][2] = this.owner.getPosX();
				this.slots[i][3] = this.owner.getPosY();
				this.slots[i][7] = (this.targets[i].getHitY() - this.owner.getPosY()) / this.slots[i][10];
				this.slots[i][5] = (this.targets[i].getHitX() - this.owner.getPosX()) / this.slots[i][10];
				this.slots[i][9] = -1;
				++this.activeCount;
			} else {
				++this.activeCount;
				this.slots[i][0] = 0;
			}
			++i;
		}
	}

	private void updateMoving() {
		final int[][] slots = this.slots;
		for (int i = 0; i < this.activeCount; ++i) {
			if (slots[i][0] == 1) {
				// The slot moves on every update while the frame stays below the count, so it
				// makes count steps. It ends short of the target only by the remainder of the
				// integer division.
				if (++slots[i][9] < this.slots[i][10]) {
					this.slots[i][2] += this.slots[i][5];
					this.slots[i][3] += this.slots[i][7];
				} else {
					slots[i][0] = 0;
				}
			}
		}
		if (this.activeCount != -1 && this.allDone()) {
			this.activeCount = -1;
			this.finish();
		}
	}

	private void drawMoving(final Graphics graphics) {
		for (int i = 0; i < this.activeCount; ++i) {
			if (this.slots[i][0] == 1) {
				Animation.get(this.params[0]).draw(graphics, this.slots[i][2] >> 10, this.slots[i][3] >> 10, this.params[1], this.slots[i][9], 0);
			}
		}
	}

	/**
	 * Uses three slots at findBackRow positions for indexes 0 to 2, converting pixels to fixed
	 * point. targets is not read.
	 */
	private void initRandomFlyers() {
		final PartyFormation formation = PartyFormation.getInstance();
		this.params[3] = 0;
		this.params[3] = 3;
		this.activeCount = 0;
		int i = 0;
		while (i < this.params[3]) {
			this.slots[i][0] = 1;
			this.slots[i][2] = formation.findBackRow(i, 0)[0] << 10;
			this.slots[i][3] = formation.findBackRow(i, 0)[1] << 10;
			this.slots[i][9] = -1;
			this.slots[i][10] = Animation.get(this.params[0]).getFrameCount(this.params[1] & 0xFFFF);
			++this.activeCount;
			++i;
		}
	}

	/**
	 * No slots are created here; updateSpawn adds them. The anchor is a quarter of the panel width
	 * when the owner is in the left half, and a third otherwise: with panelX 240, an owner at 120
	 * px or less gives x 60, otherwise 80.
	 */
	private void initLayout() {
		this.params[3] = 20;
		this.activeCount = 0;
		if (this.owner.posX <= (ScreenInfo.panelX / 2 << 10)) {
			this.params[4] = ScreenInfo.panelX / 4;
			this.params[5] = ScreenInfo.height / 2;
		} else {
			this.params[4] = ScreenInfo.panelX / 3;
			this.params[5] = ScreenInfo.height / 2;
		}
		this.spreadX = 17;
	}

	private void updateSpawn() {
		int offsetX = 0;
		int offsetY = 0;
		// One slot is spawned per update until 20 exist. The expression parses as (10 * random) <<
		// 10, so a result of 3 gives 30 px, or 30720.
		if (this.activeCount != -1 && this.activeCount < this.params[3]) {
			this.slots[this.activeCount][0] = 1;
			offsetX += 10 * BasicUtil.random(this.spreadX, true) << 10;
			offsetY += 10 * BasicUtil.random(10, false) << 10;
			this.slots[this.activeCount][2] = offsetX + (this.params[4] << 10);
			this.slots[this.activeCount][3] = offsetY + (this.params[5] << 10);
			this.slots[this.activeCount][9] = -1;
			this.slots[this.activeCount][10] = Animation.get(this.params[0]).getFrameCount(this.params[1] & 0xFFFF);
			++this.activeCount;
		}
		final int[][] slots = this.slots;
		for (int i = 0; i < this.activeCount; ++i) {
			if (slots[i][0] == 1) {
				if (++slots[i][9] >= this.slots[i][10]) {
					slots[i][0] = 0;
				}
			}
		}
		// A slot spawned this update is checked here too, so the effect ends only after the last
		// spawned slot runs out of frames.
		if (this.activeCount != -1) {
			int j = 0;
			while (j < this.params[3]) {
				if (slots[j][0] != 0) {
					break;
				}
				++j;
			}
			if (j >= this.params[3]) {
				this.activeCount = -1;
				this.finish();
			}
		}
	}

	private void drawSlots(final Graphics graphics) {
		for (int i = 0; i < this.activeCount; ++i) {
			if (this.slots[i][0] == 1) {
				Animation.get(this.params[0]).draw(graphics, this.slots[i][2] >> 10, this.slots[i][3] >> 10, this.params[1], this.slots[i][9], 0);
			}
		}
	}


	/**
	 * Frames advance only for the first visibleCount slots. frameCounter lets visibleCount grow by
	 * one on every second call, so slot 0 first advances on the third call and each later slot two
	 * calls after the one before.
	 */
	private void updateWithDelay() {
		final int[][] slots = this.slots;
		for (int i = 0; i < this.visibleCount; ++i) {
			if (slots[i][0] == 1) {
				if (++slots[i][9] >= this.slots[i][10]) {
					slots[i][0] = 0;
				}
			}
		}
		if (++this.frameCounter > 1) {
			if (this.visibleCount < this.activeCount) {
				++this.visibleCount;
			}
			this.frameCounter = 0;
		}
		if (this.activeCount != -1 && this.allDone()) {
			this.activeCount = -1;
			this.finish();
		}
	}

	private void drawOffset(final Graphics graphics) {
		for (int i = 0; i < this.activeCount; ++i) {
			if (this.slots[i][0] == 1) {
				Animation.get(this.params[0]).draw(graphics, this.slots[i][2] >> 10, (this.slots[i][3] >> 10) - this.yOffset, this.params[1], this.slots[i][9], 0);
			}
		}
	}
	int visibleCount = 0;
	int frameCounter = 0;
	/**
	 * Slot count is the target count plus a random amount plus 2, and it must stay within 20. The
	 * first slots sit on the target hit points, checked only for null, not for being alive. The
	 * rest sit at random points around half the panel width and a quarter of the height.
	 */
	private void initRandomSpawn() {
		this.visibleCount = 0;
		this.params[3] = 0;
		if (this.params[0] == 84 && this.params[1] == 0) {
			this.yOffset = 55;
		} else {
			this.yOffset = 0;
		}
		this.params[3] = this.targets.length + BasicUtil.random(3, true) + 2;
		this.activeCount = 0;
		int i = 0;
		while (i < this.params[3]) {
			this.slots[i][10] = Animation.get(this.params[0]).getFrameCount(this.params[1] & 0xFFFF);
			this.slots[i][0] = 1;
			if (i < this.targets.length && this.targets[i] != null) {
				this.slots[i][2] = this.targets[i].getHitX();
				this.slots[i][3] = this.targets[i].getHitY();
			} else {
				randomOffset = 10 * BasicUtil.random(9, true);
				// The sum is shifted as a whole, turning pixels into fixed point.
				this.slots[i][2] = ScreenInfo.panelX / 2 + randomOffset << 10;
				randomOffset = 10 * BasicUtil.random(15, true);
				this.slots[i][3] = ScreenInfo.height / 4 + randomOffset << 10;
			}
			this.slots[i][9] = -1;
			++this.activeCount;
			++i;
		}
	}

	private int randomOffset = 0;
	private int yOffset = 0;
	public int spreadX;
	/**
	 * Uses one slot for the first target, which must exist. x is stored in plain pixels, which
	 * drawAtCenter uses directly, and drawAtCenter draws at half the screen height instead of the
	 * stored y.
	 */
	private void initSingle() {
		this.params[3] = 0;
		this.params[3] = 1;
		this.activeCount = 0;
		int i = 0;
		while (i < this.params[3]) {
			if (this.targets[i] != null && this.targets[i].isAlive()) {
				this.slots[i][0] = 1;
				this.slots[i][2] = ScreenInfo.panelX / 2 + 20;
				this.slots[i][3] = this.targets[i].getHitY();
				this.slots[i][9] = -1;
				this.slots[i][10] = Animation.get(this.params[0]).getFrameCount(this.params[1] & 0xFFFF);
				++this.activeCount;
			} else {
				++this.activeCount;
				this.slots[i][0] = 0;
			}
			++i;
		}
		BattleScene2.getInstance().startFade();
	}

	private int timer = 0;
	private void updateStatic() {
		final int[][] slots = this.slots;
		for (int i = 0; i < this.activeCount; ++i) {
			if (slots[i][0] == 1) {
				if (++slots[i][9] >= this.slots[i][10] ) {

					slots[i][0] = 0;
				}
			}
		}
		if (this.activeCount != -1 && this.allDone()) {
			this.activeCount = -1;
			this.finish();
		}
	}
	private void drawAtCenter(final Graphics g){
		for (int i = 0; i < this.activeCount; ++i) {
			if (this.slots[i][0] == 1) {
				Animation.get(this.params[0]).draw(g, this.slots[i][2], ScreenInfo.height >> 1, this.params[1], this.slots[i][9], 0);
			}
		}
	}
}
