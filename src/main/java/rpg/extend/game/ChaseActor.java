/*
 * A key-driven actor whose per-axis speeds live in downPressed (x) and selectedIndex (y).
 * handleKey turns arrow presses into a direction state and an 11-pixel-per-tick speed, and any
 * other key returns it to the matching standing state. updatePhysics adds those speeds, after
 * terrain checks, to a fixed-point position with 10 fraction bits. checkCollisions then pushes the
 * actor out of the first overlapping actor and sets alerted. stun blocks input and movement for 20
 * physics ticks and then returns the actor to state 0. A patrol set by startPatrol zeroes the
 * speeds in think once the actor leaves its range or is blocked.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import module.ekernel.input.KeyEvent;
import rpg.basic.actor.ActorState;
import rpg.basic.info.ScreenInfo;
import rpg.basic.scene.Scene;
import rpg.basic.scene.SceneController;

public class ChaseActor extends ActorState {

	/**
	 * Pixel x that the patrol range is measured from, compared against posX >> 10.
	 */
	private int patrolOrigin;

	/**
	 * Zero or less means no patrol is active.
	 */
	private int patrolRange;

	/**
	 * Recomputed on every collision check.
	 */
	public boolean alerted;


	/**
	 * Physics ticks left before the stun ends.
	 */
	private int stunTimer;


	private boolean stunned;

	public ChaseActor(int entityId, Animation anim) {
		super(entityId, anim);


		this.alerted = false;
	}

	/**
	 * A finished patrol zeroes both speeds before input is read, so a key pressed this frame can
	 * still set them again.
	 */
	public void think() {

		if (isPatrolDone()) {
			this.downPressed = 0;
			this.selectedIndex = 0;
		}


		updateInput();
	}


	/**
	 * Positions are fixed point with 10 fractional bits, so >> 10 gives pixels. offset is added
	 * to both axes.
	 */
	public void drawActor(Graphics g, int camX, int camY, int offset) {
		// Example: posX 51200 is pixel 50; with camX 20 and offset 4, rx is 34.
		int rx = (this.posX >> 10) - camX + offset;
		int ry = (this.posY >> 10) - camY + offset;


		// A stunned actor is always shown in state 14, whatever its movement state.
		if (this.stunned && this.state != 14) {
			changeState(14);
		}


		// The actor is drawn only when its whole draw box fits inside the panel; any overhang
		// skips the frame.
		if (rx + this.drawLeft < 0 || rx + this.drawRight > ScreenInfo.panelX) {
			return;
		}
		if (ry + this.drawTop < 0 || ry + this.drawBottom > ScreenInfo.height) {
			return;
		}


		g.setClip(0, 0, ScreenInfo.panelX, ScreenInfo.height);


		// isAttacking returns false here, so the plain draw in the else branch runs unless a
		// subclass overrides it.
		if (isAttacking()) {
			int actualState = this.state;


			// Each standing state and its walking state share one attack state; a state not listed
			// keeps its own number.
			switch (this.state) {
			case -2147483647:
			case -2147483644:
				actualState = -2147483630;
				break;


			case 0:
			case 3:
				actualState = 19;
				break;


			case 1:
			case 4:
				actualState = 18;
				break;


			case 2:
			case 5:
				actualState = 20;
				break;
			}


			// That attack state takes its frame limit from state 18; a frame at or past the limit
			// wraps to 0.
			if (-2147483630 == actualState) {
				if (this.frame >= this.animation.getFrameCount(18)) {
					this.frame = 0;
				}
			} else {
				if (this.frame >= this.animation.getFrameCount(actualState)) {
					this.frame = 0;
				}
			}


			this.animation.draw(g, rx, ry, actualState, this.frame, this.drawArg);
		} else {

			this.animation.draw(g, rx, ry, this.state, this.frame, this.drawArg);
		}


		drawDecorations(g, rx, ry);


		if (!skipOverlay) {
			drawOverlay(g);
		}
	}


	public boolean isAttacking() {
		return false;
	}


	/**
	 * The actor joins the scene's actor list only for indexes that MapScene.containsSceneId
	 * accepts.
	 */
	public ActorState attachTo(Scene scene, int index) {
		super.attachTo(scene, index);


		if (MapScene.containsSceneId(index)) {
			scene.addActor(this);
		}
		return this;
	}

	public void setActive(boolean state) {
		super.setActive(state);
	}


	/**
	 * Order matters. Friction and acceleration update the speeds, and the speeds are copied into
	 * the step. The blocking and terrain calls run before the step is added to the position, so
	 * any change they make to stepX/stepY applies this tick. Collisions are handled after the
	 * move.
	 */
	public void updatePhysics() {

		if (!canUpdate()) {
			return;
		}


		// While stunned, only the countdown runs and the position does not change.
		if (this.stunned) {
			updateStun();
			return;
		}


		applyFriction();


		this.downPressed += this.accelX;
		this.selectedIndex += this.accelY;
		this.stepX = this.downPressed;
		this.stepY = this.selectedIndex;


		updateFrame();


		isBlockedY();
		isBlockedX();


		updateTerrain();


		resolveTerrain();


		this.posX += this.stepX;
		this.posY += this.stepY;


		checkCollisions();
	}

	private final boolean isPaused()
	{
		return SceneController.getInstance().isBusy();
	}
	private final void checkCollisions() {
		if (isPaused()) {
			return;
		}


		this.alerted = false;


		int[] countOut = new int[1];
		ActorState[] entities = this.scene.getActors(countOut);


		for (int i = 0; i < countOut[0]; i++) {
			ActorState target = entities[i];


			// Inactive actors, itself, and kinds 109 and 100 are ignored.
			if (!target.active || target == this || target.getKind() == 109 || target.getKind() == 100) {
				continue;
			}


			// Only actors listed before the first overlapping one can set alerted, because the
			// loop returns at the first overlap.
			if (target.isAggressive()) {
				this.alerted = true;
			}


			if (overlaps(target)) {
				resolveCollision(target);
				// Only handle one collision
				return;
			}
		}
	}


	/**
	 * Hit box offsets are in pixels and are shifted into fixed point. Example: target posX 102400
	 * (100 px) with hitLeft -8 gives minX 94208; with this.hitRight 8 the actor is placed at 86016
	 * (84 px), touching the target's left edge. Horizontal states also zero the x speed, while
	 * vertical states keep selectedIndex. Any other state is not pushed out at all.
	 */
	protected final void resolveCollision(ActorState target) {

		int minX = target.posX + (target.hitLeft << 10);
		int maxX = target.posX + (target.hitRight << 10);
		int minY = target.posY + (target.hitTop << 10);
		int maxY = target.posY + (target.hitBottom << 10);

		// Resolve collision based on the current state
		switch (this.state) {
		case -2147483647:
		case -2147483644:
		case 1:
		case 4:
			// Move out horizontally based on relative X position
			if (this.posX < target.posX) {
				this.posX = minX - (this.hitRight << 10);
			} else {
				this.posX = maxX - (this.hitLeft << 10);
			}
			this.downPressed = 0;
			break;

		case 0:
		case 2:
		case 3:
		case 5:

			// Move out vertically based on relative Y position
			if (this.posY < target.posY) {
				this.posY = minY - (this.hitBottom << 10);
			} else {
				this.posY = maxY - (this.hitTop << 10);
			}
			break;
		}
	}


	public void updateInput() {

		// Nothing happens while the scene refuses input, or while the actor is stunned.
		if (!this.scene.acceptsInput()) {
			return;
		}


		if (!this.stunned) {

			handleKey();
		}
	}


	private final void handleKey() {

		// While MapScene.firstLoad is set, keys are ignored entirely and not even stopMoving runs.
		if (MapScene.firstLoad) {
			return;
		}
		int keyCode = KeyEvent.getInstance().getPressedKey();
		switch (keyCode) {
		case KeyEvent.LEFT:
			setDirection(-2147483644);
			return;
		case KeyEvent.RIGHT:
			setDirection(4);
			return;
		case KeyEvent.UP:
			setDirection(5);
			return;
		case KeyEvent.DOWN:
			setDirection(3);
			return;
		case KeyEvent.NUM9:
			onAction();
			return;
		// Any other key code, including no key, stops the actor.
		default:
			stopMoving();
			break;
		}
	}

	/**
	 * 11264 is 11 << 10, that is 11 pixels per tick. Both branches set the same speeds; an unknown
	 * dir leaves the speeds unchanged.
	 */
	public void setDirection(int dir) {

		if (getTarget() != null) {
			switch (dir) {
			case -2147483644:
				// Move Left
				this.downPressed = -11264;
				this.selectedIndex = 0;
				break;

			case 3:
				// Move Down
				this.downPressed = 0;
				this.selectedIndex = 11264;
				break;

			case 4:
				// Move Right
				this.downPressed = 11264;
				this.selectedIndex = 0;
				break;

			case 5:
				// Move Up
				this.downPressed = 0;
				this.selectedIndex = -11264;
				break;

			default:
				break;
			}
		} else {
			switch (dir) {
			case -2147483644:
				// Move Left
				this.downPressed = -11264;
				this.selectedIndex = 0;
				break;

			case 3:
				// Move Down
				this.downPressed = 0;
				this.selectedIndex = 11264;
				break;

			case 4:
				// Move Right
				this.downPressed = 11264;
				this.selectedIndex = 0;
				break;

			case 5:
				// Move Up
				this.downPressed = 0;
				this.selectedIndex = -11264;
				break;

			default:
				break;
			}
		}


		// In move mode 7, a successful tryMove returns before the state changes. In mode 6,
		// setMoveDir runs and the state change follows.
		if (this.moveMode == 7) {
			if (tryMove(dir)) {
				return;
			}
		} else if (this.moveMode == 6) {
			setMoveDir(dir);
		}


		// changeState is called only when the direction actually changes.
		if (this.state == dir) {
			return;
		}


		changeState(dir);
	}


	/**
	 * Walking states map to standing states: -2147483644 to -2147483647, 3 to 0, 4 to 1 and 5 to
	 * 2. Any other state is left as it is.
	 */
	protected void stopMoving() {
		// Reset stepping momentum


		this.selectedIndex = 0;
		this.downPressed = 0;


		switch (this.state) {
		case -2147483644:
			changeState(-2147483647);
			break;

		case 3:
			changeState(0);
			break;

		case 4:
			changeState(1);
			break;

		case 5:
			changeState(2);
			break;

		default:
			break;
		}
	}


	/**
	 * speed is in whole pixels per tick, so speed 2 gives downPressed 2048. baseX and dist are in
	 * pixels.
	 */
	public void startPatrol(int baseX, int dist, int speed) {

		resetPatrol();


		this.downPressed = speed << 10;

		this.patrolOrigin = baseX;
		this.patrolRange = dist;
	}

	/**
	 * True when a patrol is active and the actor is either out of range or blocked. Example:
	 * origin 100 and range 30 at pixel 135 gives 35 > 30, so the patrol is done.
	 */
	private boolean isPatrolDone() {
		// Check if patrol is active
		if (this.patrolRange <= 0) {
			return false;
		}


		int currentX = this.posX >> 10;


		if (Math.abs(currentX - this.patrolOrigin) <= this.patrolRange) {
			if (!isBlockedX() && !isBlockedY()) {
				return false;
			}
		}


		return true;
	}


	private void resetPatrol() {
		this.patrolRange = 0;
		this.patrolOrigin = 0;
	}
	public void onAction() {
	}
	public void stun() {
		this.stunned = true;
		this.stunTimer = 20;
	}

	public void updateStun() {
		// Count down the stun timer
		if (!this.stunned) {
			return;
		}


		// The timer is decremented before the test, so a stun of 20 ends on the 20th call and
		// switches to state 0.
		if (--this.stunTimer <= 0) {
			this.stunned = false;
			changeState(0);
		}
	}
}
