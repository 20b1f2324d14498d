/*
 * A roaming actor that draws and thinks only while the map scene's monsters are active. In think
 * it idles hidden until a random roll wakes it, moves between states 0, 1 and 2 on random rolls,
 * and in state 1 stuns the scene's player when the hero is within reach. Its x speed is kept at
 * 2048, which is 2 px per tick. Random rolls flip or reset that speed, and the map edges force it
 * back inward.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import rpg.basic.actor.ActorState;
import rpg.basic.util.BasicUtil;

public class WanderActor extends ActorState {
	// Frames spent in state 1
	private int stepCount;


	/**
	 * While true the actor is not drawn and skips its state logic.
	 */
	private boolean idling;

	private int patrolOrigin;


	private int patrolRange;


	public WanderActor(int entityId, Animation animation) {
		super(entityId, animation);
	}

	public void drawActor(Graphics g, int camX, int camY, int offset) {

		// Drawing and thinking happen only while the map scene has its monsters active. An idling
		// actor is hidden.
		if (!((MapScene)this.scene).areMonstersActive()) {
			return;
		}


		if (!this.idling) {
			super.drawActor(g, camX, camY, offset);
		}
	}

	public void think() {

		if (!((MapScene)this.scene).areMonstersActive()) {
			return;
		}


		if (this.idling) {

			if (BasicUtil.random(40, false) == 1) {
				this.idling = false;
			}
			return;
		}


		switch (this.state) {
		case 0:
			// Randomly change state or start idling
			if (BasicUtil.random(15, false) == 1) {
				changeState(2);
			} else if (BasicUtil.random(20, false) == 1) {
				this.idling = true;
			}

			break;

		case 1:
			// Stun the player when it is within reach

			ChaseActor player;
			if (isAttacking()) {
				player = (ChaseActor)this.scene.getPlayer();

				player.stun();
			}


			// After the ninth think in state 1 the counter resets and the actor moves to state 2.
			if (++this.stepCount > 8) {
				this.stepCount = 0;
				changeState(2);
			}
			break;

		case 2:
			// Randomly change state

			if(BasicUtil.random(4, false) == 1){
				changeState(1);
			}else if(BasicUtil.random(25, false) == 1)
				changeState(0);
			break;

		// States 4 and 5 return before the speed rules, leaving downPressed unchanged.
		case 4:
		case 5:
			return;

		default:
			break;
		}


		// A stopped actor starts moving right at 2 px per tick.
		if (this.downPressed == 0) {
			this.downPressed = 2048;
		}


		if (BasicUtil.random(150, false) == 1) {
			this.downPressed = -this.downPressed;
		}


		// At or left of x 0, the actor is forced right.
		if (this.posX <= 0 || BasicUtil.random(150, false) == 1) {
			this.downPressed = 2048;
		}


		// Past the map width in pixels it is forced left; this check runs last, so it overrides
		// the rules above.
		if ((this.posX >> 10) > ((MapScene)this.scene).getMapInfo().getWidth()) {
			this.downPressed = -2048;
		}
	}


	/**
	 * Only state 1 can hit. The reach box spans 20 px to each side and from 50 px above to 20 px
	 * below the actor. Example: an actor at pixel (100, 200) covers x 80–120 and y 150–220, so a
	 * hero box starting at x 118 overlaps it. Edges count as touching, and a hero box with zero
	 * width or height never counts.
	 */
	public boolean isAttacking() {

		if (this.state != 1) {
			return false;
		}


		ActorState hero = this.scene.getHero();


		int heroLeft = (hero.posX >> 10) + hero.hitLeft;
		int heroRight = (hero.posX >> 10) + hero.hitRight;
		int heroTop = (hero.posY >> 10) + hero.hitTop;
		int heroBottom = (hero.posY >> 10) + hero.hitBottom;


		if (heroLeft == heroRight || heroTop == heroBottom) {
			return false;
		}


		int left = (this.posX >> 10) - 20;
		int right = (this.posX >> 10) + 20;
		int top = (this.posY >> 10) - 50;
		int bottom = (this.posY >> 10) + 20;


		return right >= heroLeft && left <= heroRight && bottom >= heroTop && top <= heroBottom;
	}

	/**
	 * speed is in whole pixels per tick, so 3 gives 3072.
	 */
	public void startPatrol(int baseX, int dist, int speed) {

		resetPatrol();


		this.downPressed = speed << 10;

		this.patrolOrigin = baseX;
		this.patrolRange = dist;
	}


	private void resetPatrol() {
		this.patrolRange = 0;
		this.patrolOrigin = 0;
	}
}
