package module.ekernel.container;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyEvent;
import module.ekernel.input.PointerEvent;

/**
 * A screen the container can show. The container calls render once per frame; the screen both
 * draws and updates itself in it.
 */
public interface Renderable {
	/** Called once per frame with the persistent off-screen Graphics. */
	void render(Graphics g);

	/** Pause/hide hook (pauseApp, hideNotify). */
	void onPause();

	/** The container hands the KeyEvent singleton to each screen it holds. */
	void handleKey(KeyEvent e);

	/** The same for the PointerEvent singleton. */
	void handlePointer(PointerEvent e);
}
