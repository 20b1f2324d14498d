package rpg.basic.scene;

import javax.microedition.lcdui.Graphics;

import rpg.basic.actor.ActorState;

/**
 * Base of everything a script can talk to, and of the map the actors live on. Every script call
 * has a default that does nothing, so a scene overrides only what it handles. The actor
 * container calls (addActor, getActors, acceptsInput, getPlayer) default to an empty scene.
 */
public abstract class Scene implements ScriptHandler {
	/** Texts shown by showFailure, by message number. */
	private static final String[] FAILURE_TEXTS = {"金钱不足", "条件不足"};

	/** Graphics the scene was made with; may be null. */
	protected Graphics sceneGraphics;

	public Scene() {
	}

	public Scene(Graphics g) {
		this.sceneGraphics = g;
	}

	/** Shows failure message msg (0 not enough money, 1 conditions not met). */
	public void showFailure(int msg) {
		showMessage(FAILURE_TEXTS[msg > 0 && msg < FAILURE_TEXTS.length ? msg : 0]);
	}

	// ---- actor container ----

	/** Adds an actor to the live list; an actor already there is not added twice. */
	public void addActor(ActorState actor) {
	}

	/** The live actors; n[0] receives their count. */
	public ActorState[] getActors(int[] n) {
		n[0] = 0;
		return new ActorState[0];
	}

	/** True while the hero may act on the keys. */
	public boolean acceptsInput() {
		return false;
	}

	/** The hero, or null. */
	public ActorState getPlayer() {
		return null;
	}

	/** The hero, or null. */
	public ActorState getHero() {
		return getPlayer();
	}

	// ---- script calls (ScriptHandler), all doing nothing here ----

	public void performActorAction(int hero, int action) {
	}

	public void setActorFlag(int hero, int value, int flagged) {
	}

	public boolean canSkip() {
		return false;
	}

	public void setActorCoord(int hero, int x, int y) {
	}

	public void stopActor(int hero) {
	}

	public void showActorSpeech(int hero, String text, int x, int y) {
	}

	public boolean isPaused() {
		return false;
	}

	public int getActorX(int hero) {
		return 0;
	}

	public int getActorY(int hero) {
		return 0;
	}

	public int getActorState(int hero) {
		return 0;
	}

	public void removeActor(int hero) {
	}

	public void activateActor(int hero) {
	}

	public void deactivateActor(int hero) {
	}

	public void setActorSpeed(int hero, int speedX, int speedY) {
	}

	public void setActorMirror(int hero, int mirror) {
	}

	public boolean isActorColliding(int hero1, int hero2) {
		return false;
	}

	public void setActorOffset(int hero, int x, int y) {
	}

	public void lookupActor(int hero, int value) {
	}

	public void setActorPosition(int hero, int x, int y) {
	}

	public void spawnTimedActor(int type, int tileX, int tileY, int mode, int lifeTime) {
	}

	public void spawnActorAtTile(int type, int tileX, int tileY, int mode, int extra) {
	}

	public void setActorMovement(int hero, int arg1, int arg2, int arg3) {
	}

	public void setActorAction(int hero, int arg1, int arg2, int arg3) {
	}

	public boolean isActorFinished(int hero) {
		return true;
	}

	public void alignActor(int hero1, int hero2) {
	}

	public boolean isActorDead(int hero) {
		return false;
	}

	public void executeCommand(int id, int arg1, int arg2, int arg3, int arg4) {
	}

	public boolean updateAll() {
		return false;
	}

	public void setGameFlag(int group, int flag) {
	}

	public void showMessage(String text) {
	}

	public void onEnter() {
	}

	public void onEvent(int eventId) {
	}

	public void onExit() {
	}

	public void onDialog(int eventId, String name, int floorId, int mapId) {
	}

	public void changeParty(int action, int member) {
	}

	public void applyModifier(int id, int arg1, int arg2) {
	}

	public void setModifier(int id, int arg1, int arg2) {
	}

	public void enterMap(int arg) {
	}

	public boolean isPartyReady() {
		return false;
	}

	public void clearScene() {
	}

	public void onAction(int eventId, int arg1, int arg2, int arg3) {
	}

	public void refresh() {
	}

	public void pause() {
	}

	public boolean isReadyToSave() {
		return false;
	}

	public int getAnswer() {
		return 0;
	}

	public void askQuestion(String question, String first, String second) {
	}

	public void setTileAttribute(int x, int y, int attr) {
	}

	public int getViewX() {
		return 0;
	}

	public int getViewY() {
		return 0;
	}

	public int getCameraX() {
		return 0;
	}

	public int getTimer() {
		return 0;
	}

	public void setCameraAt(int x, int y, int reset) {
	}

	public void refreshView() {
	}

	public boolean canSkipScene() {
		return false;
	}

	public void startScriptBattle(int e1, int e2, int e3, int battleId, int boss) {
	}
}
