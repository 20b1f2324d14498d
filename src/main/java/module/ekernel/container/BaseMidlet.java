package module.ekernel.container;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Template of a game MIDlet: on the first start it builds the game, registers its scenes, then
 * shows the Canvas and runs the frame loop.
 */
public abstract class BaseMidlet extends ContainerMidlet {

	public BaseMidlet() {
	}

	/** Builds the game; runs once. */
	protected abstract BaseMidlet initGame();

	/** Registers the game's scenes by id; called after initGame. */
	protected abstract void registerScenes(SceneManager manager);

	protected void onCreate() {
		initGame();
		registerScenes(new SceneManager(ScreenManager.getInstance()));
	}

	protected void pauseApp() {
		super.pauseApp();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		super.destroyApp(unconditional);
	}
}
