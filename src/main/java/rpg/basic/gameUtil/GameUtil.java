package rpg.basic.gameUtil;

import module.ekernel.input.KeyEvent;

/**
 * Base of the shared message box: keeps the listener and tells it when the box closes.
 */
public abstract class GameUtil {
	protected GameUtilListener listener;

	protected GameUtil() {
	}

	public void setListener(GameUtilListener listener) {
		this.listener = listener;
	}

	/**
	 * Closes the box: the key that closed it is cleared, then the listener is dropped and told.
	 */
	public void close() {
		KeyEvent.getInstance().clearKeyState();
		GameUtilListener l = this.listener;
		this.listener = null;
		if (l != null) {
			l.closeMessage();
		}
	}

	/**
	 * Layout hook, called after the box's size or text changes.
	 */
	public void refreshLayout() {
	}
}
