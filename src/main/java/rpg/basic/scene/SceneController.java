package rpg.basic.scene;

/**
 * The script engine as the actors and the game loop see it.
 */
public class SceneController {
	private static SceneController instance;

	public static SceneController getInstance() {
		if (instance == null) {
			instance = new SceneController();
		}
		return instance;
	}

	/** True while a script runs; actors don't push each other meanwhile. */
	public boolean isBusy() {
		return EventManager.getInstance().isRunning();
	}

	/** Stops any script, before a map change. */
	public void reset() {
		EventManager.getInstance().stop();
	}
}
