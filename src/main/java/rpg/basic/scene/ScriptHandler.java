/*
 * The calls a script node can make on the game: moving and querying actors, messages and
 * two-choice questions, party and map changes, the camera, and starting battles. SceneDirector.run
 * hands one handler, with the nodes, to EventManager.start. Scene implements every call with a
 * default that does nothing; its queries return false or 0, except isActorFinished, which returns
 * true.
 */
package rpg.basic.scene;

/**
 * What a script may ask of the game. EventManager runs the script nodes against one handler
 * (ScriptBridge on the map); Scene gives every call a default that does nothing.
 */
public interface ScriptHandler {
	void performActorAction(int hero, int action);

	void setActorFlag(int hero, int value, int flagged);

	boolean canSkip();

	void setActorCoord(int hero, int x, int y);

	void stopActor(int hero);

	void showActorSpeech(int hero, String text, int x, int y);

	boolean isPaused();

	/**
	 * Scene's default answers 0 here and in getActorY, so an actor position reads as the map
	 * origin unless a scene overrides both.
	 */
	int getActorX(int hero);

	int getActorY(int hero);

	int getActorState(int hero);

	void removeActor(int hero);

	void activateActor(int hero);

	void deactivateActor(int hero);

	void setActorSpeed(int hero, int speedX, int speedY);

	void setActorMirror(int hero, int mirror);

	boolean isActorColliding(int hero1, int hero2);

	void setActorOffset(int hero, int x, int y);

	void lookupActor(int hero, int value);

	void setActorPosition(int hero, int x, int y);

	void spawnTimedActor(int type, int tileX, int tileY, int mode, int lifeTime);

	void spawnActorAtTile(int type, int tileX, int tileY, int mode, int extra);

	void setActorMovement(int hero, int arg1, int arg2, int arg3);

	void setActorAction(int hero, int arg1, int arg2, int arg3);

	/**
	 * Scene's default is true, the only boolean query here whose default is not false.
	 */
	boolean isActorFinished(int hero);

	void alignActor(int hero1, int hero2);

	boolean isActorDead(int hero);

	void executeCommand(int id, int arg1, int arg2, int arg3, int arg4);

	boolean updateAll();

	void setGameFlag(int group, int flag);

	/**
	 * Scene.showFailure also ends here, with one of its two fixed failure texts.
	 */
	void showMessage(String text);

	void onEnter();

	void onEvent(int eventId);

	void onExit();

	void onDialog(int eventId, String name, int floorId, int mapId);

	void changeParty(int action, int member);

	void applyModifier(int id, int arg1, int arg2);

	void setModifier(int id, int arg1, int arg2);

	void enterMap(int arg);

	boolean isPartyReady();

	void clearScene();

	void onAction(int eventId, int arg1, int arg2, int arg3);

	void refresh();

	void pause();

	boolean isReadyToSave();

	/**
	 * Scene's default is 0.
	 */
	int getAnswer();

	void askQuestion(String question, String first, String second);

	void setTileAttribute(int x, int y, int attr);

	int getViewX();

	int getViewY();

	int getCameraX();

	int getTimer();

	void setCameraAt(int x, int y, int reset);

	void refreshView();

	boolean canSkipScene();

	void startScriptBattle(int e1, int e2, int e3, int battleId, int boss);
}
