/*
 * A pause screen. Each render fills the panel with color 0, draws two outlined labels, one
 * centered and one at the bottom right, and checks the controller's input mode. When that mode is
 * the right soft key, it restores the previous game state and resets the stored key event.
 * handleKey must have run before that branch, since keyEvent starts null.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.container.Renderable;
import module.ekernel.input.KeyEvent;
import module.ekernel.input.PointerEvent;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;

public class PauseScene implements Renderable {
	private static PauseScene instance;
	protected KeyEvent keyEvent;
	protected PointerEvent pointerEvent;

	public static PauseScene getInstance() {
		if (instance == null) {
			instance = new PauseScene();
		}
		return instance;
	}

	public void render(Graphics g) {
		drawPauseMenu(g);
	}

	public void onPause() {
	}

	public void handleKey(KeyEvent keyListener) {
		this.keyEvent = keyListener;
	}

	public void handlePointer(PointerEvent pointerEvent) {
		this.pointerEvent = pointerEvent;
	}

	private void drawPauseMenu(Graphics g) {
		BasicUtil.fillRect(g, 0, 0, ScreenInfo.panelX, ScreenInfo.height,
				0);
		BasicUtil.drawOutlinedText(g, "\u6682\u505c\u6e38\u620f", ScreenInfo.panelX >> 1, ScreenInfo.height >> 1, Graphics.TOP | Graphics.HCENTER, 255,
				16777215);
		BasicUtil.drawOutlinedText(g, "\u8fd4\u56de", ScreenInfo.panelX - 10, ScreenInfo.height - 8, Graphics.RIGHT | Graphics.BOTTOM, 255,
				16777215);
		if (GameController.getInputMode() == KeyEvent.SOFT_RIGHT) {
			GameController.getInstance().restoreLastState();
			keyEvent.reset();
		}
	}
}
