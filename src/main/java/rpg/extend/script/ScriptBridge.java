/*
 * Gives scripts one shared Scene through which they act on the current MapScene and on the
 * player's PlayerState. getInstance stores the map it is given in a static field, so it must run
 * before any other method, and later calls retarget every method. Actor methods look up ids with
 * world.findActor and forward the request. World positions are kept scaled by 1024, so getters
 * shift right by 10 and spawn methods shift left. executeCommand, applyModifier and setModifier
 * map numeric ids to map, party and inventory actions.
 */
package rpg.extend.script;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import rpg.basic.actor.ActorState;
import rpg.basic.info.ScreenInfo;
import rpg.basic.scene.Scene;
import rpg.extend.game.ChaseActor;
import rpg.extend.game.GameController;
import rpg.extend.game.MapScene;
import rpg.extend.game.PartyFormation;
import rpg.extend.game.PlayerState;
import rpg.extend.game.Role;

public class ScriptBridge extends Scene {
	private static MapScene world;
	private static ScriptBridge instance ;
	private int [] enemySlots;

	public static ScriptBridge getInstance(final Graphics g, final MapScene world) {
		if (ScriptBridge.instance == null) {
			ScriptBridge.instance = new ScriptBridge(g);
		}
		ScriptBridge.world = world;
		return ScriptBridge.instance;
	}

	private ScriptBridge(final Graphics g) {
		super(g);
		this.enemySlots = new int[3];
	}

	public ActorState getActor(final int id) {
		return ScriptBridge.world.findActor(id);
	}

	/**
	 * Action 0 halts the actor, then resumes it if the actor reports a halt state. Any other
	 * action advances it.
	 */
	public void performActorAction(final int hero, final int action) {
		final ActorState actor = ScriptBridge.world.findActor(hero);
		switch (action) {
		case 0: {
			actor.halt();
			if (ActorState.isHaltState(actor.getState())) {
				actor.resumeMove();
			}
			break;
		}
		default: {
			actor.advance();
			break;
		}
		}
	}

	public void setActorFlag(final int hero, final int state, final int mirrored) {
		// A nonzero mirrored sets the sign bit of the state passed on.
		final int mirrorBit = (mirrored == 0) ? 0 : Integer.MIN_VALUE;
		final ActorState actor = ScriptBridge.world.findActor(hero);
		// An unknown hero is ignored here.
		if (actor != null) {
			actor.setValueFlagged(state | mirrorBit);
		}
	}

	/**
	 * canSkip and isPaused always return true, and getActorState always returns 0.
	 */
	public boolean canSkip() {
		return true;
	}

	public void setActorCoord(final int hero, final int x, final int y) {
		ScriptBridge.world.findActor(hero).moveTo(x, y);
	}

	public void stopActor(final int hero) {
		ScriptBridge.world.findActor(hero).reset();
	}

	public void showActorSpeech(final int hero, final String text, final int x, final int y) {
		ScriptBridge.world.showSpeech(hero, text, x, y);
	}

	public boolean isPaused() {
		return true;
	}

	public int getActorX(final int hero) {
		// A posX of 51200 reads as 50.
		return ScriptBridge.world.findActor(hero).posX >> 10;
	}

	public int getActorY(final int hero) {
		return ScriptBridge.world.findActor(hero).posY >> 10;
	}

	public int getActorState(final int hero) {
		return 0;
	}

	public void removeActor(final int hero) {
		final ActorState actor = ScriptBridge.world.findActor(hero);
		// The actor found must be a ChaseActor, or the cast throws.
		ScriptBridge.world.removeChaseActor((ChaseActor) actor);
	}

	public void activateActor(final int hero) {
		// Id 100 stands for every listed actor in state 0 or 1, and actors in other states are
		// left alone. deactivateActor follows the same rule.
		if (hero == 100) {
			Enumeration elements;
			for (elements = ScriptBridge.world.getActorList().elements(); elements.hasMoreElements();) {
				final ActorState actor = (ActorState) elements.nextElement();
				switch (actor.getState()) {
				case 0:
				case 1: {
					actor.setActive(true);
					break;
				}
				}
			}
		} else {
			ScriptBridge.world.findActor(hero).setActive(true);
		}
	}

	public void deactivateActor(final int hero) {
		if (hero == 100) {
			Enumeration elements;
			for (elements = ScriptBridge.world.getActorList().elements(); elements.hasMoreElements();) {
				final ActorState actor = (ActorState) elements.nextElement();
				switch (actor.getState()) {
				case 0:
				case 1: {
					actor.setActive(false);
					break;
				}
				}
			}
		} else {
			ScriptBridge.world.findActor(hero).setActive(false);
		}
	}

	public void setActorSpeed(final int hero, final int halfspeedx, final int halfspeedy) {
		ScriptBridge.world.findActor(hero).setVelocity(halfspeedx, halfspeedy);
	}

	public void setActorMirror(final int hero, final int ismirror) {
		// Only 1 mirrors the actor; any other value clears mirroring.
		ScriptBridge.world.findActor(hero).setMirror(ismirror == 1);
	}

	public boolean isActorColliding(final int hero1, final int hero2) {
		// Any exception during either lookup or the test yields false.
		try {
			final ActorState first = ScriptBridge.world.findActor(hero1);
			final ActorState second = ScriptBridge.world.findActor(hero2);
			return first.collidesWith(second);
		} catch (Exception e) {
			return false;
		}
	}

	public void setActorOffset(final int hero, final int offsetx, final int offsety) {
		final ActorState actor = ScriptBridge.world.findActor(hero);
		// Moves the actor relative to its current position, in the units getPosX and moveTo use.
		actor.moveTo(actor.getPosX() + offsetx, actor.getPosY() + offsety);
	}

	public void lookupActor(final int hero, final int value) {
		ScriptBridge.world.findActor(hero);
	}

	public void setActorPosition(final int hero, final int x, final int y) {
		ScriptBridge.world.findActor(hero).moveTo(x, y);
	}

	public void spawnTimedActor(final int type, final int tileX, final int tileY, final int mode, final int lifeTime) {
		final ActorState actor = ScriptBridge.world.createActor(type, -1);
		// Converts tiles to world units: tile 3 with tiles 16 wide gives (3 << 10) * 16 = 49152,
		// which is 48 scaled by 1024. createActor gets -1 as its second argument.
		actor.placeAt((tileX << 10) * ScriptBridge.world.getMapInfo().tileWidth,
				(tileY << 10) * ScriptBridge.world.getMapInfo().tileHeight, mode);
		// a life time of 0 keeps the actor without limit
		if (lifeTime == 0) {
			actor.permanent = true;
		} else {
			actor.lifeTime = lifeTime;
			actor.permanent = false;
		}
	}

	public void spawnActorAtTile(final int type, final int tileX, final int tileY, final int mode, final int extra) {
		// Places the actor as spawnTimedActor does, but extra is unused and the life time is left
		// as created.
		ScriptBridge.world.createActor(type, -1).placeAt((tileX << 10) * ScriptBridge.world.getMapInfo().tileWidth,
				(tileY << 10) * ScriptBridge.world.getMapInfo().tileHeight, mode);
	}

	public void setActorMovement(final int hero, final int arg1, final int arg2, final int arg3) {
		ScriptBridge.world.findActor(hero).setMovement(arg1, arg2, arg3);
	}

	public void setActorAction(final int hero, final int arg1, final int arg2, final int arg3) {
		ScriptBridge.world.findActor(hero).setAction(arg1, arg2, arg3);
	}

	public boolean isActorFinished(final int hero) {
		return ScriptBridge.world.findActor(hero).isFinished();
	}

	public void alignActor(final int hero1, final int hero2) {
		final ActorState first = ScriptBridge.world.findActor(hero1);
		final ActorState second = ScriptBridge.world.findActor(hero2);
		// Snaps the first actor to the second actor's getX and getY.
		first.snapTo(second.getX(), second.getY());
	}

	public boolean isActorDead(final int hero) {
		return ScriptBridge.world.findActor(hero).isDead();
	}

	public void executeCommand(final int id, final int arg1, int arg2, final int arg3, final int arg4) {
		// The switch handles ids -1 to 9, and 3 does nothing there. Ids above 9 reach only the
		// tens test below.
		switch (id) {
		case -1: {
			ScriptBridge.world.runMapCommand(arg1, arg2);
			break;
		}
		case 8: {
			final ActorState actor = ScriptBridge.world.findActor(arg1);
			// arg2 0 hides the actor; any other value shows it.
			if (arg2 == 0) {
				actor.hidden = true;
			} else {
				actor.hidden = false;
			}
			break;
	}
		case 5: {
			// Sets the state flag first, then starts bubble type 1 with the same arg2.
			this.setActorFlag(arg1, arg2, arg3);
			ScriptBridge.world.findActor(arg1).startTextBubble(1, arg2);
			break;
		}
		case 6: {
			ScriptBridge.world.findActor(arg1).loadStateData(110, arg2, arg3);
			break;
		}
		case 0: {
			// arg1 1 sets the home map to arg2; any other value opens the ferry.
			if (arg1 == 1) {
				ScriptBridge.world.setHomeMap(arg2);
			} else {
				ScriptBridge.world.openFerry();
			}
			break;
		}
		case 2: {
			// arg2 1 enters map arg1; any other value leaves the current map.
			if (arg2 == 1) {
				ScriptBridge.world.enterMapById(arg1);
			} else {
				ScriptBridge.world.exitMap();
			}
			break;
		}
		case 1: {
			final PlayerState pstate = PlayerState.getInstance();
			// If money is below the cost arg1, failure message arg2 is shown and nothing is
			// charged. Otherwise arg1 is spent, and arg3 0 also refreshes the actors.
			if (pstate.getMoney() < arg1) {
				this.showFailure(arg2);
				break;
			}
			pstate.spendMoney(arg1);
			switch (arg3) {
			case 0: {
				ScriptBridge.world.refreshActors();
				break;
			}
			}
			break;
		}
		case 4: {
			ScriptBridge.world.findActor(arg1).startTextBubble(2, arg2);
			break;
		}
		case 9: {
			// arg4 of 0 or less flips the sign of arg2 before the move, so arg2 5 with arg4 0
			// moves by -5.
			if (arg4 <= 0) {
				arg2 = -arg2;
			}
			ScriptBridge.world.moveActor(arg1, arg2, arg3);
			break;
		}
		case 7: {
			PartyFormation.markInfo(arg1, arg2);
			break;
		}
		}
		if (id > 9) {
			// Ids 10 to 19 run sub-command id % 10, so 13 runs 3 with all four args. Ids of 20 and
			// up close the dialog.
			if (id / 10 == 1) {
				ScriptBridge.world.runSubCommand(id % 10, arg1, arg2, arg3, arg4);
			} else {
				ScriptBridge.world.closeDialog();
			}
		}
	}

	public boolean updateAll() {
		final PlayerState pstate = PlayerState.getInstance();
		// Returns false without restoring anyone if any member still has more than 1 HP. Otherwise
		// HP and MP are reset for every member and the method returns true.
		if (pstate.hasMemberAboveOneHp()) {
			return false;
		}
		for (int i = 0; i < pstate.getMemberCount(); ++i) {
			pstate.getMember(i).resetHp();
			pstate.getMember(i).resetMp();
		}
		return true;
	}

	public void setGameFlag(final int group, final int flag) {
		PlayerState pstate = PlayerState.getInstance();
		// Records the flag and refreshes the map before the special cases. In group 0, flag 5 sets
		// the leader to level 60, flag 6 sets it to level 1, and flag 82 sends key 2 to the
		// controller.
		pstate.onAction(group, flag);
		world.refreshState();
		if (group == 0 && flag == 5) {
			pstate.getMember(0).setLevel(60);
		} else if (group == 0 && flag == 6) {
			pstate.getMember(0).setLevel(1);
		}
		if (group == 0 && flag == 82) {
			GameController.getInstance().handleKey(2);
		}
	}

	public void showMessage(final String text) {
		ScriptBridge.world.showMessage(text);
	}

	/**
	 * These Scene callbacks do nothing here.
	 */
	@Override
	public void onEnter() {
	}

	@Override
	public void onEvent(final int eventId) {
	}

	@Override
	public void onExit() {
	}

	@Override
	public void onDialog(final int eventId, final String eventName, final int floorId, final int mapId) {
	}

	@Override
	public void changeParty(final int action, final int member) {
		final PlayerState pstate = PlayerState.getInstance();
		// Action 0 removes the member; any other value adds it.
		if (action == 0) {
			pstate.removeMember(member);
		} else {
			pstate.addMember(member);
			// member is used both as member id and as index. The new member copies the level of
			// member 0.
			pstate.getMember(member).setLevel(pstate.getMember(0).getLevel());
		}
	}

	@Override
	public void applyModifier(final int id, final int arg1, final int arg2) {
		final PlayerState pstate = PlayerState.getInstance();
		// Money arrives in hundreds, so id 11 with arg1 3 adds 300. Id 4 teaches skill arg1 to
		// member arg2 and rebuilds that member's skill ids. Ids not listed are ignored.
		switch (id) {
		case 4: {
			final Role role = pstate.getMember(arg2);
			role.learnSkill(arg1);
			role.rebuildSkillIds();
			break;
		}
		case 12: {
			pstate.addGold(arg1);
			break;
		}
		case 13: {
			pstate.addScore(arg1);
			break;
		}
		case 5: {
			pstate.addCounters(arg1, arg2);
			break;
		}
		case 6: {
			pstate.addItems(arg1, arg2);
			break;
		}
		case 10: {
			pstate.setUnlocked(arg1);
			break;
		}
		case 7: {
			pstate.setCollected(arg1);
			break;
		}
		case 11: {
			pstate.addMoney(arg1 * 100);
			break;
		}
		case 8: {
			pstate.setKeyFlag(arg1);
			break;
		}
		}
	}

	@Override
	public void setModifier(final int id, final int arg1, final int arg2) {
		final PlayerState pstate = PlayerState.getInstance();
		// Ids match applyModifier except for money. Here id 10 spends arg1 * 100, while
		// applyModifier adds money under id 11 and uses 10 to unlock. Id 4 makes member arg2
		// forget skill arg1.
		switch (id) {
		case 4: {
			final Role role = pstate.getMember(arg2);
			role.forgetSkill(arg1);
			break;
		}
		case 5: {
			pstate.removeCounters(arg1, arg2);
			break;
		}
		case 6: {
			pstate.removeItems(arg1, arg2);
			break;
		}
		case 10: {
			pstate.spendMoney(arg1 * 100);
			break;
		}
		case 8: {
			pstate.clearKeyFlag(arg1);
			break;
		}
		case 7: {
			pstate.clearCollected(arg1);
			break;
		}
		}
	}

	@Override
	public void enterMap(final int arg) {
		// Opens menu page arg, then resets the controller input.
		world.openMenuPage(arg);
		GameController.resetInput();
	}

	@Override
	public boolean isPartyReady() {
		return world.arePartyReady();
	}

	@Override
	public void clearScene() {
		world.onPause();
	}

	@Override
	public void onAction(final int eventId, final int arg1, final int arg2, final int arg3) {
	}

	@Override
	public void refresh() {
		world.resumeMap();
	}

	@Override
	public void pause() {
		world.onDestroy();
	}

	@Override
	public boolean isReadyToSave() {
		return world.noOverlayOpen();
	}

	@Override
	public int getAnswer() {
		return world.getSelection();
	}

	@Override
	public void askQuestion(final String question, final String first, final String second) {
		world.showChoice(question, first, second);
	}

	@Override
	public void setTileAttribute(final int x, final int y, final int attr) {
		world.onTileAction(x, y, attr);
	}

	@Override
	public int getViewX() {
		// Like the actor getters, the view, camera and timer values are scaled down by 1024.
		return world.viewX >> 10;
	}

	@Override
	public int getViewY() {
		return world.viewY >> 10;
	}

	@Override
	public int getCameraX() {
		return world.cameraX >> 10;
	}

	@Override
	public int getTimer() {
		return world.timer >> 10;
	}

	public void setCameraAt(final int x, final int y, final int reset) {
		// Multiplies x and y by 16 and centers that point on screen. Shift binds looser than
		// minus, so x 10 on a 240-wide screen gives (160 - 120) << 10 = 40960.
		world.setCameraPos((x << 4) - ScreenInfo.screenWidth / 2 << 10,
				(y << 4) - ScreenInfo.screenHeight / 2 << 10, reset);
	}

	@Override
	public void refreshView() {
		world.resetView();
	}

	@Override
	public boolean canSkipScene() {
		return world.isCurrent();
	}

	public void startScriptBattle(final int enemy1, final int enemy2, final int enemy3, final int battleId, final int boss) {
		// One array is shared by every call, so the next startScriptBattle overwrites what startBattle was
		// given.
		this.enemySlots[0] = enemy1;
		this.enemySlots[1] = enemy2;
		this.enemySlots[2] = enemy3;
		// Only a boss value of 1 passes true, and the fourth argument is always false.
		world.startBattle(this.enemySlots, battleId, boss == 1, false);
		if (world.isInputLocked()) {
		}
	}
}
