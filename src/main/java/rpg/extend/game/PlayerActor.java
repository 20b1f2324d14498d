package rpg.extend.game;

import module.ekernel.animation.Animation;
import module.ekernel.input.KeyEvent;

/**
 * The hero: a key-driven ChaseActor whose action key talks. ChaseActor passes on the 9 key; FIRE
 * talks as well. A talk counts only on the first frame the key is held while input is taken, so a
 * dialogue does not reopen as it closes.
 */
public class PlayerActor extends ChaseActor {

	private boolean keyHeld;

	private boolean keyWasHeld;

	private boolean inputFree;

	public PlayerActor(int entityId, Animation anim) {
		super(entityId, anim);
	}

	public void think() {
		boolean free = this.scene.acceptsInput();
		// The hero stops once when the keys are taken away; a script may move it after that.
		if (!free && this.inputFree) {
			stopMoving();
		}
		// A frame without input counts as held, so the key must be pressed again afterwards.
		this.keyWasHeld = this.keyHeld || !this.inputFree;
		this.inputFree = free;
		this.keyHeld = false;
		this.actionPressed = false;
		super.think();
		if (free && KeyEvent.getInstance().getPressedKey() == KeyEvent.FIRE && this.state != 14 && !MapScene.firstLoad) {
			onAction();
		}
	}

	public void onAction() {
		this.keyHeld = true;
		if (!this.keyWasHeld) {
			this.actionPressed = true;
		}
		stopMoving();
	}
}
