package rpg.basic.gameUtil;

import module.ekernel.input.KeyEvent;

/**
 * Base of a popup with a host: close(index) reports a choice, cancel() a cancel, close() neither.
 */
public abstract class BasePopup {
	protected GameHost host;

	public void setHost(GameHost host) {
		this.host = host;
	}

	/**
	 * Closes with the choice index, reported to the host.
	 */
	public void close(int index) {
		GameHost h = this.host;
		if (h != null) {
			h.onDialogResult(index);
		}
	}

	/**
	 * Closes without a choice; the host is told it was cancelled.
	 */
	public void cancel() {
		GameHost h = this.host;
		if (h != null) {
			h.closeDialog();
		}
	}

	/**
	 * Closes without telling the host.
	 */
	public void close() {
		this.host = null;
	}

	/**
	 * Clears the latched keys, so the key that opened the popup does not act on it.
	 */
	protected void resetState() {
		KeyEvent.getInstance().clearKeyState();
	}
}
