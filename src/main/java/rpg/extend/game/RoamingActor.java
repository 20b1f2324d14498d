/*
 * Wandering map enemy gated by its own active flag and the map's monster switch. Each update
 * reverses its velocity at random, keeps it within a square around its home point, and may then
 * start a battle with one to three enemies drawn from its area's encounter group, after which it
 * deactivates itself. applyMovement then bounces it off walls and adds the saved velocity to its
 * position.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import rpg.basic.actor.ActorState;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;

/**
 * Map actor that moves and triggers encounters only while the map has its monsters active and the
 * actor is active.
 */
public class RoamingActor extends ActorState {

	private int[] randomPicks;
	/**
	 * Captured at construction, so the actor refers to whichever MapScene instance existed then.
	 */
	private MapScene map = MapScene.getInstance();

	public RoamingActor(int actorId, Animation anim) {
		super(actorId, anim);
	}

	public void setPosition(int x, int y, int z) {
		super.setPosition(x, y, z);
	}

	public void paint(Graphics g, int x, int y, int frame) {
		if (this.map.areMonstersActive() && active) {
			super.paint(g, x, y, frame);
		}
	}

	public void update() {
		if (active && this.map.areMonstersActive()) {
			this.flipHorizontal();
			this.flipVertical();
			// Clamping runs after the random flips, so at an edge the push back toward home
			// overrides a reversal.
			this.clampToBounds();
			// On the first load the actor still moves but neither refreshes its area nor rolls an
			// encounter.
			if (MapScene.firstLoad) {
				return;
			}
            area.refresh();
            if (ActorState.encountersLocked) {
				return;

			}
            this.chooseAttack();
		}
		else {
			velX = velY = 0;
		}
	}

	public void applyMovement() {
		if (active && this.map.areMonstersActive()) {
            // Wall bounces run before saveVelocity, so the position step uses the bounced
            // velocity.
            hitTopWall();
			hitLeftWall();
			hitBottomWall();
			hitRightWall();
			updateFacing();
			this.saveVelocity();
			posX += lastVelX;
			posY += lastVelY;
		}
	}

	public void saveVelocity() {
		lastVelX = velX;
		lastVelY = velY;
	}

	 public int getAttackType() {
        switch (area.battleType) {
            default:
                return 2;
        }
    }

	public void chooseAttack() {
		if (!this.map.getPlayer().isMoving() || !this.map.noOverlayOpen()) {
			return;
		}

		if (!isEncounterReady()) {
			return;
		}
		// Battles roll unless the cheat menu is active with cheatValues[0] nonzero.
		if (!GameMainScreen.isCheatMenuActive()
				|| GameMainScreen.cheatValues[0] == 0) {
			final int rand = BasicUtil.random(100, true);
			int enemyCount = 0;
			PlayerState ps = PlayerState.getInstance();
			switch (ps.countActiveMembers()) {
			case 1:
	            // With one active member, a roll of 50 gives one enemy and 51 gives two; with two
	            // or three members the split is at 60; any other count gives one enemy.
	            if(rand <= 50)
	                enemyCount = 1;
	            else
	                enemyCount = 2;
	            break;
			case 2:
			case 3:			
	            if(rand <= 60)
	                enemyCount = 2;
	            else
	                enemyCount = 3;
	            break;
			default:
	            enemyCount = 1;
			}
			this.map.startBattle(this.pickTargets(enemyCount), this.getAttackType());
			active = false;
		}
	}

	public int[] pickTargets(int count) {
		this.randomPicks = new int[count];
		final int[] targets = this.loadTargetList(area.getEncounterGroup());
		final int len = targets.length;
		for (int i = 0; i < this.randomPicks.length; ++i) {
			// Picks are made with replacement, so the same enemy id can appear more than once.
			this.randomPicks[i] = targets[BasicUtil.random(len, true)];
		}
		return this.randomPicks;
	}

	public int[] loadTargetList(int groupId) {
		return RecordDatabase.getInstance().getRecord(9, groupId).getIntArray(0);
	}

	public void clampToBounds() {
		// The box spans 51200 either side of home; with homeX 100000 and posX 40000, posX snaps to
		// 48800 and velX becomes 3072, pointing back.
		if (posX < homeX - 51200) {
			velX = 3072;
			posX = homeX - 51200;
		}
		else if (posX > homeX + 51200) {
			velX = -3072;
			posX = homeX + 51200;
		}
		if (posY < homeY - 51200) {
			velY = 3072;
			posY = homeY - 51200;
		}
		else if (posY > homeY + 51200) {
			velY = -3072;
			posY = homeY + 51200;
		}
	}

	public void flipHorizontal() {
		// A stopped axis starts at +3072; otherwise the horizontal reversal needs more than 3 from
		// random(5) and the vertical one more than 8 from random(10).
		if (velX == 0) {
			velX = 3072;
		}
		else if (BasicUtil.random(5, true) > 3) {
			velX = -velX;
		}
	}

	public void flipVertical() {
		if (velY == 0) {
			velY = 3072;
		}
		else if (BasicUtil.random(10, true) > 8) {
			velY = -velY;
		}
	}

	public boolean hitLeftWall() {
		// Each wall override sets the speed to 3072 pointing away from that wall and reports the
		// hit.
		if (super.hitLeftWall()) {
			velX = 3072;
			return true;
		}
		return false;
	}

	public boolean hitRightWall() {
		if (super.hitRightWall()) {
			velX = -3072;
			return true;
		}
		return false;
	}

	public boolean hitTopWall() {
		if (super.hitTopWall()) {
			velY = 3072;
			return true;
		}
		return false;
	}

	public boolean hitBottomWall() {
		if (super.hitBottomWall()) {
			velY = -3072;
			return true;
		}
		return false;
	}
}
