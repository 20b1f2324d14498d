package module.ekernel.container;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.ekernel.input.KeyEvent;
import module.ekernel.input.PointerEvent;

/**
 * The table of screens, indexed by slot, and the one off-screen buffer every frame is drawn into.
 * Usable before the display is shown.
 */
public class ScreenManager {
	/** Screen buffer size. */
	public static final int WIDTH = 240;
	public static final int HEIGHT = 320;

	private static ScreenManager instance;

	/** The persistent off-screen buffer and its Graphics, kept for the whole run. */
	private static Image buffer;
	private static Graphics bufferGraphics;

	/** Flash overlay: colour and frames left of frames total. */
	private static int flashColor;
	private static int flashLeft;
	private static int flashFrames;

	/** Height of the tiles fillAlpha draws with, the tiles and their colours. */
	private static final int TILE_HEIGHT = 16;
	private static Image[] tiles = new Image[2];
	private static int[] tileColors = new int[2];

	private Renderable[] screens = new Renderable[8];
	private int current = -1;

	public static synchronized ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/** The Graphics of the off-screen buffer; the same object on every call. */
	public static synchronized Graphics getGraphics() {
		if (bufferGraphics == null) {
			buffer = Image.createImage(WIDTH, HEIGHT);
			bufferGraphics = buffer.getGraphics();
		}
		return bufferGraphics;
	}

	/** The off-screen buffer the Canvas shows. */
	public static Image getBuffer() {
		getGraphics();
		return buffer;
	}

	/**
	 * Puts a screen in a slot (null empties it) and hands it the input singletons.
	 */
	public void setScreen(int slot, Renderable screen) {
		if (slot >= screens.length) {
			Renderable[] grown = new Renderable[slot + 1];
			System.arraycopy(screens, 0, grown, 0, screens.length);
			screens = grown;
		}
		screens[slot] = screen;
		if (screen != null) {
			screen.handleKey(KeyEvent.getInstance());
			screen.handlePointer(PointerEvent.getInstance());
		}
	}

	/** Makes a slot current; an empty slot shows nothing until it is filled. */
	public void switchTo(int slot) {
		current = slot;
	}

	/** The screen in the current slot, or null. */
	public Renderable getCurrent() {
		int slot = current;
		if (slot < 0 || slot >= screens.length) {
			return null;
		}
		return screens[slot];
	}

	/**
	 * Runs one frame: the current screen draws and updates itself into the buffer.
	 */
	public void renderFrame() {
		Renderable screen = getCurrent();
		Graphics g = getGraphics();
		if (screen != null) {
			screen.render(g);
		}
		if (flashLeft > 0) {
			// The flash starts at half strength and fades out linearly.
			int alpha = 128 * flashLeft / flashFrames;
			g.setClip(0, 0, WIDTH, HEIGHT);
			fillAlpha(g, 0, 0, WIDTH, HEIGHT, (alpha << 24) | flashColor);
			flashLeft--;
		}
	}

	/**
	 * Blends an ARGB colour over a rectangle, inside the current clip. The colour is drawn as a
	 * tile image made by createRGBImage (drawRGB does not blend on every device); the last two
	 * colours' tiles are kept.
	 */
	public static void fillAlpha(Graphics g, int x, int y, int w, int h, int argb) {
		int alpha = argb >>> 24;
		if (alpha == 0 || w <= 0 || h <= 0) {
			return;
		}
		if (alpha == 255) {
			g.setColor(argb & 0xffffff);
			g.fillRect(x, y, w, h);
			return;
		}
		Image tile;
		if (tiles[0] != null && tileColors[0] == argb) {
			tile = tiles[0];
		} else if (tiles[1] != null && tileColors[1] == argb) {
			tile = tiles[1];
		} else {
			int[] pixels = new int[WIDTH * TILE_HEIGHT];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = argb;
			}
			tile = Image.createRGBImage(pixels, WIDTH, TILE_HEIGHT, true);
			tiles[1] = tiles[0];
			tileColors[1] = tileColors[0];
			tiles[0] = tile;
			tileColors[0] = argb;
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int ty = y; ty < y + h; ty += TILE_HEIGHT) {
			for (int tx = x; tx < x + w; tx += WIDTH) {
				g.drawImage(tile, tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	/** Lays a colour over the next frames, fading out. */
	public static void flash(int color, int frames) {
		flashColor = color & 0xffffff;
		flashFrames = frames > 0 ? frames : 1;
		flashLeft = flashFrames;
	}

	/** Calls the current screen's pause hook, between two frames. */
	public synchronized void pause() {
		Renderable screen = getCurrent();
		if (screen != null) {
			screen.onPause();
		}
	}
}
