package rpg.basic.util;

import javax.microedition.lcdui.Graphics;

import module.ekernel.container.ScreenManager;

/**
 * Text, trigonometry, random and frame helpers of the dialogs and messages.
 */
public class GameUtil {
	/** Font metrics, the same as BasicUtil's. */
	public static int charWidth = BasicUtil.charWidth;
	public static int fontHeight = BasicUtil.fontHeight;

	/** sin of 0..90 degrees, fixed point x1024. */
	private static final short[] SIN = new short[91];
	static {
		for (int d = 0; d <= 90; d++) {
			double r = d * Math.PI / 180;
			SIN[d] = (short) (Math.sin(r) * 1024 + 0.5);
		}
	}

	/** ARGB colour of the frame background fillBackground draws. */
	private static int frameColor;

	/** sin of deg degrees, fixed point x1024. */
	public static int sin(int deg) {
		deg %= 360;
		if (deg < 0) {
			deg += 360;
		}
		if (deg <= 90) {
			return SIN[deg];
		} else if (deg <= 180) {
			return SIN[180 - deg];
		} else if (deg <= 270) {
			return -SIN[deg - 180];
		}
		return -SIN[360 - deg];
	}

	/** cos of deg degrees, fixed point x1024. */
	public static int cos(int deg) {
		return sin(deg + 90);
	}

	/** With nonNeg a number in [0, n). */
	public static int random(int n, boolean nonNeg) {
		return BasicUtil.random(n, nonNeg);
	}

	/** Music volume level, 0..100. */
	public static void setVolume(int level) {
		BasicUtil.setVolume(level);
	}

	/** Cuts text into lines of at most charsPerLine characters; '\n' also breaks a line. */
	public static String[] splitLines(String text, int charsPerLine) {
		if (charsPerLine <= 0) {
			charsPerLine = 1;
		}
		java.util.Vector lines = new java.util.Vector();
		int start = 0;
		int length = text.length();
		while (start < length) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = length;
			}
			int pos = start;
			do {
				int cut = Math.min(end, pos + charsPerLine);
				lines.addElement(text.substring(pos, cut));
				pos = cut;
			} while (pos < end);
			start = end + 1;
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	/** Text on a filled box of boxColor. */
	public static void drawHighlightedString(Graphics g, String text, int x, int y, int anchor, int boxColor, int textColor) {
		g.setFont(BasicUtil.getFont());
		int w = BasicUtil.getFont().stringWidth(text);
		int h = fontHeight;
		int left = x;
		if ((anchor & Graphics.HCENTER) != 0) {
			left = x - w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			left = x - w;
		}
		int top = y;
		if ((anchor & Graphics.BOTTOM) != 0) {
			top = y - h;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			top = y - h / 2;
		}
		g.setColor(boxColor);
		g.fillRect(left - 1, top, w + 2, h);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/** Sets the colour and alpha (0..100) of the frame background. */
	public static void initFrameStyle(int color, int alpha) {
		frameColor = ((alpha * 255 / 100) << 24) | (color & 0xffffff);
	}

	/** Fills a rectangle with the frame background set by initFrameStyle. */
	public static void fillBackground(Graphics g, int x, int y, int w, int h) {
		ScreenManager.fillAlpha(g, x, y, w, h, frameColor);
	}
}
