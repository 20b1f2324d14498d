package module.ekernel.map.mutilayers;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile map of several layers drawn from one tileset image, plus one attribute layer
 * (0 walk, 1 wall, 2 and up terrain kinds). Cells hold 0 for empty or k for the k-th tile
 * of the tileset (1-based, left to right, top to bottom); a cell past the tileset draws nothing.
 */
public class MultiLayerMap {

	/** Tile size in px. */
	public int tileWidth = 16;

	public int tileHeight = 16;

	private int viewWidth;

	private int viewHeight;

	private int originX;

	private int originY;

	private int cols;

	private int rows;

	private Image tiles;

	private int tilesPerRow;

	private int tileCount;

	private byte[][] layers = new byte[0][];

	private byte[] attr;

	public MultiLayerMap(int viewW, int viewH) {
		this.viewWidth = viewW;
		this.viewHeight = viewH;
	}

	/**
	 * Sets the tileset and the map size in tiles, with layerCount empty tile layers and an
	 * attribute layer where every cell can be walked.
	 */
	public void init(Image tiles, int tw, int th, int cols, int rows, int layerCount) {
		this.tiles = tiles;
		this.tileWidth = tw;
		this.tileHeight = th;
		this.cols = cols;
		this.rows = rows;
		this.tilesPerRow = tiles == null ? 1 : Math.max(1, tiles.getWidth() / tw);
		this.tileCount = tiles == null ? 0 : this.tilesPerRow * (tiles.getHeight() / th);
		this.layers = new byte[layerCount][];
		for (int i = 0; i < layerCount; i++) {
			this.layers[i] = new byte[cols * rows];
		}
		this.attr = new byte[cols * rows];
	}

	/** Copies rows x cols cells (row by row) into tile layer layer. */
	public void setLayer(int layer, byte[] cells) {
		System.arraycopy(cells, 0, this.layers[layer], 0, Math.min(cells.length, this.cols * this.rows));
	}

	/** Copies rows x cols attributes (row by row). */
	public void setAttr(byte[] cells) {
		System.arraycopy(cells, 0, this.attr, 0, Math.min(cells.length, this.cols * this.rows));
	}

	/** Changes one cell; layer -1 is the attribute layer. */
	public void setCell(int layer, int tx, int ty, int value) {
		if (tx < 0 || ty < 0 || tx >= this.cols || ty >= this.rows) {
			return;
		}
		if (layer < 0) {
			this.attr[ty * this.cols + tx] = (byte) value;
		} else {
			this.layers[layer][ty * this.cols + tx] = (byte) value;
		}
	}

	public int getCell(int layer, int tx, int ty) {
		if (tx < 0 || ty < 0 || tx >= this.cols || ty >= this.rows) {
			return 0;
		}
		return this.layers[layer][ty * this.cols + tx] & 0xFF;
	}

	/** The attribute of a tile; outside the map every tile is a wall (1). */
	public int getAttr(int tx, int ty) {
		if (this.attr == null || tx < 0 || ty < 0 || tx >= this.cols || ty >= this.rows) {
			return 1;
		}
		return this.attr[ty * this.cols + tx] & 0xFF;
	}

	/** True when the pixel px,py lies on a wall tile or outside the map. */
	public boolean isBlockedPx(int px, int py) {
		if (px < 0 || py < 0) {
			return true;
		}
		return getAttr(px / this.tileWidth, py / this.tileHeight) == 1;
	}

	/** True when any tile under the px rectangle [left,right) x [top,bottom) is a wall. */
	public boolean isBlockedRect(int left, int top, int right, int bottom) {
		if (left < 0 || top < 0) {
			return true;
		}
		int tx1 = (right - 1) / this.tileWidth;
		int ty1 = (bottom - 1) / this.tileHeight;
		for (int ty = top / this.tileHeight; ty <= ty1; ty++) {
			for (int tx = left / this.tileWidth; tx <= tx1; tx++) {
				if (getAttr(tx, ty) == 1) {
					return true;
				}
			}
		}
		return false;
	}

	public int getCols() {
		return this.cols;
	}

	public int getRows() {
		return this.rows;
	}

	public int getLayerCount() {
		return this.layers.length;
	}

	/** Map width in px. */
	public int getWidth() {
		return this.cols * this.tileWidth;
	}

	/** Map height in px. */
	public int getHeight() {
		return this.rows * this.tileHeight;
	}

	/** The map width in px; the block formula divides it by the block width. */
	public int getBlockWidth() {
		return getWidth();
	}

	/** Top-left of the view in map px. */
	public void setOrigin(int px, int py) {
		this.originX = px;
		this.originY = py;
	}

	public int getOriginX() {
		return this.originX;
	}

	public int getOriginY() {
		return this.originY;
	}

	/**
	 * Draws every tile layer that the view shows, shifted by the origin. layer is added to the
	 * origin as a px offset, as the actors do with it (0 on the map).
	 */
	public void draw(Graphics g, int layer) {
		if (this.tiles == null || this.cols == 0) {
			return;
		}
		int ox = this.originX + layer;
		int oy = this.originY + layer;
		int tw = this.tileWidth;
		int th = this.tileHeight;
		int c0 = Math.max(0, ox / tw);
		int r0 = Math.max(0, oy / th);
		int c1 = Math.min(this.cols - 1, (ox + this.viewWidth - 1) / tw);
		int r1 = Math.min(this.rows - 1, (oy + this.viewHeight - 1) / th);
		for (int l = 0; l < this.layers.length; l++) {
			byte[] cells = this.layers[l];
			for (int r = r0; r <= r1; r++) {
				for (int c = c0; c <= c1; c++) {
					int t = cells[r * this.cols + c] & 0xFF;
					if (t == 0 || t > this.tileCount) {
						continue;
					}
					t--;
					g.drawRegion(this.tiles, (t % this.tilesPerRow) * tw, (t / this.tilesPerRow) * th, tw, th, 0,
							c * tw - ox, r * th - oy, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
}
