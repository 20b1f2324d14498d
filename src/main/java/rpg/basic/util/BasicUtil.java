package rpg.basic.util;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import module.ekernel.container.ScreenManager;

/**
 * Drawing, text, random and sound helpers shared by the game. Several members are the same
 * helper under another name, as the callers use them.
 */
public class BasicUtil {
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/** Width of one CJK character of the game font. */
	public static int charWidth = font.charWidth('\u4e2d');
	/** Height of the game font. */
	public static int fontHeight = font.getHeight();
	/** Distance between two text lines. */
	public static int lineHeight = fontHeight + 3;
	/** Nominal font size in pixels. */
	public static int fontSize = charWidth;

	/** Whether music may play. */
	public static boolean soundOn = true;

	private static final Random random = new Random();
	private static final StringBuffer buffer = new StringBuffer();

	/** ARGB colour of the fade overlay set by setFadeLevel. */
	private static int fadeColor;

	private static Player player;
	/** Track and loop count of the music asked for last, -1 when none. */
	private static int musicId = -1;
	private static int musicLoop;
	private static int volume = -1;

	public static Font getFont() {
		return font;
	}

	/** Text with a 1-pixel outline in borderColor. */
	public static void drawBorderedString(Graphics g, String text, int x, int y, int anchor, int color, int borderColor) {
		g.setFont(font);
		g.setColor(borderColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/** Same as drawBorderedString. */
	public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int borderColor) {
		drawBorderedString(g, text, x, y, anchor, color, borderColor);
	}

	/** Same as drawBorderedString. */
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int borderColor) {
		drawBorderedString(g, text, x, y, anchor, color, borderColor);
	}

	/**
	 * Draws linesPerPage lines of a '\n'-separated text, from firstLine on, spacing pixels apart.
	 * Returns true when the text's last line is on this page.
	 */
	public static boolean drawPagedText(Graphics g, String text, int firstLine, int linesPerPage, int x, int y, int spacing, int anchor) {
		g.setFont(font);
		g.setColor(0x000000);
		int line = 0;
		int start = 0;
		int length = text == null ? 0 : text.length();
		while (start <= length && length > 0) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = length;
			}
			if (line >= firstLine && line < firstLine + linesPerPage) {
				g.drawString(text.substring(start, end), x, y + (line - firstLine) * spacing, anchor);
			}
			line++;
			start = end + 1;
		}
		return firstLine + linesPerPage >= line;
	}

	/** Draws text wrapped to charsPerLine characters, at most lines lines, from index start. */
	public static void drawTextBlock(Graphics g, int x, int y, int charW, int lineH, String text, int start, int charsPerLine, int lines, int color) {
		g.setFont(font);
		g.setColor(color);
		if (charsPerLine <= 0) {
			return;
		}
		for (int i = 0; i < lines; i++) {
			int from = start + i * charsPerLine;
			if (from >= text.length()) {
				break;
			}
			int to = Math.min(text.length(), from + charsPerLine);
			g.drawSubstring(text, from, to - from, x, y + i * lineH, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Fills a rectangle with one colour. */
	public static void fillBackground(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/** Same as fillBackground. */
	public static void fillArea(Graphics g, int x, int y, int w, int h, int color) {
		fillBackground(g, x, y, w, h, color);
	}

	/** Same as fillBackground. */
	public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
		fillBackground(g, x, y, w, h, color);
	}

	/** Sets the overlay fadeArea draws: colour over the picture, level 0 (none) to 100 (solid). */
	public static void setFadeLevel(int color, int level) {
		if (level < 0) {
			level = 0;
		} else if (level > 100) {
			level = 100;
		}
		fadeColor = ((level * 255 / 100) << 24) | (color & 0xffffff);
	}

	/** Draws the overlay set by setFadeLevel over a rectangle. */
	public static void fadeArea(Graphics g, int x, int y, int w, int h) {
		ScreenManager.fillAlpha(g, x, y, w, h, fadeColor);
	}

	/** Flashes the screen with a colour that fades out over the given number of frames. */
	public static void flash(int color, int frames) {
		ScreenManager.flash(color, frames);
	}

	/** The shared buffer, emptied. */
	public static StringBuffer getStringBuffer() {
		buffer.setLength(0);
		return buffer;
	}

	/** With nonNeg a number in [0, n); otherwise it may be negative, in (-n, n). */
	public static int random(int n, boolean nonNeg) {
		if (n <= 0) {
			return 0;
		}
		int r = random.nextInt();
		if (nonNeg) {
			r &= 0x7fffffff;
		}
		return r % n;
	}

	/** Same as random. */
	public static int randomIndex(int n, boolean nonNeg) {
		return random(n, nonNeg);
	}

	/** Same as random. */
	public static int randomInt(int n, boolean nonNeg) {
		return random(n, nonNeg);
	}

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	/**
	 * Plays music id (/res/id.mid), loop times (-1: forever). Does nothing while sound is off;
	 * the track is remembered and starts when sound is turned on.
	 */
	public static synchronized void playSound(int id, int loop) {
		stopPlayer();
		musicId = id;
		musicLoop = loop;
		if (!soundOn) {
			return;
		}
		InputStream in = null;
		try {
			in = BasicUtil.class.getResourceAsStream("/res/" + id + ".mid");
			if (in == null) {
				return;
			}
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.setLoopCount(loop == 0 ? 1 : loop);
			applyVolume();
			player.start();
		} catch (Throwable t) {
			stopPlayer();
		}
	}

	/** Same as playSound. */
	public static void showText(int id, int loop) {
		playSound(id, loop);
	}

	/** Same as playSound. */
	public static void playMusic(int id, int loop) {
		playSound(id, loop);
	}

	/** Stops the music. */
	public static synchronized void stopSound() {
		stopPlayer();
		musicId = -1;
	}

	/** Same as stopSound. */
	public static void stopMusic() {
		stopSound();
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	/** Turns sound on (restarting the music asked for last) or off (stopping it). */
	public static synchronized void setSoundEnabled(boolean on) {
		soundOn = on;
		if (!on) {
			stopPlayer();
		} else if (player == null && musicId >= 0) {
			playSound(musicId, musicLoop);
		}
	}

	/** Same as setSoundEnabled. */
	public static void setSound(boolean on) {
		setSoundEnabled(on);
	}

	/** Sets the music volume, 0..100. */
	public static synchronized void setVolume(int level) {
		volume = level;
		applyVolume();
	}

	private static void applyVolume() {
		try {
			if (player != null && volume >= 0) {
				VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
				if (vc != null) {
					vc.setLevel(volume);
				}
			}
		} catch (Throwable t) {
		}
	}

	private static void stopPlayer() {
		try {
			if (player != null) {
				player.stop();
				player.close();
			}
		} catch (Throwable t) {
		}
		player = null;
	}
}
