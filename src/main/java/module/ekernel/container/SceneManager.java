package module.ekernel.container;

/**
 * Registry handed to BaseMidlet.registerScenes. It fills the same slot table as
 * ScreenManager.setScreen, so a scene registered here is found by ScreenManager.switchTo.
 */
public class SceneManager {
	private final ScreenManager screens;

	public SceneManager(ScreenManager screens) {
		this.screens = screens;
	}

	/** Registers a scene under an id; null leaves the slot empty until it is set later. */
	public void register(int id, Renderable scene) {
		screens.setScreen(id, scene);
	}
}
