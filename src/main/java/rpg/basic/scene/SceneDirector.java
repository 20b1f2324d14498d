package rpg.basic.scene;

/**
 * Starts the script of an actor. The scripts themselves run in EventManager.
 */
public class SceneDirector {
	private static SceneDirector instance;

	public static SceneDirector getInstance() {
		if (instance == null) {
			instance = new SceneDirector();
		}
		return instance;
	}

	/** True while a script runs. */
	public boolean isBusy() {
		return EventManager.getInstance().isRunning();
	}

	/** Runs nodes on handler; false (nothing started) while another script runs. */
	public boolean run(SceneNode[] nodes, ScriptHandler handler) {
		EventManager manager = EventManager.getInstance();
		if (manager.isRunning()) {
			return false;
		}
		manager.start(new SceneEvent[] {new SceneEvent(0, null, nodes)}, handler);
		return true;
	}
}
