package module.ekernel.animation;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import module.ekernel.sptset.midp2image.SpriteSet;
import module.utils.ResourceLoader;

/**
 * One entry of /res/ani.bin: a list of actions, each a list of sprite frames with an offset and a
 * duration in ticks. Instances are cached by id and loaded on first use.
 */
public class Animation {

	/** Default pack the lazy loaders read. */
	public static final String PATH = "/res/ani.bin";

	private static Animation[] cache = new Animation[136];

	/** Entry index in ani.bin. */
	public int id;

	/** Party member 0..2, others 3 and up. */
	public int animIndex;

	/** Above 2 the death burst is used, above 3 the battle sprite is mirrored. */
	public int renderMode;

	/** Frame of sprite set 120 holding this animation's name. */
	public int nameFrame;

	/** Pixels from the anchor to the left edge. */
	public int frameWidth;

	/** Offset of the right portrait. */
	public int panelWidth;

	private SpriteSet sprites;

	/** Per action: sprite frame, dx, dy, ticks for each frame, four shorts a frame. */
	private short[][] actions;

	/** Per action: the sum of its frames' ticks. */
	private short[] lengths;

	public Animation(int id) {
		this.id = id;
		this.actions = new short[0][];
		this.lengths = new short[0];
	}

	/**
	 * Makes the cache hold ids 0..n-1 at least; entries already loaded are kept.
	 */
	public static void allocate(int n) {
		if (cache.length < n) {
			Animation[] grown = new Animation[n];
			System.arraycopy(cache, 0, grown, 0, cache.length);
			cache = grown;
		}
	}

	/**
	 * Reads entry id of the pack at path into the cache and returns it. The mode (1 keep, 2 battle)
	 * is not needed: every loaded animation is kept.
	 */
	public static Animation load(String path, int id, int mode) {
		if (id < 0) {
			return null;
		}
		allocate(id + 1);
		if (cache[id] == null) {
			Animation anim = new Animation(id);
			anim.read(path);
			cache[id] = anim;
		}
		return cache[id];
	}

	/** The cached animation, loaded from /res/ani.bin when missing. */
	public static Animation load(int id) {
		return load(PATH, id, 1);
	}

	public static Animation get(int id) {
		return load(PATH, id, 1);
	}

	public static Animation create(int id) {
		return load(PATH, id, 1);
	}

	public static Animation of(int id) {
		return load(PATH, id, 1);
	}

	/**
	 * An entry that is empty or cannot be read leaves an animation with no actions, which draws
	 * nothing and has length 0.
	 */
	private void read(String path) {
		InputStream in = null;
		try {
			in = ResourceLoader.open(path, this.id);
			if (in == null) {
				return;
			}
			DataInputStream data = new DataInputStream(in);
			int spriteId = data.readUnsignedShort();
			this.renderMode = data.readUnsignedByte();
			this.animIndex = data.readUnsignedByte();
			this.nameFrame = data.readUnsignedByte();
			this.frameWidth = data.readShort();
			this.panelWidth = data.readShort();
			int count = data.readUnsignedByte();
			short[][] list = new short[count][];
			short[] sums = new short[count];
			for (int a = 0; a < count; a++) {
				int frames = data.readUnsignedByte();
				short[] f = new short[frames * 4];
				int sum = 0;
				for (int i = 0; i < frames; i++) {
					f[i * 4] = (short) data.readUnsignedShort();
					f[i * 4 + 1] = data.readShort();
					f[i * 4 + 2] = data.readShort();
					int ticks = data.readUnsignedByte();
					if (ticks < 1) {
						ticks = 1;
					}
					f[i * 4 + 3] = (short) ticks;
					sum += ticks;
				}
				list[a] = f;
				sums[a] = (short) sum;
			}
			this.actions = list;
			this.lengths = sums;
			this.sprites = SpriteSet.load(spriteId);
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

	/**
	 * Draws the frame of action (low 16 bits; bit 31 mirrors) that tick falls in, anchored at x,y.
	 * A tick past the end shows the last frame. arg is not used.
	 */
	public void draw(Graphics g, int x, int y, int action, int tick, int arg) {
		int a = action & 0xFFFF;
		if (a >= this.actions.length || this.sprites == null) {
			return;
		}
		short[] f = this.actions[a];
		int n = f.length / 4;
		if (n == 0) {
			return;
		}
		int i = 0;
		int t = tick < 0 ? 0 : tick;
		while (i < n - 1 && t >= f[i * 4 + 3]) {
			t -= f[i * 4 + 3];
			i++;
		}
		int frame = f[i * 4] & 0xFFFF;
		int dx = f[i * 4 + 1];
		int dy = f[i * 4 + 2];
		if ((action & 0x80000000) != 0) {
			int w = this.sprites.frameWidth(frame);
			this.sprites.drawFrame(g, x - dx - w, y + dy, frame | 0x80000000, Graphics.TOP | Graphics.LEFT);
		} else {
			this.sprites.drawFrame(g, x + dx, y + dy, frame, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void paint(Graphics g, int x, int y, int action, int tick, int arg) {
		draw(g, x, y, action, tick, arg);
	}

	public void drawFrame(Graphics g, int x, int y, int action, int tick, int arg) {
		draw(g, x, y, action, tick, arg);
	}

	/** Number of ticks of the action, 0 when it does not exist. */
	public int getFrameCount(int action) {
		int a = action & 0xFFFF;
		if (a >= this.lengths.length) {
			return 0;
		}
		return this.lengths[a];
	}

	public int getDuration(int action) {
		return getFrameCount(action);
	}

	public short duration(int action) {
		return (short) getFrameCount(action);
	}

	/**
	 * Box of the first frame of an action relative to the anchor: {left, top, right, bottom}.
	 */
	public int[] getBounds(int action) {
		int[] box = new int[4];
		int a = action & 0xFFFF;
		if (a >= this.actions.length || this.sprites == null || this.actions[a].length == 0) {
			return box;
		}
		short[] f = this.actions[a];
		int frame = f[0] & 0xFFFF;
		box[0] = f[1];
		box[1] = f[2];
		box[2] = f[1] + this.sprites.frameWidth(frame);
		box[3] = f[2] + this.sprites.frameHeight(frame);
		return box;
	}
}
