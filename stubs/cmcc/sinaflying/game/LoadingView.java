// Stand-in for the operator SDK (cmcc.sinaflying.game): only the members the game calls.
package cmcc.sinaflying.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The operator's splash shown before the game loads: a few seconds of text on white, cut short
 * by a soft key.
 */
public class LoadingView {
	/** Frames the splash stays up unless a soft key ends it. */
	private static final int FRAMES = 30;

	private final GameListener listener;
	private final Font font;
	private final int width;
	private final int height;
	private int frame;

	private LoadingView(GameListener listener, Font font, int width, int height) {
		this.listener = listener;
		this.font = font;
		this.width = width;
		this.height = height;
	}

	public static LoadingView create(int type, GameListener listener, Font font, int width, int height, Display display) {
		return new LoadingView(listener, font, width, height);
	}

	public void paint(Graphics g) {
		frame++;
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		g.setFont(font);
		g.setColor(0x000000);
		g.drawString("\u6e38\u620f\u9891\u9053", width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
		if (listener != null && listener.getSoftKeyAction() != 0) {
			frame = FRAMES;
		}
	}

	public boolean isFinished() {
		return frame >= FRAMES;
	}
}
