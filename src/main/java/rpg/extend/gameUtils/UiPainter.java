/*
 * Static drawing helpers paint the game's menus, status cards, gauges, numbers and slider onto a
 * MIDP Graphics, using sprite sets loaded while the class initialises, frame-id tables and a set
 * of shared colour fields. Composite painters such as drawAttributePanel, drawHeroCard and
 * drawProgressBar are built from smaller ones. Boxes come from drawFilledBox and drawBorderBox,
 * and gauges run drawGaugeBar, then drawSignedNumber, then drawNumberWithUnit. Mutable state is
 * shared across calls: scrollOffset is advanced by drawScrollingText and zeroed by resetScroll,
 * markerX and markerY are written by drawPointGrid, and animCache is filled lazily. Several
 * methods reset the clip to the full screen, so any clip a caller set is lost after them.
 */
package rpg.extend.gameUtils;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import module.ekernel.sptset.midp2image.SpriteSet;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.AnimationPlayer;
import rpg.extend.game.BattleHudPanel;
import rpg.extend.game.MapScene;
import rpg.extend.game.PlayerState;
import rpg.extend.game.Role;

/**
 * Apart from a constructor and one instance field, every member is static, so the painters carry
 * no per-instance drawing state.
 */
public class UiPainter {
	/**
	 * iconFont supplies most frames drawn here, including the digit glyphs from frame 77 on that
	 * drawNumberIcon and drawSignedNumber use, and the frame 17 selection marker.
	 */
	public static final SpriteSet iconFont = SpriteSet
			.load(114); 
	public static final SpriteSet frameFont = SpriteSet.load(129);
	public static final SpriteSet smallFont = SpriteSet.load(88);
	public static final SpriteSet numberFont = SpriteSet.load(119);
	public static final SpriteSet tabFont = SpriteSet
			.load(122);
	public static final SpriteSet markerFont = SpriteSet.load(117);
	public static final SpriteSet arrowFont = SpriteSet.load(120);
	public static final SpriteSet bulletFont = SpriteSet.load(116);
	/**
	 * leftIconIds and rightIconIds are parallel: drawIconRow draws the left entry for the selected
	 * slot and the right entry for every other slot.
	 */
	public static final int[] leftIconIds = new int[] { 58, 61, 56, 57, 59, 60 }; 
	public static final int[] rightIconIds = new int[] { 74, 76, 75, 71, 72,
			73 }; 
	/**
	 * inactiveTabIds and activeTabIds are parallel four-entry tables used by drawTabStrip.
	 */
	private static final int[] inactiveTabIds = new int[] { 70, 66, 141, 68 };
	private static final int[] activeTabIds = new int[] { 62, 63, 140, 65 };

	/**
	 * selectedTabIds and unselectedTabIds are parallel two-entry tables, so drawActiveTabs always
	 * draws two tabs.
	 */
	private static final int[] selectedTabIds = new int[] { 121, 64 };
	private static final int[] unselectedTabIds = new int[] { 122, 69 };
	/**
	 * drawStatRows reads all four entries, while drawBarPairs reads only entries 2 and 3.
	 */
	private static final int[] statIconIds = new int[] { 41, 44, 46, 45 };
	/**
	 * These colour fields are public and mutable and are read on every call, so changing one
	 * restyles every box, text and scroll track that uses it.
	 */
	public static int borderDarkColor = 0xB93B15;
	public static int shadowColor = 0xFEBD76;
	public static int highlightColor = 0xFFF0B7;
	public static int frameColor = 0xF9DF70;
	public static int dividerColor = 0x19A0B4;
	public static int unselectedColor = 0x747474;
	public static int selectedColor = 0xCC471A;
	public static int activeColor = 0xAFCC10;
	public static int panelColor = 0xFFECA3;
	public static int textColor = 0x763F16;
	/**
	 * markerX and markerY hold the selected point of the last drawPointGrid call, offset 10 pixels
	 * right and down. If no point was selected, they keep the older values.
	 */
	public static int  markerX;
	public static int markerY;
	/**
	 * Slots are indexed by character id or category, so only ids 0 to 2 fit. An AnimationPlayer is
	 * created on the first draw of an id and reused afterwards.
	 */
	static AnimationPlayer[] animCache = new AnimationPlayer[3];
	/**
	 * Pixels drawScrollingText has moved its text left. It is shared by every caller of that
	 * method until resetScroll zeroes it.
	 */
	public static int scrollOffset = 0;

	public static final int[] rowIconIds = new int[] { 0x20, 0x1e, 0x19, 0x1d, 0x1f };
	public static final int[][] pairIconIds = new int[][] { { 0x42, 0x43 }, { 0x40, 0x41 }, { 0x3a, 0x3b }, { 0x3e, 0x3f }, { 0x3c, 0x3d } };
	/**
	 * Four colour ramps, one per gauge kind: row 0 is used by drawStatPanel, row 1 by
	 * drawAltStatPanel and the MP gauges, and rows 2 and 3 by the last two attribute-panel gauges.
	 * Each row has six entries because drawGaugeBar indexes topBarColors in step with the ramp.
	 */
	public static int[][] tintColors = new int[][] {
			{ 0xCB2400, 0xFFAB9F, 0xFF5136, 0xD11A00, 0xB90E14, 0xCB2400 },
			{ 0x0C93CD, 0x33CFFF, 0x0DB4FF, 0x0C93CD, 0x0E4895, 0x0C93CD },
			{ 0x49A300, 0x59C600, 0x49A300, 0x337200, 0x245000, 0x49A300 },
			{ 0xD9A422, 0xFDF928, 0xAD7200, 0xAD7200, 0x6E502A, 0xD9A422 } };
	private static int pulseStep = 1;
	private static int pulseLimit = 10;

	static int[] slotIconIds = { 109, 111, 110 };

	static int[] toggleIconIds = { 106, 107, 108 };
	/**
	 * Two parallel rows: for each column, drawProgressBar draws the row 1 frame above the row 0
	 * frame.
	 */
	private static int[][] equipIconIds = { { 53, 52, 51, 55, 54 },
			{ 0x1b, 28, 0x1d, 0x1f, 0x1e } };
	/**
	 * Colours for the unfilled part of each gauge row, indexed by row number. This caps any ramp
	 * passed to drawGaugeBar at six entries.
	 */
	public static int[] topBarColors = { 0xB5B7BF, 0xB5B7BF, 0x939D9E,
			0x939D9E, 0x666A73, 0x666A73 };

	/**
	 * Colours for the filled part of drawSplitBar's three rows.
	 */
	public static int[] bottomBarColors = { 0xF8594F, 0xF8594F, 0xCE2C22,
			0xCE2C22, 0xA41711, 0xA41711 };
	private static int frameCount = 0;
	/**
	 * The slider fields are set once by initResources and then read by drawSlider and
	 * drawSliderTrack.
	 */
	private static SpriteSet sliderFont;

	private static int barWidth;

	private static int barStep;
	private static int barX;

	private static int barY;

	private static AnimationPlayer sliderKnob;
	static {
		initResources();
	}
	private int pageCount = 3;
	public UiPainter() {
		initFields();
	}
	private void initFields() {
	}
	/**
	 * The clip is narrowed to the box so the two corner frames, anchored BOTTOM|RIGHT, are cut at
	 * its edges. Frame 1 sits directly left of frame 0, and the clip then goes back to the full
	 * screen.
	 */
	public static final void drawCornerIcons(Graphics g, int x, int y, int w,
			int h) {
		g.setClip(x, y, w, h);
		iconFont.drawFrame(g, x + w - 1, y + h - 1, 0, 32 | 8);
		iconFont.drawFrame(g, (x + w - iconFont.frameWidth(0)), y + h - 1, 1, 32 | 8);
		g
				.setClip(0, 0, rpg.basic.info.ScreenInfo.screenWidth,
						rpg.basic.info.ScreenInfo.screenHeight);
	}
	/**
	 * The selected tab draws background frame 9 and its glyph one pixel lower, while other tabs
	 * draw frame 10 with the glyph one pixel higher. Tabs step by frame 9's width plus 2. isLeft
	 * and active are not read.
	 */
	public static final void drawActiveTabs(Graphics g, int x, int y,
			int selectedIndex, boolean isLeft, boolean active) {
		int offset = iconFont.frameWidth(9);
		for (int i = 0; i < selectedTabIds.length; ++i) {
			if (i == selectedIndex) {
				iconFont.drawFrame(g, x, y + 1, 9, 32 | 4);
				iconFont.drawFrame(g, x + 5, y + 1, selectedTabIds[i], 32 | 4);
			} else {
				iconFont.drawFrame(g, x, y, 10, 32 | 4);
				iconFont.drawFrame(g, x + 5, y - 1, unselectedTabIds[i], 32 | 4);
			}
			x += offset + 2;
		}
	}
	/**
	 * A tab is drawn highlighted only when its index equals selectedIndex and isLeft is true. With
	 * isLeft false, all four tabs draw inactive.
	 */
	public static final void drawTabStrip(Graphics g, int x, int y,
			int selectedIndex, boolean isLeft, boolean active) {
		int offset = iconFont.frameWidth(9);
		for (int i = 0; i < inactiveTabIds.length; ++i) {
			if (i == selectedIndex && isLeft) {
				iconFont.drawFrame(g, x, y + 1, 9, 32 | 4);
				iconFont.drawFrame(g, x + 5, y + 1, activeTabIds[i], 32 | 4);
			} else {
				iconFont.drawFrame(g, x, y, 10, 32 | 4);
				iconFont.drawFrame(g, x + 5, y - 1, inactiveTabIds[i], 32 | 4);
			}
			x += offset + 2;
		}
	}
	/**
	 * The row is raised 2 pixels and drawn with leftIconIds for the selected slot and rightIconIds
	 * for the rest.
	 */
	public static void drawIconRow(Graphics g, int x, int y, int selectedIndex,
			boolean isLeft) {
		drawSelectableIcons(g, x, (y - 2), selectedIndex, isLeft,
				leftIconIds, rightIconIds);
	}
	/**
	 * The loop count is fixed at leftIconIds.length (six), so both arrays passed in need at least
	 * six entries. An out-of-range selectedIndex highlights nothing. Slots step by the first
	 * selected icon's width plus 2, and the selected icon is drawn 1 pixel left and 2 lower.
	 */
	public static void drawSelectableIcons(Graphics g, int x, int y,
			int selectedIndex, boolean isLeft, int[] selectedIcons,
			int[] options) {
		int offset = iconFont.frameWidth(selectedIcons[0]);

		for (int i = 0; i < leftIconIds.length; ++i) {

			if (i == selectedIndex)

				iconFont.drawFrame(g, ((x - 1)), (y + 2),
						selectedIcons[i], 32 | 4);

			else

				iconFont.drawFrame(g, x, y, options[i], Graphics.BOTTOM | Graphics.LEFT);

			x += offset + 2;
		}

	}
	/**
	 * Four rows, each totalHeight / 4 high: with totalHeight 80, rows start at startY, +20, +40
	 * and +60. Each row draws its stat icon TOP|LEFT and its value pair at startX + valueOffsetX,
	 * so both arrays need four entries.
	 */
	public static void drawStatRows(Graphics g, int startX, int startY,
			int valueOffsetX, int totalHeight, int[] rawValues,
			int[] computedValues) {
		int rowHeight = totalHeight / 4; // 4 rows
		int valueStartX = startX + iconFont.frameWidth(41) + 2;
		for (int row = 0; row < 4; row++) {
			iconFont.drawFrame(g, startX, startY, statIconIds[row],
					16 | 4);
			drawDeltaValue(g, (startX + valueOffsetX), startY,
					rawValues[row], computedValues[row]);
			startY += rowHeight;
		}
	}

	/**
	 * Four gauge rows start after icon 41's width plus 2, and each gauge sits 2 pixels below its
	 * row top. The rows show HP against stats[0], MP against stats[1], experience against
	 * stats[4], and the shared PlayerState experience against the next-level target. Every maximum
	 * must be non-zero because drawGaugeBar divides by it.
	 */
	public static void drawAttributePanel(Graphics g, int startX, int startY,
			int rowWidth, int totalHeight, Role character) {
		int rowHeight = totalHeight/4; 
		int textStartX = startX + iconFont.frameWidth(41) + 2;
		int gaugeWidth = rowWidth - iconFont.frameWidth(41) - 2;

		int[] stats = character.getStats();
		
		iconFont.drawFrame(g, startX, startY, 41, 16 | 4);
		drawStatPanel(g, textStartX, startY + 2, gaugeWidth, character.getHp(),
				stats[0]);
		startY += rowHeight;

		iconFont.drawFrame(g, startX, startY, 44, 16 | 4);
		drawGaugeBar(g, textStartX, startY + 2, gaugeWidth, character.getMp(),
			 stats[1], tintColors[1], true);
		startY += rowHeight;

		iconFont.drawFrame(g, startX, startY, 43, 16 | 4);
		drawGaugeBar(g, textStartX, (startY + 2), gaugeWidth, character.getExp(),
		 stats[4], tintColors[2], true);
		startY += rowHeight;

		iconFont.drawFrame(g, startX, startY, 42, 16 | 4);
		drawGaugeBar(g, textStartX, (startY + 2), gaugeWidth,
			 PlayerState.getInstance().exp, PlayerState.getInstance().getNextLevelExp(), tintColors[3],
				true);
	}
	/**
	 * The fill comes first, then a black outline, then a white outline inset by one pixel.
	 */
	public static void drawRoundPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(panelColor);
		g.fillRoundRect(x, y, w, h, 10, 10);
		g.setColor(0);
		g.drawRoundRect(x, y, w, h, 10, 10);
		g.setColor(0xffffff);
		g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 10, 10);
	}
	/**
	 * charId indexes animCache, so it must be 0 to 2. After the name is centred at the top, y
	 * moves down one text line, and the backdrop, animation and level text are placed from that
	 * shifted y. When flag is false, a 62 by 63 tinted backdrop is centred behind the animation.
	 */
	public static void drawCharacterCard(Graphics g, int charId, int x, int y,
			int w, int h, String name, String levelText, boolean flag) {
		g.setColor(0);
		g.drawString(name, x + w / 2, y + 5, 16 | 1);
		y += BasicUtil.fontHeight + 2;
		if (animCache[charId] == null)
			animCache[charId] = new AnimationPlayer(0, Animation
					.load(charId));
		if (!flag) {
			g.setColor(0xFF968E);
			g.fillRect(x + w / 2 - 31, y, 62, 63);
		}

		animCache[charId].draw(g, x + w / 2, y + h
				- BasicUtil.fontHeight - 5);

		iconFont.drawFrame(g, x, y + w / 2, -2147483636, 4 | 32);
		iconFont.drawFrame(g, x + w, y + w / 2, 12, 4 | 32);
		g.setColor(0);
		g.drawString(levelText, (x + w / 2), y + h - 3, 32 | 1);
	}
	/**
	 * A border box with a frame hung over each top corner, 2 pixels above the box. The right one
	 * is right-aligned 2 pixels outside the box.
	 */
	public static void drawFramedPanel(Graphics g, int x, int y, int w, int h) {
		drawBorderBox(g, x, y, w, h);
		iconFont.drawFrame(g, (x + iconFont.frameWidth(7) - 2), y - 2, -2147483641, 16 | 4);
		iconFont.drawFrame(g, x + w + 2, y - 2, 7, 16 | 8);
	}
	/**
	 * Each of the four rows pairs a read-only button, showing an icon and ":" plus stats[2], [3],
	 * [5] or [6], with a button for values[row] that is highlighted when selectedIndex equals the
	 * row. With totalWidth 200, colWidth is 98 and the right column starts at x + 102, which
	 * leaves a 4-pixel gap. Buttons are always 24 high, whatever the row height.
	 */
	public static void drawInfoGrid(Graphics g, int x, int y, int totalWidth,
			int totalHeight, int selectedIndex, String[] values, Role character) {
		int rowHeight = totalHeight / 4;
		int colWidth = (totalWidth / 2) -2;
		// left

		drawLabeledButton(g, x, y, colWidth, 24, false,
				49, new StringBuffer().append(":")
						.append(character.getStats()[2]).toString());
		drawLabeledButton(g, x + (totalWidth - colWidth), y, colWidth,
				24, (selectedIndex == 0), 39, values[0]);
		y += rowHeight;
		drawLabeledButton(g, x, y, colWidth, 24, false,
				48, new StringBuffer().append(":")
						.append(character.getStats()[3]).toString());
		drawLabeledButton(g, x + (totalWidth - colWidth), y, colWidth,
				24, (selectedIndex == 1), 117, values[1]);
		y += rowHeight;
		drawLabeledButton(g, x, y, colWidth, 24, false,
				47, new StringBuffer().append(":")
						.append(character.getStats()[5]).toString());
		drawLabeledButton(g, x + (totalWidth - colWidth), y, colWidth,
				24, (selectedIndex == 2), 38, values[2]);
		y += rowHeight;
		drawLabeledButton(g, x, y, colWidth, 24, false,
				50, new StringBuffer().append(":")
						.append(character.getStats()[6]).toString());
		drawLabeledButton(g, x + totalWidth - colWidth, y,
				colWidth, 24, (selectedIndex == 3), 116, values[3]);
	}
	/**
	 * An iconId of -1 skips the icon, and the label always starts 25 pixels in. When selected,
	 * marker frame 17 is anchored BOTTOM|RIGHT at the button's right edge, 9 pixels below its
	 * bottom.
	 */
	public static void drawLabeledButton(Graphics g, int x, int y, int w,
			int h, boolean isSelected, int iconId, String label) {
		drawButton(g, x, y, w, h, isSelected);
		if (iconId != -1)
			iconFont.drawFrame(g, x + 2, y + h / 2, iconId, 4 | 2);
		g.setColor(0);
		g.drawString(label, (x + 25), y + 2, 4 | 16);
		if (isSelected)
			drawIconAt(g, (x + w), y + h + 9, 32 | 8);
	}
	public static void drawButton(Graphics g, int x, int y, int w, int h,
			boolean isActive) {
		if (isActive)
			drawFilledBox(g, x, y, w, h, activeColor);
		else
			drawFilledBox(g, x, y, w, h, panelColor);
	}
	/**
	 * The box is drawn as a fill, a black outline and a white outline inset by one pixel. Four
	 * frames are then placed at the corners, positioned by frame 16's width. The two lower ones
	 * sit at y + h + 1, one row below the outline.
	 */
	public static void drawFilledBox(Graphics g, int x, int y, int w, int h,
			int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
		g.setColor(0);
		g.drawRect(x, y, w, h);
		g.setColor(0xffffff);
		g.drawRect(x + 1, y + 1, (w) - 2, (h) - 2);
		int iconWidth = iconFont.frameWidth(16);
		// tl
		iconFont.drawFrameDirect(g, x + iconWidth, y, -2147483632, 0);
		// tr
		iconFont.drawFrame(g, (x + w), y, 16, 8 | 16);
		// br
		iconFont.drawFrameDirect(g, x + (w - iconWidth), y + h + 1,
				1073741840, 0);
		// bl
		iconFont.drawFrameDirect(g, x + iconWidth, (y + h + 1),
				-1073741808, 0);
	}
	/**
	 * The shadow fill goes first so the outlines land on top of it. With w 20, the outer outline
	 * spans 0 to 20, the highlight 1 to 19, the inner dark outline 2 to 18, and the fill 3 to 17,
	 * so the fill stays inside the inner outline.
	 */
	public static void drawBorderBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(shadowColor);
		g.fillRect(x + 3, y + 3, w - 5, h - 5);
		g.setColor(borderDarkColor);
		g.drawRect(x, y, w, h);
		g.drawRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(highlightColor);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
	}
	/**
	 * drawCornerIcons resets the clip to the full screen, so a caller's clip does not survive this
	 * call.
	 */
	public static void drawSelectedBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(highlightColor);
		g.fillRect(x, y, w, h);
		g.setColor(borderDarkColor);
		g.drawRect(x, y, w, h);
		g.setColor(0);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
		drawCornerIcons(g, x, y, w, h);
	}
	/**
	 * Besides the outline, two extra lines are drawn, one just left of the box and one just below
	 * it, both in the same brown.
	 */
	public static void drawWhiteBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xffffff);
		g.fillRect(x, y, w, h);
		g.setColor(0x9B5C28);
		g.drawRect(x, y, w, h);
		g.drawLine(x - 1, y + 1, x - 1, y + h);
		g.drawLine(x + 1, y + h + 1, x + w - 1,
				y + h + 1);
	}
	/**
	 * Only the HP and MP rows of a four-row layout are drawn, using rows h / 4 high. cycleCounter
	 * is not read.
	 */
	public static void drawEquipPanel(Graphics g, int x, int y, int w, int h,
			Role character, int cycleCounter) {
		int rowHeight = h / 4;
		int textStartX = x + iconFont.frameWidth(41) + 2;
		int gaugeWidth = w -iconFont.frameWidth(41) -2;
		// row1
		int []stat = character.getStats();

		iconFont.drawFrame(g, x, y, 41, 16 | 4);
		drawStatPanel(g, textStartX, y + 2, gaugeWidth, character.getHp(),stat[0]);
		y += rowHeight;
		// row2
		iconFont.drawFrame(g, x, y, 44, 16 | 4);
		drawGaugeBar(g, textStartX, y + 2, gaugeWidth, character.getMp(), stat[1], tintColors[1], true);
	
	}

	/**
	 * Frame 0 is drawn at (x, y) first as the grid background. Each point then gets frame 3 when
	 * flag is set and it is selected, which also records markerX and markerY. Otherwise it gets
	 * frame 1 if its value is 0 and frame 2 if not. markerHeight and valueHeight stay 0, so they
	 * shift nothing. values must be at least as long as both points and valueOffsets.
	 */
	public static void drawPointGrid(Graphics g, int x, int y, int[][] points,
			int[][] valueOffsets, int[] values, int selectedIndex, boolean flag) {
		int markerHeight = 0;
		int valueHeight = 0;
		bulletFont.drawFrame(g, (x), (y), 0, 16 | 4);
		for (int i = 0; i < points.length; ++i) {
			if (values[i] == 0) {
				if (flag && selectedIndex == i) {
					bulletFont.drawFrame(g, points[i][0] + markerHeight, points[i][1] - valueHeight, 3,
							16 | 4);
					markerX = points[i][0] + 10 + markerHeight;
					markerY = points[i][1] + 10 - valueHeight;
				}

				else

					bulletFont.drawFrame(g, points[i][0] + markerHeight, points[i][1] - valueHeight, 1,
							16 | 4);
			} else {
				if (flag && selectedIndex == i) {
					bulletFont.drawFrame(g, points[i][0] + markerHeight, points[i][1] - valueHeight, 3,
							16 | 4);
					markerX = points[i][0] + 10 + markerHeight;
					markerY = points[i][1] + 10 - valueHeight;
				} else
					bulletFont.drawFrame(g, points[i][0] + markerHeight, points[i][1] - valueHeight, 2,
							16 | 4);
			}
			if (values[i] == 0) {
				if (flag && selectedIndex == i) {
					bulletFont.drawFrame(g, points[i][0] + markerHeight, points[i][1] - valueHeight, 3,
							16 | 4);
					markerX = points[i][0] + 10 + markerHeight;
					markerY = points[i][1] + 10 - valueHeight;
				} else
					bulletFont.drawFrame(g, points[i][0] + markerHeight, points[i][1] - valueHeight, 1,
							16 | 4);
			}
			else {
				if (flag && selectedIndex == i) {
					bulletFont.drawFrame(g, points[i][0] + markerHeight, points[i][1] - valueHeight, 3,
							16 | 4);
					markerX = points[i][0] + 10 + markerHeight;
					markerY = points[i][1] + 10 - valueHeight;
				} else
					bulletFont.drawFrame(g, points[i][0] + markerHeight, points[i][1] - valueHeight, 2,
							16 | 4);
			}
		}

		// Each value is printed at its own offset pair, in red with white as the second colour.
		for (int i = 0; i < valueOffsets.length; ++i)

			BasicUtil.drawText(g, Integer.toString(values[i]), valueOffsets[i][0] + markerHeight,
						valueOffsets[i][1] - valueHeight, 20, 0xff0000,
						0xffffff);

		if (flag)
			drawIconAt(g, markerX, markerY, 16 | 4);
	}
	/**
	 * Bonus points follow the title, and the honour and gold pair is right-aligned 4 pixels inside
	 * the box. drawTitledBox leaves the colour set to highlightColor, and the final label is drawn
	 * in that colour.
	 */
	public static void drawHeroHeader(Graphics g, int x, int y, int w, int h,
			Role role) {
		drawTitledBox(g, x, y, w, h, "\u4fee\u4e3a");
		drawNumberIcon(g, (x + BasicUtil.charWidth * 2 + 42), (y + 8),
				role.getBonusPoints());
		drawSignedNumber(g, (x + w - 4), y + 8, role.getHonor(),
				role.getGold());
		g.drawString("\u4e39\u7530", x + w - 95, y + 2, 8 | 16);
	}
	/**
	 * The box is always drawn in the active colour, and the Graphics colour is left at
	 * highlightColor on return.
	 */
	public static void drawTitledBox(Graphics g, int x, int y, int w, int h,
			String title) {
		drawButton(g, x, y, w, h, true);
		g.setColor(highlightColor);
		g.drawString(title, x + 10, y + 2, 4 | 16);
	}
	/**
	 * The first two rows are skipped, so with totalHeight 80 the two drawn rows start at y + 40
	 * and y + 60. They pair currentValues[2] and [3] with maxValues[0] and [1].
	 */
	public static void drawBarPairs(Graphics g, int x, int y, int valueOffsetX,
			int totalHeight, int[] currentValues, int[] maxValues) {
		int rowHeight = totalHeight / 4;
		y += rowHeight * 2;
		for (int i = 0; i < 2; i++) {
			iconFont.drawFrame(g, x, y, statIconIds[i + 2],
					16 | 4);
			drawDeltaValue(g, (x + valueOffsetX), y, currentValues[i + 2],
					maxValues[i]);
			y += rowHeight;
		}
	}
	/**
	 * The clip is reset first so that a clip left by earlier drawing cannot cut the box.
	 */
	public static void drawClippedBorderBox(Graphics g, int x, int y, int w,
			int h) {
		g.setClip(0, 0, rpg.basic.info.ScreenInfo.screenWidth,
				rpg.basic.info.ScreenInfo.screenHeight);
		drawBorderBox(g, x, y, w, h);
	}
	/**
	 * The clip is reset, then an unselected scroll track is drawn.
	 */
	public static void drawClippedBox(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, rpg.basic.info.ScreenInfo.screenWidth,
				rpg.basic.info.ScreenInfo.screenHeight);
		drawScrollTrack(g, x, y, w, h, false);
	}
	/**
	 * When selected, a gold backdrop covers the whole card under a 53-wide box in selectedColor;
	 * otherwise only that box is drawn, in unselectedColor. getCategory() indexes animCache, so it
	 * must be 0 to 2. The two gauges sit at fixed offsets: icons at x + 70, gauges 88 wide at x +
	 * 110, with the second row 20 pixels lower.
	 */
	public static void drawHeroCard(Graphics g, int x, int y, int w, int h,
			Role character, boolean isSelected) {
		if (isSelected) {
			g.setColor(0xDBC26E);
			g.fillRect(x, y, w, h);
			drawFilledBox(g, x + 4, y, 53, h, selectedColor);
		} else
			drawFilledBox(g, x + 4, y, 53, h, unselectedColor);

		int cid = character.getCategory();
		if (animCache[cid] == null)
			animCache[cid] = new AnimationPlayer(0, Animation
					.load(cid));
		animCache[cid].draw(g, x + 30, y + h - 15);
		g.setColor(0x300072);
		g.drawString(new StringBuffer().append(character.getName())
				.append(character.getLevel()).append("\u7ea7").toString(),
				x + 100, y + 2, 16 | 4);
		// row 1
		int offsetY = y + (BasicUtil.fontHeight + 8);
		iconFont.drawFrame(g, x + 70, offsetY, 41, 16 | 4);
		drawStatPanel(g, (x + 110), (offsetY + 2),
				88, character.getHp(),
				character.getStats()[0]);
		// row 2
		offsetY += 20;
		iconFont.drawFrame(g, x + 70, offsetY, 44, 16 | 4);
		drawGaugeBar(g, (x + 110), (offsetY + 2),
				88, character.getMp(),
				character.getStats()[1], tintColors[1], true);
	}

	public static void drawArchiveSlot(Graphics g, int x, int y, int w, int h,
			int leaderLevel, String mapName, int hour, int minute, boolean isActive,
			boolean hasSave, boolean[] flags) {
		// These locals hide the static textColor and panelColor. Active slots get black text on
		// activeColor, inactive slots light text on unselectedColor.
		int textColor = 12;
		int panelColor;
		if (isActive) {
			textColor = 0;
			panelColor = activeColor;
		} else {
			textColor = 0xF8F2CE;
			panelColor = unselectedColor;
		}
		drawFilledBox(g, x, y, w, h, panelColor);
		// With no save, only the centred placeholder text, plus the marker when active, is drawn
		// before returning.
		if (!hasSave) {
			g.setColor(textColor);
			g.drawString("\u6682\u65e0\u5b58\u6863", x
					+ w / 2, y + h / 2, 32 | 1);
			if (isActive)
				drawIconAt(g, x + w / 2, y + (h), Graphics.BOTTOM | Graphics.LEFT);
			return;
		}
		g.setColor(0);
		g.drawRect(x + w - 40, y, 40, BasicUtil.fontHeight + 4);
		// location
		g.setColor(textColor);
		g.drawString(mapName, x + w - 2, y + h - 2, 8 | 32);
		// level
		g.drawString(new StringBuffer().append(leaderLevel)
				.append("\u7ea7").toString(), (x + w - 2), (y + 2), 8 | 16);
		// Minutes below 10 are zero-padded, so hour 9 and minute 5 print as "9:05".
		g.drawString(new StringBuffer().append(hour).append(minute < 10 ? ":0" : ":")
				.append(minute).toString(), (x + 4), (y + h - 4),
				4 | 32);
		// i counts only the flags drawn so far, so set flags pack leftwards with no gaps. With
		// flags {true, false, true}, frame 0 is drawn at x and frame 2 at x + frameWidth(2) + 5.
		int i = 0;
		for (int j = 0; j < flags.length; ++j) {
			if (!flags[j])
				continue;
			smallFont.drawFrameDirect(g, (x + i * smallFont.frameWidth(2) + (5 * i)), y + 4, j, 0);
			i++;
		}
		if (isActive)
			drawIconAt(g, x + w / 2, y + h, Graphics.BOTTOM | Graphics.LEFT);
	}
	/**
	 * A value pair drawn with iconFont digits from frame 77, separated by frame 87.
	 */
	public static void drawSignedNumber(Graphics g, int x, int y, int leftValue,
			int rightValue) {
		drawNumberWithUnit(g, x, y, leftValue, rightValue, 77, 87);
	}
	/**
	 * The sign of rightValue picks the layout. At 0, only leftValue is drawn, 25 pixels further
	 * left. When positive, separator frame 22 is used. When negative, frame 23 is used and the
	 * magnitude is shown: 12 and -3 draw "12", frame 23, then "3".
	 */
	public static void drawDeltaValue(Graphics g, int x, int y, int leftValue,
			int rightValue) {
		if (rightValue == 0) {
			UiPainter.drawNumberIcon(g, x - 25, y, leftValue);
		} else if (rightValue > 0) {
			UiPainter.drawNumberWithUnit(g, x, y, leftValue, rightValue, 77, 22);
		} else {
			UiPainter.drawNumberWithUnit(g, x, y, leftValue, rightValue, 77, 23);
		}
	}
	/**
	 * Both values are drawn as magnitudes, right-anchored at x and growing leftwards: right value
	 * digits first, then the separatorId separator, then the left value. Digit glyphs are taken as
	 * digitBaseId + digit, so the ten digit frames must be consecutive from digitBaseId. Example:
	 * left 35, right 120, pitch p: 0 at x, 2 at x-p, 1 at x-2p, separator at x-3p, 5 at x-4p, 3 at
	 * x-5p, which reads "35?120".
	 */
	public static void drawNumberWithUnit(Graphics g, int x, int y,
			int leftValue, int rightValue, int digitBaseId, int separatorId) {
		// Negating Integer.MIN_VALUE overflows back to itself, so that value falls into the zero
		// branch and shows a single 0 glyph.
		if (leftValue < 0)
			leftValue = -leftValue;
		if (rightValue < 0)
			rightValue = -rightValue;
		int offset = 0;
		int iconWidth = iconFont.frameWidth(digitBaseId) + 1;
		// digits are drawn right to left, starting with the right value
		if (rightValue <= 0) {
			iconFont.drawFrame(g, (x- iconWidth * offset), y, digitBaseId, Graphics.TOP | Graphics.RIGHT);
			++offset;
		}
		while (rightValue > 0) {
			int digit = rightValue % 10;
			rightValue /= 10;
			iconFont.drawFrame(g, (x- iconWidth * offset),
					y, digitBaseId + digit, Graphics.TOP | Graphics.RIGHT);
			++offset;
		}
		// separator between the two values
		iconFont.drawFrame(g, (x-iconWidth*offset), y, separatorId, Graphics.TOP | Graphics.RIGHT);
		offset++;

		// offset is not advanced here because nothing is drawn after the left value.
		if (leftValue <= 0)
			iconFont.drawFrame(g, (x- iconWidth * offset), y, digitBaseId, Graphics.TOP | Graphics.RIGHT);
		while (leftValue > 0) {
			int digit = leftValue % 10;
			leftValue /= 10;
			iconFont.drawFrame(g, (x- iconWidth * offset),
					y, digitBaseId + digit, Graphics.TOP | Graphics.RIGHT);
			++offset;
		}
	}
	/**
	 * Draws value with iconFont digit frames starting at 77.
	 */
	public static void drawNumberIcon(Graphics g, int x, int y, int value) {
		drawFontDigits(g, iconFont, x, y, value, 77);
	}
	/**
	 * Same digit layout as drawNumberIcon, but drawn from numberFont with a caller-chosen base
	 * frame.
	 */
	public static void drawDigits(Graphics g, int x, int y, int value, int digitBaseId) {
		drawFontDigits(g, numberFont, x, y, value, digitBaseId);
	}
	/**
	 * Frame 30 is placed at cx minus its own width, so its right edge meets cx.
	 */
	public static void drawTinyIcon(Graphics g, int cx, int cy) {
		numberFont.drawFrameDirect(g, (cx - numberFont
				.frameWidth(30)), cy, 30, 0);
	}
	/**
	 * Digits are drawn right-anchored from x leftwards, one glyph per digit at pitch
	 * frameWidth(digitBaseId) + 1, using frame digitBaseId + digit. Zero or any negative value
	 * draws only glyph digitBaseId.
	 * Example: 407 draws 7 at x, 0 at x-p, 4 at x-2p.
	 */
	public static void drawFontDigits(Graphics g,
			SpriteSet font, int x, int y, int value, int digitBaseId) {
		int offset = 0;
		int iconWidth = font.frameWidth(digitBaseId) + 1;
		if (value <= 0) {
			font.drawFrame(g, (x- iconWidth * offset),
					y, digitBaseId, Graphics.TOP | Graphics.RIGHT);
			++offset;
		}

		while (value > 0) {
			int digit = value % 10;
			value /= 10;
			font.drawFrame(g, (x- iconWidth * offset),
					y, digitBaseId + digit, Graphics.TOP | Graphics.RIGHT);
			++offset;
		}
	}
	/**
	 * Both this class's offset and MessageUtil's are zeroed, so the next scrolling draw of either
	 * starts from the beginning.
	 */
	public static void resetScroll() {
		scrollOffset = 0;
		MessageUtil.resetScrollOffset();
	}
	/**
	 * The text starts at midX + totalWidth / 2 - scrollOffset and moves 2 pixels left per call,
	 * visible only inside a clip from midX that is totalWidth wide and 30 high. Its width is
	 * estimated as length times charWidth. Example: midX 20, width 100, 5 characters of width 12:
	 * it wraps once 70 - offset is below -40, so the offset returns to 0 after passing 110.
	 */
	public static void drawScrollingText(Graphics g, String text, int midX,
			int y, int totalWidth) {
		g.setClip(midX, (y - 20), totalWidth, 30);
		g.setColor(0);
		if (midX + totalWidth / 2 - scrollOffset < midX
				- (text.length() * BasicUtil.charWidth))
			scrollOffset = 0;
		else {
			scrollOffset++;
			scrollOffset++;
		}
		g.drawString(text, midX + totalWidth / 2 - scrollOffset, y,
				32 | 4);
		g.setClip(0, 0, rpg.basic.info.ScreenInfo.screenWidth,
				rpg.basic.info.ScreenInfo.screenHeight);
	}
	/**
	 * Delegates to MessageUtil with the text lifted 2 pixels.
	 */
	public static void drawShiftedText(Graphics g, String text, int x, int y,
			int w) {
		MessageUtil.drawScrollText(g, text, x, y - 2, w, 0);
	}
	/**
	 * Same call as drawShiftedText; color is not read.
	 */
	public static void drawTextLine(Graphics g, String text, int x, int y,
			int w, int color) {
		MessageUtil.drawScrollText(g, text, x, y - 2, w, 0);
	}
	/**
	 * The selected item is drawn black and 2 pixels right. Only when align is TOP|RIGHT, the
	 * marker is drawn three character widths left of x at the middle of the line, using the same
	 * anchor. Other items use textColor.
	 */
	public static void drawMenuItems(Graphics g, int x, int y, String[] items,
			int spacing, int selectedIndex, int align) {
		g.setClip(0, 0, rpg.basic.info.ScreenInfo.screenWidth,
				rpg.basic.info.ScreenInfo.screenHeight);
		for (int i = 0; i < items.length; ++i) {
			if (i == selectedIndex) {
				g.setColor(0);
				g.drawString(items[i], x + 2, y + i * spacing,
						align);
				if (align == (8 | 16))
					drawIconAt(g, x
							- BasicUtil.charWidth * 3, y
							+ i * spacing + BasicUtil.fontHeight / 2, align);
			} else {
				g.setColor(textColor);
				g.drawString(items[i], x, y + i * spacing, align);
			}

		}

	}
	/**
	 * flags is read at i + offset, so a scrolled window of items can index the full flag array.
	 * With null flags, every item gets the enabled colour.
	 */
	public static void drawCheckItems(Graphics g, int x, int y, String[] items,
			int spacing, int offset, int align, boolean[] flags) {
		g.setClip(0, 0, rpg.basic.info.ScreenInfo.screenWidth,
				rpg.basic.info.ScreenInfo.screenHeight);
		for (int i = 0; i < items.length; ++i) {
			if (flags != null && !flags[i + offset])
				g.setColor(0xA89C95);
			else
				g.setColor(0x2C3E7E);
			g.drawString(items[i], x, y + i * spacing,
					align);

		}

	}
	/**
	 * One frame per id, stacked rowHeight apart and inset one pixel.
	 */
	public static void drawVerticalTicks(Graphics g, int x, int y, int rowHeight,
			int[] frameIds) {
		for (int i = 0; i < frameIds.length; ++i) {
			iconFont.drawFrameDirect(g, x + 1, (y + 1 + rowHeight * i),
					frameIds[i], 0);
		}
	}
	/**
	 * The body is inset 20 pixels on each side. list must hold four entries: list[0] over list[2]
	 * in the HP gauge and list[1] over list[3] in the MP gauge, and both maximums must be
	 * non-zero. The end frame comes from frameFont.
	 */
	public static void drawProgressBar(Graphics g, int x, int y, int w, int h,
			int[] list, int end, boolean flag) {
		g.setColor(0x2A5A);
		g.fillRect((x + 20), y, w - 40, h);
		g.setColor(0x47B6D4);
		g.fillRect((x + 20), y + 1, w - 40, 5);
		g.fillRect((x + 20), y + h - 6, w - 40, 5);
		g.setColor(0xA8E9E5);
		g.fillRect((x + 20), y + h - 5, w - 40, 2);
		g.fillRect((x + 20), y + 3, w - 40, 2);

		g.setColor(0xE5FEE9);
		g.drawRect((x + 20), y + 3, w - 40, h - 7);
		iconFont.drawFrame(g, x + iconFont.frameWidth(2), y + h, -2147483646,
				4 | 32);
		iconFont.drawFrame(g, x + iconFont.frameWidth(2), y + h, 2,
				4 | 32);
		iconFont.drawFrame(g, (x - 3), (y + h) + 3, 3,
				4 | 32);
		iconFont.drawFrame(g, x + w, (y + h) + 1, 5,
				8 | 32);

		frameFont.drawFrame(g, x + iconFont.frameWidth(2), y + h, end, Graphics.BOTTOM | Graphics.HCENTER);

		drawStatPanel(g, x + 87, y + 13, 95, list[0], list[2]);
		drawAltStatPanel(g, x + 87, y + 24, 95, list[1], list[3]);

		// Icons start at twice frame 2's width and step by each lower icon's width plus 6. For
		// index 3, the upper icon sits 1 pixel left and 5 pixels higher than in the other columns.
		int cx = x + iconFont.frameWidth(2) * 2;
		int offset = 2;
		for (int i = 0; i < equipIconIds[0].length; ++i) {
			int jump;
			// The icon whose index equals BattleHudPanel.commandCursor is lifted 10 pixels while
			// flag is set. equipIconIds rows are parallel, so both need the same length.
			if (i == BattleHudPanel.commandCursor && flag)
				jump = -10;
			else
				jump = 0;
			if (i == 3) {
				iconFont.drawFrame(g, (cx - 1), (y + jump - 11),

						equipIconIds[1][i], 4 | 32);
				iconFont.drawFrame(g, cx, (y + jump + 8), equipIconIds[0][i],
						4 | 32);

			} else {
				iconFont.drawFrame(g, cx + 5, (y + jump - 6),
						equipIconIds[1][i], 4 | 32);
				iconFont.drawFrame(g, cx, (y + jump + 8), equipIconIds[0][i],
						4 | 32);
			}
			cx += iconFont.frameWidth(equipIconIds[0][i]) + 6;

		}

	}
	/**
	 * HP-style gauge using tintColors[0].
	 */
	public static void drawStatPanel(Graphics g, int x, int y, int w,
			int leftValue, int rightValue) {
		drawGaugeBar(g, x, y, w, leftValue, rightValue, tintColors[0], true);
	}
	/**
	 * MP-style gauge using tintColors[1].
	 */
	public static void drawAltStatPanel(Graphics g, int x, int y, int w,
			int leftValue, int rightValue) {
		drawGaugeBar(g, x, y, w, leftValue, rightValue, tintColors[1], true);
	}
	/**
	 * rightValue must be non-zero, and w * leftValue must fit in an int. With w 60 and 30 of 120,
	 * split is 15. Three one-pixel rows are drawn, filled from x to x + split and empty from there
	 * to the end; h is not read.
	 */
	public static void drawSplitBar(Graphics g, int x, int y, int w, int h,
			int leftValue, int rightValue) {
		g.setClip(0, 0, rpg.basic.info.ScreenInfo.screenWidth,
				rpg.basic.info.ScreenInfo.screenHeight);
		int split = w * leftValue / rightValue;
		int cy = y;
		for (int i = 0; i < 3; ++i) {
			g.setColor(topBarColors[i]);
			g.drawLine((x + split), cy, (x + w - 1), cy);
			g.setColor(bottomBarColors[i]);
			g.drawLine(x, cy, (x + split), cy);
			cy++;
		}
	}
	/**
	 * The split is computed the same way: a 88-wide gauge at 30 of 120 gives 22. The black backing
	 * is 6 rows tall with lines above and below it, and then one line is drawn per ramp entry. The
	 * first and last rows start the fill one pixel in, which rounds the ends. The number pair is
	 * drawn right-aligned 3 pixels inside the gauge, 8 rows above the final y. isPercent is not
	 * read.
	 */
	public static void drawGaugeBar(Graphics g, int x, int y, int totalWidth,
			int leftValue, int rightValue, int[] colors, boolean isPercent) {
		int split = totalWidth * leftValue / rightValue;
		g.setColor(0);
		g.fillRect((x - 1), y, totalWidth + 3, 6);
		g.drawLine(x, (y - 1), x + totalWidth, (y - 1));
		g.drawLine(x, (y + 6), (x + totalWidth), (y + 6));
		for (int i = 0; i < colors.length; ++i) {
			if (i == 0 || i == colors.length - 1) {
				g.setColor(topBarColors[i]);
				g.drawLine((x + split), y, (x + totalWidth - 1), y);
				g.setColor(colors[i]);
				if (split == totalWidth)
					g.drawLine((x + 1), y, (x + totalWidth - 1), y);
				else
					g.drawLine((x + 1), y, (x + split + 1), y);
			} else {
				g.setColor(topBarColors[i]);
				g.drawLine((x + split), y, x + totalWidth, y);
				g.setColor(colors[i]);
				g.drawLine(x, y, (x + split), y);
			}
			y++;
		}
		drawSignedNumber(g, (x + totalWidth - 3), (y - 8),
				leftValue, rightValue);
	}
	/**
	 * The banner is moved 30 right and 2 down, given a frame at each end, and the value pair is
	 * drawn 10 pixels left of its midpoint.
	 */
	public static void drawTitleBanner(Graphics g, int x, int y, int w,
			int leftValue, int rightValue) {
		y += 2;
		x += 30;
		iconFont.drawFrameDirect(g, x, y, -2147483533, 0);
		iconFont.drawFrame(g, x + w, y, -2147483534, 16 | 8);
		drawSignedNumber(g, x + w / 2 - 10, y
				+ 2, leftValue, rightValue);
	}
	/**
	 * The bar spans three quarters of the screen starting one eighth in, so it is centred
	 * horizontally, and it sits at two thirds of the screen height. barStep is the width of slider
	 * frame 3, one segment.
	 */
	private static void initResources() {
		sliderFont = SpriteSet.load(121);
		barWidth = rpg.basic.info.ScreenInfo.screenWidth * 3 / 4;
		barStep = sliderFont.frameWidth(3);
		barX = rpg.basic.info.ScreenInfo.screenWidth / 8;
		barY = rpg.basic.info.ScreenInfo.screenHeight * 2 / 3;
		sliderKnob = new AnimationPlayer(0, Animation
				.load(121));

	}

	/**
	 * Step count and knob position both scale selection by MapScene.getLoadTarget(), which
	 * must not be zero. Example: a 240-wide screen gives barWidth 180 and barX 30; with base 10,
	 * barStep 6 and selection 5, sliderWidth is 180*5/60 = 15, so 16 frames are drawn (frame 2
	 * first, then frame 3), and the knob sits at 30 + 180*5/10 = 120.
	 */
	public static final void drawSlider(Graphics g, int selection) {
		int sliderWidth = barWidth * selection
				/ ((MapScene.getLoadTarget()) * barStep);
		drawSliderTrack(g, barX, barY - 12, barWidth, 12);
		for (int i = 0; i <= sliderWidth; ++i)
			sliderFont.drawFrame(g, (barX + barStep * i), barY,
					i == 0 ? 2 : 3, 32 | 8);
		sliderKnob.draw(g, (barX + barWidth * selection
				/ (MapScene.getLoadTarget())), barY);
	}
	/**
	 * The track body is inset 7 pixels between two end caps, with a 2-pixel yellow band along its
	 * top.
	 */
	private static final void drawSliderTrack(Graphics g, int cx, int y,
			int w, int h) {
		g.setColor(0x461238);
		g.fillRect((cx + 7), y, (w - 14), h);
		g.setColor(0xFFE300);
		g.fillRect((cx + 7), y, w - 14, 2);
		sliderFont.drawFrameDirect(g, cx, y, 0, 0);
		sliderFont.drawFrame(g, (cx + w), y, 1, Graphics.TOP | Graphics.RIGHT);
	}
	/**
	 * An id of -1 skips that corner. Icons are anchored 2 pixels in from the bottom-left and
	 * bottom-right screen corners.
	 */
	public static void drawBottomIcons(Graphics g, int leftIcon, int rightIcon) {
		if (leftIcon != -1)
			iconFont.drawFrame(g, 2, rpg.basic.info.ScreenInfo.screenHeight - 2,
					leftIcon, 4 | 32);
		if (rightIcon != -1)
			iconFont.drawFrame(g,
					rpg.basic.info.ScreenInfo.screenWidth - 2,
					rpg.basic.info.ScreenInfo.screenHeight - 2, rightIcon, 8 | 32);
	}
	/**
	 * Draws the shared selection marker, frame 17, with the caller's anchor.
	 */
	public static final void drawIconAt(Graphics g, int x, int y, int flag) {
		iconFont.drawFrame(g, x, y, 17, flag);
	}
	/**
	 * type selects a tabFont frame centred near the screen bottom: 0→0, 1→1, 3→4, 4→5, 5→2, 6→3.
	 * Type 2 draws text instead, and any other type draws nothing. isFlat and padFlag are not
	 * read.
	 */
	public static final void drawMenuButton(Graphics g, int type, boolean isFlat,
			boolean padFlag) {
		int cx = rpg.basic.info.ScreenInfo.screenWidth / 2;
		int cy = rpg.basic.info.ScreenInfo.screenHeight - 6;

		switch (type) {

		case 0:

			tabFont.drawFrame(g, cx, cy, 0, 1 | 32);

			break;

		case 1:

			tabFont.drawFrame(g, cx, cy, 1, 1 | 32);

			break;
		case 2:

			BasicUtil.drawText(g, "\u66f4\u591a\u6e38\u620f", cx, cy - 5,
					1 | 32, selectedColor, 0xffffff);

			break;

		case 3:

			tabFont.drawFrame(g, cx, cy, 4, 1 | 32);

			break;

		case 4:

			tabFont.drawFrame(g, cx, cy, 5, 1 | 32);

			break;

		case 5:

			tabFont.drawFrame(g, cx, cy, 2, 1 | 32);

			break;

		case 6:

			tabFont.drawFrame(g, cx, cy, 3, 1 | 32);

			break;
		default:

			break;

		}

	}
	/**
	 * Always draws frame 31 bottom-centred at (cx, cy); isFlat and i are not read.
	 */
	public static void drawSymbol(Graphics g, int cx, int cy,
			boolean isFlat, int i) {
		numberFont.drawFrame(g, cx, cy, 31, 32 | 1);
	}
	/**
	 * When total is above 1, both values drop by one, so selectedIndex runs from 1 to total. With
	 * totalHeight 100, a 10-high thumb, total 5 and selectedIndex 5, the thumb sits at y + 9 + 4 *
	 * 71 / 4 = y + 80; index 1 gives y + 9. A total of 0 or less draws nothing.
	 */
	public static void drawScrollThumb(Graphics g, int x, int y, int totalHeight,
			int selectedIndex, int total) {
		if (total <= 0)
			return;
		if (total > 1) {
			selectedIndex--;
			total--;
		}

		int indicatorWidth = 8;
		g.setColor(textColor);
		g.fillRect(x, (y + 4), indicatorWidth, totalHeight - 8);
		g.setColor(highlightColor);
		g.drawLine((x + 1), y, (x + 1), y + totalHeight);
		g.drawLine(x + indicatorWidth - 2, y, x + indicatorWidth - 2,
				y + totalHeight);
		iconFont.drawFrame(g, x, y, 18, 4 | 16);
		iconFont.drawFrame(g, x, (y + totalHeight), 21, 4 | 32);
		iconFont
				.drawFrameDirect(
						g,
						x,
						y
								+ 9
								+ selectedIndex
								* (totalHeight - 19 - iconFont.frameHeight(20)) / total,
						20, 0);
	}
	/**
	 * Shadow outlines are drawn at insets 0, 2 and 3, then textColor outlines at insets 0 and 4,
	 * which overwrite the outer one. When selected, corner icons, which reset the clip, and two
	 * header frames are added.
	 */
	public static void drawScrollTrack(Graphics g, int x, int y, int w,
			int totalHeight, boolean selected) {
		g.setColor(highlightColor);
		g.fillRect(x, y, w, totalHeight);
		if (selected)
			drawCornerIcons(g, x, y, w, totalHeight);
		g.setColor(shadowColor);
		g.drawRect(x, y, w, totalHeight);
		g.drawRect(x + 2, y + 2, w - 4, totalHeight - 4);
		g.drawRect(x + 3, y + 3, w - 6, totalHeight - 6);
		g.setColor(textColor);
		g.drawRect(x, y, w, totalHeight);
		g.drawRect(x + 4, y + 4, w - 8, totalHeight - 8);
		if (selected) {
			iconFont.drawFrame(g, x + w - 3, y + 3, 6, 8 | 16);
			iconFont.drawFrame(g, (x + 27), y + 3, -2147483642, 4 | 16);
		}
	}
	/**
	 * The fill is one pixel wider than w. The textColor outline sits one pixel outside the box and
	 * the shadow outline one pixel inside it.
	 */
	public static void drawRoundedBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(highlightColor);
		g.fillRoundRect(x, y, w + 1, h + 0, 8, 8);
		g.setColor(textColor);
		g.drawRoundRect(x - 1, y - 1, w + 2, h + 2, 8, 8);
		g.setColor(shadowColor);
		g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 8, 8);
	}

}
