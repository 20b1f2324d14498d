package module.ekernel.sptset.midp2image;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import module.utils.ResourceLoader;

/**
 * One entry of /res/spt.bin: a sheet image and the rectangles of its frames. A frame number with
 * bit 31 set is drawn mirrored.
 */
public class SpriteSet {

	/** Default pack the lazy loader reads. */
	public static final String PATH = "/res/spt.bin";

	static SpriteSet[] cache = new SpriteSet[136];

	public int id;

	private Image image;

	/** x, y, w, h of each frame. */
	private short[] rects;

	public SpriteSet(int id) {
		this.id = id;
		this.rects = new short[0];
	}

	static void allocate(int n) {
		if (cache.length < n) {
			SpriteSet[] grown = new SpriteSet[n];
			System.arraycopy(cache, 0, grown, 0, cache.length);
			cache = grown;
		}
	}

	static SpriteSet load(String path, int id) {
		if (id < 0) {
			return null;
		}
		allocate(id + 1);
		if (cache[id] == null) {
			SpriteSet set = new SpriteSet(id);
			set.read(path);
			cache[id] = set;
		}
		return cache[id];
	}

	/** The cached set, loaded from /res/spt.bin when missing. */
	public static SpriteSet load(int id) {
		return load(PATH, id);
	}

	/**
	 * Entry layout: u32 png length, png bytes, u16 frame count, then x, y, w, h (u16) per frame.
	 * An unreadable entry leaves a set without frames, which draws nothing.
	 */
	private void read(String path) {
		InputStream in = null;
		try {
			in = ResourceLoader.open(path, this.id);
			if (in == null) {
				return;
			}
			DataInputStream data = new DataInputStream(in);
			int length = data.readInt();
			byte[] png = new byte[length];
			data.readFully(png);
			int count = data.readUnsignedShort();
			short[] r = new short[count * 4];
			for (int i = 0; i < r.length; i++) {
				r[i] = (short) data.readUnsignedShort();
			}
			this.image = Image.createImage(png, 0, length);
			this.rects = r;
		} catch (Exception e) {
			// an unreadable entry stays empty
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public int getFrameCount() {
		return this.rects.length / 4;
	}

	/**
	 * Draws frame (bit 31 = mirrored) with its anchor point at x,y. Frames the set lacks draw
	 * nothing.
	 */
	public void drawFrame(Graphics g, int x, int y, int frame, int anchor) {
		int i = frame & 0x7FFFFFFF;
		if (this.image == null || i >= this.rects.length / 4) {
			return;
		}
		int w = this.rects[i * 4 + 2];
		int h = this.rects[i * 4 + 3];
		if (w <= 0 || h <= 0) {
			return;
		}
		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}
		g.drawRegion(this.image, this.rects[i * 4], this.rects[i * 4 + 1], w, h,
				(frame & 0x80000000) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
	}

	public void drawFrameDirect(Graphics g, int x, int y, int frame, int flags) {
		drawFrame(g, x, y, frame, Graphics.TOP | Graphics.LEFT);
	}

	public void drawChar(Graphics g, int x, int y, int ch, int anchor) {
		drawFrame(g, x, y, ch, anchor);
	}

	public void drawIcon(Graphics g, int x, int y, int icon, int anchor) {
		drawFrame(g, x, y, icon, anchor);
	}

	public void draw(Graphics g, int x, int y, int frame, int anchor) {
		drawFrame(g, x, y, frame, anchor);
	}

	/** Width of a frame in px, 0 for a frame the set lacks. */
	public int frameWidth(int frame) {
		int i = frame & 0x7FFFFFFF;
		if (i >= this.rects.length / 4) {
			return 0;
		}
		return this.rects[i * 4 + 2];
	}

	public int frameHeight(int frame) {
		int i = frame & 0x7FFFFFFF;
		if (i >= this.rects.length / 4) {
			return 0;
		}
		return this.rects[i * 4 + 3];
	}

	public int getWidth(int frame) {
		return frameWidth(frame);
	}

	public int getHeight(int frame) {
		return frameHeight(frame);
	}

	public int getIconWidth(int frame) {
		return frameWidth(frame);
	}
}
