/*
 * Draws and steps one overlay at a time on a shared instance: a speech box that types out paged
 * text under a speaker tag with an optional animated face, a centered popup that closes on a timer
 * or on FIRE, pages of centered lines, and a scrolling prompt. show returns the instance, and
 * open, showPopup, showPrompt, showStats, showLines or showPages pick the mode. render runs each
 * frame and draws before it updates, so each update reads flags the draw just set. Box metrics
 * come from screen and font sizes once in the constructor, and each mode ends by calling close.
 */
package rpg.extend.gameUtils;

import javax.microedition.lcdui.Graphics;

import module.ekernel.animation.Animation;
import module.ekernel.input.KeyInput;
import rpg.basic.gameUtil.GameUtil;
import rpg.basic.gameUtil.GameUtilListener;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.GameController;

public class DialogBox extends GameUtil {
	private String[] lines;
	private Animation faceAnim;
	/**
	 * Chooses what render draws: 0 is the speech box, 1 the popup, 2 pages of lines and 4 the
	 * prompt; any other value draws nothing.
	 */
	public int mode;
	private int faceIndex;
	private String speaker;
	private int faceFlags;
	private int lineCount;
	/**
	 * Only 2 and 4 draw a face and text. Position 2 puts the name tag at the left edge and any
	 * other value puts it at the right.
	 */
	private int facePosition;
	private int lineIndex;
	private int charIndex;
	private int animFrame;
	private static DialogBox instance;
	/**
	 * drawText sets this from the drawer's result, and updateMessage reads it in the same frame to
	 * decide whether FIRE may turn the page.
	 */
	private boolean lineFinished;
	private boolean paused;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private int textX;
	private int textY;
	private int rowsPerPage;
	private int charsPerLine;
	private int nameX;
	private int nameY;
	private int nameWidth;
	private int nameHeight;
	private int popupX;
	private int popupY;
	private int popupWidth;
	private int popupHeight;
	private String popupText;
	private int popupTimer;
	private int popupStep;
	private int popupTextX;
	private int popupTextY;
	private boolean popupHold;
	private int popupCharsPerLine;
	private int popupLineCount;
	private String promptText;
	private boolean promptDone;
	private static String[] labelTexts;
	private int centerX;
	private int choiceY;
	private int choiceSpacing;
	private String[][] choicePages;
	private int[] choiceCounts;
	private int pageIndex;

	private DialogBox() {
		this.popupTimer = 0;
		this.popupHold = false;
		this.lines = new String['\u0064'];
		this.setup();
	}

	private final void setup() {
		this.initMetrics();
	}

	/**
	 * Each case draws before it updates, so lineFinished and promptDone reflect the frame just
	 * drawn. Mode 3 has no case and falls to the default.
	 */
	public final void render(final Graphics g) {
		switch (this.mode) {
		case 0: {
			this.drawMessage(g);
			this.updateMessage();
			break;
		}
		case 1: {
			this.drawPopup(g);
			this.updatePopup();
			break;
		}
		case 2: {
			this.drawPages(g);
			this.updatePages();
			break;
		}
		case 4: {
			this.drawPrompt(g);
			this.updatePrompt();
			break;
		}
		default: {
			System.out.print("");
			break;
		}
		}
	}

	/**
	 * Creates the shared instance on first use, and on every call it hands the new listener to
	 * that instance.
	 */
	public static final DialogBox show(final GameUtilListener listener) {
		if (DialogBox.instance == null) {
			DialogBox.instance = new DialogBox();
		}
		DialogBox.instance.setListener(listener);
		return DialogBox.instance;
	}

	/**
	 * The order matters: computeLayout reads speaker and facePosition, so they are set first, and
	 * splitLines uses the page size from initMetrics. A faceIndex of -1 means no face, and name
	 * must not be null because it is trimmed.
	 */
	public final void open(final int faceIndex, final String name, final String dialogText, final int flags,
			final int pos) {
		this.mode = 0;
		this.facePosition = pos;
		this.faceIndex = faceIndex;
		this.speaker = name.trim();
		this.faceFlags = flags;
		if (faceIndex != -1) {
			this.faceAnim = Animation.load(faceIndex);
		} else {
			this.faceAnim = null;
		}
		this.computeLayout();
		this.splitLines(dialogText);
		this.resetLines();
		this.refreshLayout();
		this.setPaused(false);
	}

	/**
	 * The tag is textX plus one character wider than the name. With textX 13, charWidth 12 and a
	 * three-letter name it is 13 + 12 * 4 = 61 wide. On a 240-wide screen it sits at x 2 for
	 * position 2, otherwise at 240 - 61 - 2 = 177, with its bottom on the box's top.
	 */
	public final void computeLayout() {
		this.nameWidth = this.textX + BasicUtil.charWidth * (1 + this.speaker.length());
		this.nameHeight = BasicUtil.lineHeight + 4;
		if (this.facePosition == 2) {
			this.nameX = 2;
		} else {
			this.nameX = this.boxWidth - this.nameWidth - 2;
		}
		this.nameY = this.boxY - this.nameHeight;
	}

	private final void splitLines(final String text) {
		final String formatted = MessageUtil.parseHighlights(text);
		this.lineCount = 0;
		int textLen = formatted.length();
		// One page holds charsPerLine * rowsPerPage characters, for example 17 * 2 = 34.
		final int charsPerPage = this.charsPerLine * this.rowsPerPage;
		// The do-while runs at least once, so empty text still makes one empty page and lineCount
		// is never below 1. At 34 per page, 80 characters become pieces 0–34, 34–68 and 68–80.
		int lineStart = 0;
		// cut the text into pages of rowsPerPage rows each
		do {
			final int end = Math.min(lineStart + charsPerPage, textLen);
			this.lines[this.lineCount++] = formatted.substring(lineStart, end);
			lineStart = end;
		} while (lineStart < textLen);
	}

	private final void resetLines() {
		// Starting at -1 lets advanceLine land on page 0 with the reveal count and finished flag
		// cleared.
		this.lineIndex = -1;
		this.advanceLine();
	}

	private final void advanceLine() {
		++this.lineIndex;
		this.charIndex = 0;
		this.lineFinished = false;
	}

	public final void setPaused(final boolean paused) {
		this.paused = paused;
	}

	/**
	 * True until the last page: with lineCount 3 it holds for indices 0 and 1.
	 */
	private final boolean hasNextLine() {
		return this.lineIndex < this.lineCount - 1;
	}

	/**
	 * The box holds two text rows with 12 pixels above and below plus 3, spans the full width and
	 * sits on the bottom edge. On a 240 x 320 screen with lineHeight 16 and charWidth 12,
	 * boxHeight is 59 and boxY 261, text starts at (13, 273), and a row holds (240 - 26) / 12 = 17
	 * characters.
	 */
	private final void initMetrics() {
		int padX = 13;
		int padY = 12;
		this.boxHeight = BasicUtil.lineHeight * 2 + padY * 2 + 3;
		this.boxX = 0;
		this.boxY = ScreenInfo.screenHeight - this.boxHeight;
		this.boxWidth = ScreenInfo.screenWidth;
		this.rowsPerPage = 2;
		this.textY = this.boxY + padY;
		this.textX = this.boxX + padX;
		this.charsPerLine = (this.boxWidth - padX * 2) / BasicUtil.charWidth;
	}

	private final void drawMessage(final Graphics g) {
		this.drawHeader(g);
		this.drawBox(g);
		this.drawText(g);
	}

	private final void drawBox(final Graphics g) {
		UiPainter.drawScrollTrack(g, this.boxX, this.boxY, this.boxWidth - 1, this.boxHeight - 1, true);
	}

	/**
	 * The frame count is looked up with faceFlags rather than the flags argument. With 4 frames
	 * the sequence runs 0, 1, 2, 3, 0, and the face is drawn 2 pixels below y.
	 */
	public final void drawAnimation(final Graphics g, final Animation animation, final int x, final int y,
			final int flags) {
		final int frameCount = animation.getFrameCount(this.faceFlags);
		if (this.animFrame < frameCount - 1) {
			++this.animFrame;
		} else {
			this.animFrame = 0;
		}
		animation.draw(g, x, y + 2, flags, this.animFrame, 0);
	}

	private final void drawHeader(final Graphics g) {
		g.setClip(0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
		if (this.faceIndex != -1) {
			// Only positions 4 and 2 draw a face, 67 pixels above the box. Position 2 passes an x
			// past the screen's right edge and sets the sign bit of the flags.
			switch (this.facePosition) {
			case 4: {
				this.drawAnimation(g, this.faceAnim, this.faceAnim.frameWidth + 5, this.boxY - 67, this.faceFlags);
				break;
			}
			case 2: {
				this.drawAnimation(g, this.faceAnim, ScreenInfo.screenWidth + this.faceAnim.panelWidth, this.boxY - 67,
						Integer.MIN_VALUE | this.faceFlags);
				break;
			}
			}
		}
		UiPainter.drawRoundedBox(g, this.nameX, this.nameY - 1, this.nameWidth, this.nameHeight);
		BasicUtil.drawText(g, this.speaker, this.nameX + this.nameWidth / 2, this.nameY + 2, 0x10 | 0x1, UiPainter.borderDarkColor,
				16777215);
	}

	/**
	 * The drawer gets the whole page, the reveal count and the row width, and returns whether the
	 * page is fully shown. Both cases make the same call, and other positions draw no text and
	 * leave lineFinished as it was.
	 */
	private final void drawText(final Graphics g) {
		int charXStart = this.textX;
		switch (this.facePosition) {
		case 4: {
			lineFinished = MessageUtil.drawHighlightedChars(g, charXStart, this.textY, BasicUtil.charWidth,
			BasicUtil.lineHeight, lines[this.lineIndex],
			this.charIndex, this.charsPerLine, 0, this.lineIndex);
			break;
		}
		case 2: {
			lineFinished = MessageUtil.drawHighlightedChars(g, charXStart, this.textY, BasicUtil.charWidth,
			BasicUtil.lineHeight, lines[this.lineIndex],
			this.charIndex, this.charsPerLine, 0, this.lineIndex);
			break;
		}
		}
	}

	private final void updateMessage() {
		// The reveal count grows by 2 every frame even while paused, so a 34-character page
		// appears in 17 frames. Pausing only blocks the key handling below.
		this.charIndex += 2;
		if (this.paused) {
			return;
		}
		switch (GameController.getInputMode()) {
		// FIRE reveals 10 more characters. It turns the page, or closes after the last page, only
		// if the page was already complete when drawn.
		case KeyInput.FIRE: {
			this.charIndex += 10;
			if (this.lineFinished) {
				if (this.hasNextLine()) {
					this.advanceLine();
				} else {
					this.close();
				}
			}
			GameController.resetInput();
			break;
		}
		}
	}

	/**
	 * The popup is three quarters of the screen wide with one character of margin on each side,
	 * and it gets length / perLine + 1 rows. On a 240-wide screen with charWidth 12, width is 180
	 * and a row holds 13. So 20 characters take 2 rows and exactly 26 take 3. A single row is
	 * centered: 5 characters start (13 - 5) * 12 / 2 + 12 = 60 pixels in.
	 */
	private final void layoutPopup() {
		int padY = BasicUtil.lineHeight;
		this.popupWidth = ScreenInfo.screenWidth * 3 / 4;
		this.popupCharsPerLine = (this.popupWidth - BasicUtil.charWidth * 2) / BasicUtil.charWidth;
		this.popupLineCount = this.popupText.length() / this.popupCharsPerLine + 1;
		this.popupHeight = BasicUtil.lineHeight * this.popupLineCount + padY * 2;
		this.popupX = (ScreenInfo.screenWidth - this.popupWidth) / 2;
		this.popupY = (ScreenInfo.screenHeight - this.popupHeight) / 2;
		if (this.popupLineCount == 1) {
			this.popupTextX = this.popupX
					+ (this.popupCharsPerLine - this.popupText.length()) * BasicUtil.charWidth / 2 + BasicUtil.charWidth;
		} else {
			this.popupTextX = this.popupX + BasicUtil.charWidth;
		}
		this.popupTextY = this.popupY + padY;
	}

	public final void showPopup(final String text, final int time) {
		// Starting at 2 gives one zoom frame. A time of 0 or less makes the popup wait for FIRE
		// instead of counting frames.
		this.popupStep = 2;
		this.popupTimer = time;
		if (time <= 0) {
			this.popupHold = true;
		} else {
			this.popupHold = false;
		}
		this.mode = 1;
		this.popupText = text;
		this.layoutPopup();
		this.refreshLayout();
	}

	private final void drawPopup(final Graphics g) {
		// At step 2 the box is half size and offset by a quarter, which centers it inside the full
		// box. Text appears only once the step reaches 1.
		if (this.popupStep > 1) {
			UiPainter.drawClippedBox(g, this.popupX + this.popupWidth * this.popupStep / 8,
					this.popupY + this.popupHeight * this.popupStep / 8, this.popupWidth / this.popupStep,
					this.popupHeight / this.popupStep);
			--this.popupStep;
			return;
		}
		UiPainter.drawClippedBox(g, this.popupX, this.popupY, this.popupWidth, this.popupHeight);
		MessageUtil.drawCharColumns(g, this.popupText, this.popupTextX, this.popupTextY, BasicUtil.charWidth,
				BasicUtil.lineHeight, this.popupCharsPerLine, 0);
	}

	private final void updatePopup() {
		final int key = GameController.getInputMode();
		this.refreshLayout();
		if (this.popupHold) {
			if (key == KeyInput.FIRE) {
				this.close();
			}
		} else {
			// A timed popup closes when the counter drops below 0, so a time of 3 counts 2, 1, 0,
			// -1 and closes on the fourth update. The count also runs during the zoom frame.
			--this.popupTimer;
			if (this.popupTimer < 0) {
				this.popupTimer = 0;
				this.close();
			}
		}
	}

	public void showPrompt(final String promptText) {
		this.mode = 4;
		this.promptText = promptText;
		this.promptDone = false;
	}

	private void drawPrompt(final Graphics g) {
		// drawScrollTextStep reports completion, and updatePrompt closes the box in the same frame.
		this.promptDone = MessageUtil.drawScrollTextStep(g, this.promptText, 50, 100, 100, 16777215);
	}

	private void updatePrompt() {
		if (this.promptDone) {
			this.close();
		}
	}

	static {
		// Holds four stat labels for rows 0 to 3, plus the separator at index 4 that sits between
		// a value and its bonus.
		DialogBox.labelTexts = new String[] { "\u4f53\u529b:", "\u5185\u529b:", "\u653b\u51fb:", "\u9632\u5fa1:",
				"-->" };
	}

	/**
	 * Row 0 is the title, and rows 1 to 4 read label, value, separator, bonus, so both arrays need
	 * at least four entries. It all shows as one page of five lines.
	 */
	public void showStats(final int[] attrValues, final int[] bonusValues, final String title) {
		String[] statsText = new String[5];
		statsText[0] = title;
		for (int i = 0; i < 4; ++i) {
			statsText[i + 1] = new StringBuffer().append(DialogBox.labelTexts[i]).append(attrValues[i])
					.append(DialogBox.labelTexts[4]).append(bonusValues[i]).toString();
		}
		this.showLines(statsText, 5);
	}

	public void showLines(final String[] lines, final int lineCount) {
		this.showPages(new String[][] { lines }, new int[] { lineCount });
	}

	/**
	 * The arrays are kept by reference. Rows are centered on the screen's horizontal middle, and
	 * the first row's y comes from the screen width: 240 / 3 + 20 = 100.
	 */
	public void showPages(final String[][] pages, final int[] lineCounts) {
		this.mode = 2;
		this.choiceCounts = lineCounts;
		this.centerX = ScreenInfo.screenWidth >> 1;
		this.choiceY = ScreenInfo.screenWidth / 3 + 20;
		this.choiceSpacing = BasicUtil.lineHeight;
		this.choicePages = pages;
		MessageUtil.resetBasicLayout();
		this.pageIndex = 0;
	}

	private void drawPages(final Graphics g) {
		MessageUtil.drawHeaderBar(g, this.choiceY - 5, this.choiceCounts[this.pageIndex] * BasicUtil.lineHeight + 20);
		for (int i = 0; i < this.choiceCounts[this.pageIndex]; ++i) {
			BasicUtil.drawText(g, this.choicePages[this.pageIndex][i], this.centerX,
					this.choiceY + i * this.choiceSpacing, 0x10 | 0x1, 0,
					16777215);
		}
	}

	private void updatePages() {
		// Moves to the next page only when one exists and its line count is positive, so a zero
		// count ends the display like the last page does. Input is reset every frame, pressed or
		// not.
		if (GameController.isConfirmPressed()) {
			if (this.pageIndex < this.choicePages.length - 1 && this.choiceCounts[this.pageIndex + 1] > 0) {
				++this.pageIndex;
			} else {
				this.close();
			}
		}
		GameController.resetInput();
	}
}
