package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the rows of a PagedList page.
 */
public interface Drawable {
	void drawItems(Graphics g, int x, int y, int width, String[] labels, String[] values, int[] icons, int rowHeight,
			int selected);
}
