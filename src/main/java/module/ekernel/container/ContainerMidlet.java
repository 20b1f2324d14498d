package module.ekernel.container;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import rpg.basic.util.BasicUtil;

/**
 * A MIDlet hosting the container: it owns the Canvas and the game thread and runs the MIDlet
 * life cycle around them.
 */
public abstract class ContainerMidlet extends MIDlet {
	protected AppContainer container;

	public ContainerMidlet() {
	}

	/** Called once, on the first startApp, after the Canvas exists and before it is shown. */
	protected abstract void onCreate();

	protected void startApp() throws MIDletStateChangeException {
		if (container == null) {
			container = new AppContainer(this);
			onCreate();
		}
		container.start();
	}

	/** Pauses the current screen, stops the sound and the game thread. */
	protected void pauseApp() {
		try {
			ScreenManager.getInstance().pause();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		BasicUtil.stopSound();
		if (container != null) {
			container.stop();
		}
	}

	/** Stops the game thread and the sound; the caller reports the MIDlet destroyed. */
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (container != null) {
			container.stop();
		}
		BasicUtil.stopSound();
	}
}
