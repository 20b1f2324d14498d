/*
 * Drives the game's front end as a state machine run once per frame. render hands each frame to
 * paintState, which switches on state and calls one draw method. That method both paints and polls
 * GameController's key flags, and usually clears them with resetInput before returning. Startup
 * runs from the loading view (0) to the loading text (1), the sound question (14), the logo intro
 * (15) and then the main menu (2), which leads to the save slots (31), text pages (10, 11), exit
 * prompt (32) and about screen (34). A ConfirmDialog held in dialog is painted over any state, and
 * its answer comes back through onDialogResult, which chooses the action from state and
 * cursorIndex.
 */
package rpg.extend.game;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cmcc.sinaflying.game.GameListener;
import cmcc.sinaflying.game.LoadingView;
import module.ekernel.animation.Animation;
import module.ekernel.container.AppContainer;
import module.ekernel.container.Renderable;
import module.ekernel.input.KeyEvent;
import module.ekernel.input.PointerEvent;
import module.utils.ResourceLoader;
import rpg.basic.actor.ActorState;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.gameUtils.ConfirmDialog;
import rpg.extend.gameUtils.MessageUtil;
import rpg.extend.gameUtils.UiPainter;

public class GameMainScreen implements GameHost, Renderable, GameListener   {
	/**
	 * Follows fadeTarget after each advanceFade step; getFadeValue exposes it to other code.
	 */
	private int fadeValue=0;
	private int fadeTarget;
	/**
	 * Selects the branch paintState runs each frame; onDialogResult also reads it to decide what a
	 * dialog answer means.
	 */
	private int state;
	GameController host;
	
	private static Image[] images=new Image[4];
	/**
	 * Main-menu item under the cursor, 0 to 6. onDialogResult uses it to tell which item opened
	 * the dialog, and state 31 loads a save only when it is 1.
	 */
	private int cursorIndex;
	/**
	 * When true, backing out of the exit prompt goes to the map state through host instead of the
	 * main menu; opening the prompt from menu item 6 clears it.
	 */
	public static boolean  flagReturn=false;
	int spareCounter=0;
	/**
	 * Counts frames of the portrait-only notice (state 36); it is static and only counts upward in
	 * this class.
	 */
	public static int frameCount=0;
	private boolean downPressed=false;
	private boolean upPressed=false;
	public String[]soundOptions=new String[] { "开启", "关闭"};
	private static String [] cheatItems={"怪物触发战斗","场景切换","场景中的主角控制","战斗中主角控制","剧情之修改","主角等级","主角经验","人民币",};
	/**
	 * One entered value per cheatItems row, rebuilt as all zeros each time the cheat menu opens.
	 */
	public static int[]cheatValues;
	/**
	 * Left true on leaving the cheat menu when any value is non-zero; cleared, with cheatDone set,
	 * when every value is zero.
	 */
	public static boolean cheatMenuActive;
	public static boolean cheatDone;
	private int menuSelected;
	/**
	 * 1 makes the next digit replace the selected value and 0 appends it; applyCheatDigit flips it
	 * after each digit.
	 */
	private int inputMode;
	private int itemX;
	private int itemStartY;
	private LoadingView loadingView;
	private int initStep = 0;
	/**
	 * Passed to ResourceLoader.loadText and then read by the text pages: [0] is compared with and
	 * divided by the page step [1], and [3] and [4] go on to drawPagedText.
	 */
	private static int[] textParams=new int[5];
	private int textScroll;
	private String textContent;
	int panelWidth = 230;
	int panelHeight = 280;
	int panelX, panelY;
	/**
	 * Seven-key sequence that checkKeySequence matches one key per call to open the cheat menu.
	 */
	private int[] keySequence = { KeyEvent.DOWN, KeyEvent.UP, KeyEvent.UP, KeyEvent.DOWN, KeyEvent.UP, KeyEvent.DOWN, KeyEvent.DOWN };
	/**
	 * How far into keySequence the player has got; reset to 0 on a wrong key or a full match.
	 */
	private int keyIndex = 0;
	public int elapsedFrames ;
	private int dotCount=0;
	Image[] logoFrames;
	/**
	 * x,y for each logo frame plus one extra row, index 7, for where logoAnim is drawn; dropped
	 * when the intro ends.
	 */
	int[][] logoPositions;
	/**
	 * x,y of the two tab-font labels drawn by drawLogoBackground; the intro slides them in and
	 * they keep their final values for the menu.
	 */
	int[][] logoOffsets;
	protected Image logoImage;
	private Animation logoAnim;
	private boolean fadeInDone = false;
	private boolean logoVisible = false;
	private boolean logoDone = false;
	private boolean blinkOn = false;
	private int spareIndex=0;
	private int animFrame = 0;
	private int fadeAlpha = 0;
	/**
	 * Frames since the logo intro began; updateLogoAnim schedules every motion by its value, and
	 * step 34 ends the intro.
	 */
	private int introStep;
	private int leftX;
	private int leftY;
	private int scrollTick;
	private int rightY;
	private int scrollEnd;
	private int rightX;
	public static boolean flagReady=false;
	private Font font;
	private int slotX;
	private int slotY;
	private int slotWidth;
	private int slotHeight;
	/**
	 * 0 after enterReadScreen and 1 after enterWriteScreen.
	 */
	private int screenMode = 0;
	public static final String[]settingLabels = { "读档", "存档", "声音"};
	/**
	 * Selected save slot, kept at 0 or 1 by the wrap in moveSelectionUp and moveSelectionDown.
	 */
	private int selectedIndex = 0;
	private int slotInnerX;
	private int slotInnerY;
	/**
	 * One flag per save slot, set by loadSaveFlags or markSlotSaved. It is created in initLayout,
	 * so isSaveFlagSet needs initLayout to have run first.
	 */
	private static boolean[]saveFlags;
	private ConfirmDialog dialog;
	private static final String []aboutLines={"更多精彩游戏" ,"尽在游戏频道","wap.portal.example"}	;
	private static final String[] moreGamesLines=new String[] { "是否进入更多游戏"};
	private static final String []exitLabels=new String[] {"确认", "退出"};
	Image logoPng;

	
	public GameMainScreen(GameController host) {
		this.host = host;
		this.fadeValue= 0;
		this.state = 0;
		
		font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public final void paintState(Graphics graphics) {
		switch (this.state) {
		case 0:
			drawLoadingView(graphics);
			break;
		case 1:
			drawLoadingText(graphics);
			break;
		case 2:
			drawMainMenu(graphics);
			break;
		case 4:
			this.drawFade(graphics);
			break;
		case 5:
			this.drawEmptyFrame(graphics);
			break;
		case 7:
			this.drawWaitFade(graphics);
			break;
		case 8:
			drawScrollList(graphics);
			break;
		// States 10 and 11 draw over the logo background and return to the menu on back. Input is
		// cleared every frame after the page has read it.
		case 10:
			drawLogoBackground(graphics);
			drawHelpPage(graphics);
			if (GameController.isBackPressed())
				this.state = 2;
			GameController.resetInput();
			break;
		case 11:
			drawLogoBackground(graphics);
			drawSoundPage(graphics);

			if (GameController.isBackPressed()) {
				this.state = 2;
			}
			GameController.resetInput();


			break;
		case 14:
			drawSoundQuestion(graphics);
			break;
		case 15:
			this.updateLogoAnim(graphics);
			break;
		case 16:
			this.drawBackdrop(graphics);
			break;
		case 18:
			this.drawEmptyPage(graphics);
			break;
		case 24:
			this.drawEmptyInfo(graphics);
			break;
		case 30:
			this.drawCheatMenu(graphics);
			break;
		// Save-slot screen: the slots and soft-key icons are painted before handleScreenInput
		// runs, so a move shows on the next frame.
		case 31:
			drawLogoBackground(graphics);
			drawScreen(graphics);
			// Whether getConfirmSoftKey() is 262144 decides which side each soft key label is
			// drawn on. The same test swaps the left and right labels on the other screens.
			if (GameController.getConfirmSoftKey() == KeyEvent.SOFT_LEFT) {
				UiPainter.drawBottomIcons(graphics, 26, 25);
			} else {
				UiPainter.drawBottomIcons(graphics, 25, 26);
			}
			handleScreenInput();
			break;
		case 32:
			this.drawExitConfirm(graphics);
			break;
		case 33:
			this.drawConnectPrompt(graphics);
			break;
		case 34:
			this.drawAboutScreen(graphics);
			break;
		case 35:
			drawMoreGamesConfirm(graphics);
			//连接到更多游戏的提示对话框
			break;
		case 36:
			// Portrait-only notice. frameCount++ > 30 first holds when frameCount is already 31,
			// which is 32 frames after starting from zero; the loading view (0) then starts again.
			graphics.setColor(0x00000000);
			graphics.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);
			graphics.setColor(0x00ffffff);
			BasicUtil.drawBorderedString(graphics, "此游戏只支持竖屏",ScreenInfo.width/2,ScreenInfo.height/3,Graphics.HCENTER|Graphics.TOP, 0x00ffffff,0x00000000);
			if (frameCount++ > 30){
				this.state=0;
			}
			

			break;
		default:
			break;
		}

		// Painted last so the dialog covers whatever the current state drew.
		if (this.dialog != null) {
			this.dialog.draw(graphics);
		}
	}

	@Override
	public void onPause() {
		
	}

	

	


	private void drawEmptyInfo(Graphics graphics) {
		
	}

	

	/**
	 * Sets state first and then runs the setup the new state needs: the credits roll (8) resets
	 * its counters and music, and the text pages (10 help, 11 sound) load their text. Other states
	 * need no setup.
	 */
	public final void enterState(int newState) {
		this.state = newState;

		switch (newState) {
		case 2:
			break;
		case 8:
			this.startScrollList();
			this.state = newState;
			break;
		case 11:

			loadSoundText();
			break;
		case 10:


			loadHelpText();


			break;

		default:
			state = newState;
			break;
		}
	}
	
	/**
	 * The menu is painted with last frame's left/right flags, so a move highlights for one frame
	 * before the flags clear. While a dialog is open, input is left for the dialog. The cheat
	 * sequence is checked before the confirm key is handled.
	 */
	private void drawMainMenu(Graphics graphics) {
		drawLogoBackground(graphics);
		// Read before resetInput below, so the LEFT/RIGHT switch still sees this frame's key after
		// the flags are cleared.
		int currentInputState = GameController.getInputMode();
		UiPainter.drawMenuButton(graphics, this.cursorIndex, upPressed, downPressed);
		if (dialog != null) {
			return;
		} else {
			upPressed = false;
			downPressed = false;
		}
		// Seven items, matching cases 0 to 6 of handleMenuAction. Both moves wrap, so LEFT at 0
		// gives 6 and RIGHT at 6 gives 0.
		int menuItemCount = 7;
		if (checkKeySequence(GameController.getInputMode())) {
			openCheatMenu();
			return;
		}
		if (GameController.isConfirmPressed()) {
			handleMenuAction(cursorIndex);
		}
		GameController.resetInput();
		switch (currentInputState) {
		case KeyEvent.LEFT:
			this.cursorIndex--;
			if (cursorIndex < 0) {
				this.cursorIndex = menuItemCount - 1;
			}
			upPressed = true;
			break;
		case KeyEvent.RIGHT:
			this.cursorIndex++;
			if (cursorIndex >= menuItemCount) {
				this.cursorIndex = 0;
			}
			downPressed = true;
			break;
		default:
			break;
		}
		

	}

	/**
	 * Clears save state through MessageUtil and enters the fade state (4), where host.updateSetup
	 * runs every frame.
	 */
	private final void startNewGame() {
		MessageUtil.resetSaveState();
		this.showFade();
	}


	/**
	 * Items 0 and 3 open a dialog, and onDialogResult handles the answer while cursorIndex still
	 * points at the same item.
	 */
	private final void handleMenuAction(int item) {
		switch (item) {
		case 0:
			// If either slot is saved, a dialog asks whether to load: answer 0 leads to the slot
			// screen and any other answer starts a new game.
			if (isSaveFlagSet(0) || isSaveFlagSet(1)) {

				this.dialog = ConfirmDialog.obtain(this);
				this.dialog.showChoice("是否读取存档？modder01 BT", GameData.yesNoLabels);
				
			} else {
				// Dropping logoImage makes drawLogoBackground load it again the next time it is
				// called.
				logoImage = null;
				this.startNewGame();
			}
			ActorState.fromSave=false;
			break;
		case 1:
			// Reached with cursorIndex 1, which onDialogResult requires in state 31 before it
			// loads a slot.
			logoImage = null;
			this.state = 31;
			enterReadScreen();
			
			break;
		case 2:
			openWebsite();
			GameController.resetInput();
			break;
		case 3:
			this.dialog = ConfirmDialog.obtain(this);
			this.dialog.showChoice("开启声音？", soundOptions);
			break;
		case 4:
			

			this.enterState(10);
			break;
		case 5:
			this.enterState(11);
			break;
		case 6:
			this.state = 32;
			flagReturn = false;
			break;
		}
	}
	/**
	 * State 33 prompt. Two nested rectangles, 4 and 5 pixels in from the screen edges, give a
	 * two-colour frame around the question.
	 */
	private void drawConnectPrompt(Graphics graphics) {
		this.drawBackground(graphics);

		int frameX = 4;
		int frameY = 4;
		int width = ScreenInfo.width - 8;
		int height = ScreenInfo.height - 8;
		graphics.setColor(0xfae535);
		graphics.drawRect(frameX, frameY, width, height);
		graphics.setColor(0xd8f9ca);
		graphics.drawRect(frameX+1, frameY+1, width-2, height-2);
		BasicUtil.drawBorderedString(graphics, "是否连接到", ScreenInfo.width >> 1, (ScreenInfo.height >> 1)-20, Graphics.HCENTER
				| Graphics.TOP, 0xffffff, 0xdc143c);

		BasicUtil.drawBorderedString(graphics, "更多游戏？", ScreenInfo.width >> 1, (ScreenInfo.height >> 1), Graphics.HCENTER
				| Graphics.TOP, 0xffffff, 0xdc143c);

		int baseY = ScreenInfo.height - 5;

		String leftString;
		String rightString; 
		if (GameController.getConfirmSoftKey() == KeyEvent.SOFT_LEFT){
			leftString= GameData.yesNoLabels[0];
			rightString=GameData.yesNoLabels[1];
		}
		else{
			leftString= GameData.yesNoLabels[1];
			rightString=GameData.yesNoLabels[0];
		}
		BasicUtil.drawBorderedString(graphics, leftString, (1 + 6), baseY, Graphics.BOTTOM
				| Graphics.LEFT, 0xff, 0xFFFFFF);
		BasicUtil.drawBorderedString(graphics, rightString,
				(ScreenInfo.width - (6 + 1)), baseY, Graphics.BOTTOM
						| Graphics.RIGHT, 0xff, 0xFFFFFF);

		

		// Confirm opens the portal page through openUrl with exitAfter false, so the game keeps
		// running in this state; back returns to the menu.
		if (GameController.isConfirmPressed()) {
			
			GameController.resetInput();
			try {
				
					openUrl("http://wap.portal.example", false);
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else if (GameController.isBackPressed()) {
			this.enterState(2);

		}
		GameController.resetInput();

		


	}
		
	

	

	/**
	 * Enters the cheat menu (30) with every value at zero, the first row selected and replace mode
	 * set for the first digit.
	 */
	private void openCheatMenu() {
		this.state = 30;
		cheatMenuActive=true;
		cheatDone = false;
		itemX = 10;
		// Start y is the space left after all rows divided by rows + 1. For example, height 320
		// with eight rows of lineHeight 16 gives (320 − 128) / 9 = 21.
		itemStartY = (ScreenInfo.height - cheatItems.length * BasicUtil.lineHeight)
				/ (cheatItems.length + 1);
		menuSelected = 0;
		cheatValues=new int[cheatItems.length];
		for (int i = 0; i < cheatItems.length; i++) {
			cheatValues[i] = 0;
		}
		this.inputMode = 1;
		GameController.resetInput();
	}
	
	public static boolean isCheatMenuActive() {
		return cheatMenuActive;
	}

	
	/**
	 * Fills the screen and lists every row with its value right-aligned; the selected row swaps
	 * text and border colours.
	 */
	private void drawCheatMenu(Graphics graphics) {
		BasicUtil.fillBackground(graphics, 0, 0, ScreenInfo.width,
				ScreenInfo.height, 0);
		for (int i = 0; i < cheatItems.length; i++) {
			if (menuSelected == i) {
				BasicUtil.drawBorderedString(graphics, cheatItems[i], itemX,
						itemStartY + i * BasicUtil.lineHeight, Graphics.TOP
								| Graphics.LEFT, 0x00ffffff,
						0x00000000);

				BasicUtil.drawBorderedString(graphics, String.valueOf(cheatValues[i]),
						ScreenInfo.width - itemX, itemStartY + i
								* BasicUtil.lineHeight, Graphics.TOP
								| Graphics.RIGHT, 0x00ffffff, 0x00000000);
			} else {

				BasicUtil.drawBorderedString(graphics, cheatItems[i], itemX,
						itemStartY + i * BasicUtil.lineHeight, Graphics.TOP
								| Graphics.LEFT, 0x000000,
						0x00ffffff);

				BasicUtil.drawBorderedString(graphics, String.valueOf(cheatValues[i]),
						ScreenInfo.width - itemX, itemStartY + i
								* BasicUtil.lineHeight, Graphics.TOP
								| Graphics.RIGHT, 0x000000, 0x00ffffff);
			}
		}
		BasicUtil.drawBorderedString(graphics, "下一项", 2, ScreenInfo.height - 2,
				Graphics.BOTTOM | Graphics.LEFT, 0x00ffffff, 0x00000000);

		BasicUtil.drawBorderedString(graphics, "继续", ScreenInfo.width - 2,
				ScreenInfo.height - 2, Graphics.BOTTOM | Graphics.RIGHT,
				0x00ffffff, 0x00000000);
		// Left soft key moves to the next row, wrapping after the last, and resets to replace
		// mode. Right soft key returns to the menu. Any other key is tried as a digit.
		int keys = GameController.getInputMode();
		switch (keys) {
		case KeyEvent.SOFT_LEFT:
			menuSelected++;
			if (menuSelected > cheatItems.length - 1)
				menuSelected = 0;
			inputMode = 1;
			GameController.resetInput();
			break;
		case KeyEvent.SOFT_RIGHT:
			int j;
			// Stops at the first non-zero value, so j reaching the length means every value is
			// zero; only then is the menu marked inactive and done.
			for (j = 0; j < cheatValues.length; j++) {
				if (cheatValues[j] != 0)
					break;
			}
			if (j >= cheatValues.length) {
				cheatMenuActive = false;
				cheatDone = true;
			}
			enterState(2);
			GameController.resetInput();
			break;
		default:

			applyCheatDigit(mapKeyToDigit(keys));
			
			GameController.resetInput();
			break;
		}

	}
	/**
	 * Digits alternate between replacing and appending, so a value holds at most two digits. From
	 * replace mode, 3 sets 3, 7 gives 3 × 10 + 7 = 37, and 2 replaces that with 2. A negative
	 * digit changes nothing, not even the mode.
	 */
	private void applyCheatDigit( final int digit) {
		if (digit < 0)
			return;
		
		switch (inputMode) {
		case 0:
			cheatValues[menuSelected] = digit + cheatValues[menuSelected] * 10;
			break;
		case 1:
			cheatValues[menuSelected] = digit;
			break;
		}

		if (inputMode == 0)
			inputMode = 1;
		else
			inputMode = 0;
	}
	/**
	 * Turns a key bit into a digit 0–9, or −1 for other keys. UP, LEFT, FIRE, RIGHT and DOWN yield
	 * 2, 4, 5, 6 and 8.
	 */
	private int mapKeyToDigit(int keyBit) {
		int digit;
		switch (keyBit) {
		case KeyEvent.NUM0:
			digit = 0;
			break;
		case KeyEvent.NUM1:
			digit = 1;
			break;
		case KeyEvent.UP:
			digit = 2;
			break;
		case KeyEvent.NUM3:
			digit = 3;
			break;
		case KeyEvent.LEFT:
			digit = 4;
			break;
		case KeyEvent.FIRE:
			digit = 5;
			break;
		case KeyEvent.RIGHT:
			digit = 6;
			break;
		case KeyEvent.NUM7:
			digit = 7;
			break;
		case KeyEvent.DOWN:
			digit = 8;
			break;
		case KeyEvent.NUM9:
			digit = 9;
			break;
		default:
			digit = -1;
			break;
		}
		return digit;
	}

	/**
	 * The first frame only creates the LoadingView over a white screen. Later frames paint it
	 * until isFinished, then switch to the loading text (1) through restartLoading; initStep stays
	 * 1 afterwards.
	 */
	public final void drawLoadingView(Graphics graphics) {
		graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		graphics.setColor(0x00ffffff);
		graphics.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);
		if (initStep == 0) {
			loadingView = LoadingView.create(0,
					this, BasicUtil.getFont(),
					ScreenInfo.width, ScreenInfo.height, AppContainer.getDisplay());
			initStep++;
		} else if (initStep == 1){
			
			loadingView.paint(graphics);
			if (loadingView.isFinished()){
				BasicUtil.fillBackground(graphics, 0, 0,
						ScreenInfo.width, ScreenInfo.height, 0);
				restartLoading();
			}
		}
		
	}
	

	/**
	 * Polled once per loading-text frame; a true result from host.loadResources ends loading.
	 */
	private boolean isLoaded() {
		return this.host.loadResources();
	}

	
	private final void enterLogoIntro() {
		cursorIndex=0;
		this.state = 15;


	}

	
	/**
	 * Centres the 230×280 panel horizontally, 10 px above the bottom, loads text entry 0 and
	 * returns to the first page; loadSoundText does the same with entry 1.
	 */
	public void loadHelpText() {
		this.panelX = (ScreenInfo.width - panelWidth) / 2;
		panelY = ScreenInfo.height - panelHeight - 10;
		this.textContent = ResourceLoader.loadText("/res/string.bin", 0, textParams);

		this.textScroll = 0;
	}

	public final void drawHelpPage(Graphics graphics) {
		UiPainter.drawFramedPanel(graphics, 0, 0, ScreenInfo.width,
				ScreenInfo.height);
		UiPainter.drawSelectedBox(graphics, panelX, panelY,
				panelWidth, panelHeight);
		boolean onLastPage=false;
		// The page counter shows only when the text exceeds one step. For example, with
		// textParams[0] 25, step 10 and scroll 20 it shows page 20/10 + 1 = 3 of 25/10 + 1 = 3.
		if (textParams[0] > textParams[1]) {
			int currentPage = textScroll / textParams[1] + 1;
			int pageCount = textParams[0] / textParams[1] + 1;
			StringBuffer buf = new StringBuffer().append(currentPage)
					.append("/").append(pageCount);
			graphics.setColor(0x00000000);
			graphics.drawString(buf.toString(), ScreenInfo.width >> 1, panelY
					+ panelHeight, Graphics.BOTTOM | Graphics.HCENTER);
		}
		// drawPagedText returns true on the last page, which blocks RIGHT; LEFT stops once the
		// scroll reaches 0.
		onLastPage = BasicUtil.drawPagedText(graphics, this.textContent, this.textScroll,
				textParams[1], ScreenInfo.width >> 1, textParams[3], textParams[4], Graphics.TOP
						| Graphics.HCENTER);
		int inputKey = GameController.getInputMode();
		if (inputKey == KeyEvent.RIGHT) {
			if (!onLastPage) {
				this.textScroll += textParams[1];
			}
		} else if (inputKey == KeyEvent.LEFT) {
			if (textScroll > 0) {
				textScroll -= textParams[1];
			}
		}
		GameController.flushInput();
		if (GameController.getConfirmSoftKey() == KeyEvent.SOFT_LEFT) {
			UiPainter.drawBottomIcons(graphics, -1, 25);
		} else {
		
			UiPainter.drawBottomIcons(graphics, 25, -1);
		}
	}

	// 按键序列输入完整时返回 true，用于打开作弊菜单
	private boolean checkKeySequence(final int keys) {
		// Zero means no key this frame and keeps progress. A wrong key resets to the start without
		// being counted itself, so DOWN, UP, DOWN leaves keyIndex at 0 even though DOWN begins the
		// sequence.
		if (keys == 0) {
			return false;
		}
		if (keyIndex >= keySequence.length)
			keyIndex = 0;
		if (keySequence[keyIndex] == keys) {
			keyIndex++;
			if (keyIndex == keySequence.length) {
				keyIndex = 0;
				return true;
			}
			return false;
		} else {
			keyIndex = 0;
			return false;
		}
	}

	
	public void loadSoundText() {

		this.panelX = (ScreenInfo.width - panelWidth) / 2;
		this.panelY = ScreenInfo.height - panelHeight - 10;

		this.textContent = ResourceLoader.loadText("/res/string.bin", 1, textParams);

		this.textScroll = 0;
		
	}

	/**
	 * Same paging and soft-key icons as drawHelpPage, over text entry 1 loaded by loadSoundText.
	 */
	public final void drawSoundPage(Graphics graphics) {

		UiPainter.drawFramedPanel(graphics, 0, 0, ScreenInfo.width, ScreenInfo.height);
		UiPainter.drawSelectedBox(graphics, panelX, panelY, panelWidth, panelHeight);
		boolean onLastPage=false;
		if (textParams[0] > textParams[1]) {
			int currentPage = textScroll / textParams[1] + 1;
			int pageCount = textParams[0] / textParams[1] + 1;
			StringBuffer buf = new StringBuffer().append(currentPage)
					.append("/").append(pageCount);
			graphics.setColor(0x00000000);
			graphics.drawString(buf.toString(), ScreenInfo.width >> 1, panelY
					+ panelHeight, Graphics.BOTTOM | Graphics.HCENTER);
		}
		onLastPage = BasicUtil.drawPagedText(graphics, this.textContent, this.textScroll,
				textParams[1], ScreenInfo.width >> 1, textParams[3], textParams[4], Graphics.TOP
						| Graphics.HCENTER);
		int inputKey = GameController.getInputMode();
		if (inputKey == KeyEvent.RIGHT) {
			if (!onLastPage) {
				this.textScroll += textParams[1];
			}
		} else if (inputKey == KeyEvent.LEFT) {
			if (textScroll > 0) {
				textScroll -= textParams[1];
			}
		}
		GameController.flushInput();
		if (GameController.getConfirmSoftKey() == KeyEvent.SOFT_LEFT) {
			UiPainter.drawBottomIcons(graphics, -1, 25);
		} else {
			UiPainter.drawBottomIcons(graphics, 25, -1);
		}
	}

	/**
	 * Zeroes elapsedFrames and the fade so the next fade starts from 0.
	 */
	private final void resetTimers() {
		this.elapsedFrames = 0;
		this.resetFade();
	}




	private void drawLoadingText(Graphics graphics) {
		// dotCount cycles 0 to 6, so up to six dots follow the text. Each dot is half a character
		// apart, starting 2.5 characters right of centre.
		dotCount++;
		if (dotCount>6)
			dotCount=0;
		BasicUtil.fillBackground(graphics, 0, 0, ScreenInfo.width, ScreenInfo.height, 0);
		BasicUtil.drawBorderedString(graphics, "加载数据中", ScreenInfo.width>>1, ScreenInfo.height*3/4, Graphics.HCENTER|Graphics.TOP, 0xffffff, 0x0000ff);
		for (int i=0; i<dotCount; i++)
		BasicUtil.drawBorderedString(graphics, ".", (ScreenInfo.width>>1)+BasicUtil.charWidth*5/2 + i*BasicUtil.charWidth/2, ScreenInfo.height*3/4, Graphics.TOP|Graphics.LEFT, 0xffffff, 0x0000ff);
		
		if (GameMainScreen.this.isLoaded()) {
			// enterState(14) replaces the state 15 set here at once, so this call only zeroes
			// cursorIndex.
			GameMainScreen.this.enterLogoIntro();
			// The sound question comes first; both of its answers go on to the logo intro, 15.
			GameMainScreen.this.enterState(14);
		}
	}
	
	/**
	 * Loads background image 11, frames 0–6 from the same resource, the animation and the start
	 * positions. The logo intro and drawLogoBackground use these arrays, so this must run before
	 * either. A failure is printed and leaves the later fields unset.
	 */
	protected void loadLogoAssets() {
		try {
			logoFrames = new Image[7];
			logoImage = ResourceLoader.loadImage("/res/gamelogo.bin", 11);
			for (int i = 0; i < logoFrames.length; i++) {

				logoFrames[i] = ResourceLoader.loadImage(
						"/res/gamelogo.bin", i);
			}
			logoAnim = Animation.load(99);
			// One more row than there are frames: index 7 holds the logoAnim position.
			logoPositions = new int[logoFrames.length + 1][2];
			logoOffsets = new int[2][2];
			// Both labels start off-screen, 10 px above the bottom: the first at x −30 and the
			// second at the right edge.
			logoOffsets[0][0] = -30;
			logoOffsets[1][0] = ScreenInfo.width;
			logoOffsets[0][1] = ScreenInfo.height - 10;
			logoOffsets[1][1] = ScreenInfo.height -10;

			initLogoPositions();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Start layout: frame 1 one frame-height above the top; frames 2 and 3 just below the screen;
	 * frame 5 just left of it; frame 6 at the right edge. Across the row the order is 2, 1, 3 with
	 * 1-px gaps. Needs logoFrames loaded.
	 */
	protected void initLogoPositions() {
		logoPositions[0][0] = 0;
		logoPositions[0][1] = 0;
		logoPositions[1][0] = logoFrames[2].getWidth() + 1;
		logoPositions[1][1] = -logoFrames[1].getHeight();
		logoPositions[2][0] = 0;
		logoPositions[2][1] = ScreenInfo.height;

		logoPositions[3][0] = logoFrames[2].getWidth() + logoFrames[1].getWidth() + 2;
		logoPositions[3][1] = ScreenInfo.height;
		logoPositions[4][0] = 0;
		logoPositions[4][1] = (logoFrames[1].getHeight() + 1);
		logoPositions[5][0] = -logoFrames[5].getWidth() + 1;
		logoPositions[5][1] = 217;

		logoPositions[6][0] = ScreenInfo.width - 1;
		logoPositions[6][1] = 176;

		logoPositions[7][0] = logoPositions[6][0] + 100;
		logoPositions[7][1] = logoPositions[6][1] + 60;

	}

	/**
	 * Fills a fixed 240×320 area with blue (255) and draws frames 0–6 in order. Frame 4 is skipped
	 * until fadeInDone and then drawn through drawFadedImage at fadeAlpha. The animation is drawn
	 * at row 7 once logoVisible is set.
	 */
	private void drawLogoFrame(Graphics graphics) {
		graphics.setColor(255);
		graphics.setClip(0, 0,240,320);
		graphics.fillRect(0, 0, 240, 320);
		for (int i = 0; i < logoFrames.length; i++) {
			if (i == 4) {
				if (fadeInDone) {
					this.drawFadedImage(graphics, logoFrames[i],
							fadeAlpha, logoPositions[i][0],
							logoPositions[i][1]);
				}
				continue;
			}
			graphics.drawImage(logoFrames[i], logoPositions[i][0],
					logoPositions[i][1], Graphics.TOP | Graphics.LEFT);

		}
		if (this.logoVisible) {
			this.logoAnim.drawFrame(graphics, logoPositions[7][0],
					logoPositions[7][1], 0, animFrame, 0);
		}

	}
	

	/**
	 * Redraws an image with alpha. Magenta and black pixels become fully transparent. Every other
	 * pixel keeps its colour, and its alpha becomes the original alpha ANDed with the given one,
	 * so an opaque pixel at alpha 85 draws at 85.
	 */
	private void drawFadedImage(Graphics graphics, Image image, int alpha, int x, int y) {
		graphics.setClip(0, 0, 240, 320);
		int w = image.getWidth();
		int h = image.getHeight();
		int[] rgb = new int[w * h];
		int[] ar = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0x00ffffff) == 0x00ff00ff
					|| (rgb[i] & 0x00ffffff) == 0x00000000) {
				rgb[i] = 0x00ffffff;
			} else {
				rgb[i] &= 0x00ffffff | (alpha << 24);
			}
		}
		System.arraycopy(rgb, 0, ar, 0, ar.length);
		graphics.drawRGB(ar, 0, w, x, y, w, h, true);

	}

	
	/**
	 * The animation loops while visible. Drawing happens before introStep advances, so each step's
	 * movement appears on the next frame.
	 */
	private void updateLogoAnim(Graphics graphics) {
		drawLogoFrame(graphics);
		if (this.logoVisible) {
			if (++animFrame > (this.logoAnim.getFrameCount(0) - 1)) {
				animFrame = 0;
			}
		}
		this.introStep++;
		switch (introStep) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// Steps 2–6 move frame 1 down and frames 2 and 3 up by a fifth per step; at height 320
			// that is 64 per step, reaching 0 after five. Step 7 snaps all three to 0 to drop any
			// remainder.
			logoPositions[1][1] += logoFrames[1].getHeight() / 5;
			logoPositions[2][1] -= ScreenInfo.height / 5;
			logoPositions[3][1] -= ScreenInfo.height / 5;
			break;

		case 7:
			logoPositions[1][1] = 0;
			logoPositions[2][1] = 0;
			logoPositions[3][1] = 0;
			this.fadeInDone = true;
			break;
		// Steps 8 and 9 fade frame 4 in, first to 255/3 = 85 and then to 255.
		case 8:
			// 淡入
			this.fadeAlpha = 255 / 3;
			break;
		case 9:
			// 淡入
			this.fadeAlpha = 255;
			break;
		case 11:
		case 12:
		case 13:

			// Steps 11–13 slide frame 5 in from the left and frame 6 in from the right by thirds
			// of their widths, with the animation following frame 6; step 14 sets their final
			// positions.
			logoPositions[5][0] += (logoFrames[5].getWidth() + 10) / 3;
			logoPositions[6][0] -= (logoFrames[6].getWidth()) / 3;
			logoPositions[7][0] = logoPositions[6][0]+90-8;
			logoPositions[7][1] = logoPositions[6][1]+80-8;
			break;

		case 14:
			logoPositions[5][0] = 5+1;
			logoPositions[5][1] += 0;

			logoPositions[6][0] = 45-1;
			logoPositions[6][1] = 180;

			logoPositions[7][0] = logoPositions[6][0]+90-2;
			logoPositions[7][1] = logoPositions[6][1]+70-3;
			break;

		case 17:
			this.logoVisible = true;
			break;

		case 18:
			this.logoDone = true;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:

			// Steps 19–23 move the two labels toward each other by a fifth of their travel per
			// step.
			logoOffsets[0][0] += (162 + UiPainter.tabFont.getWidth(7)+3) / 5;
			logoOffsets[1][0] -= (ScreenInfo.width -46) / 5;
			break;
		case 24:
			// Step 24 has no break, so after its extra 5 px it also runs the blink rule below.
			logoOffsets[0][0] += 5;
			logoOffsets[1][0] -= 5;

		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 31:
		case 32:
		case 33:
			
			// blinkOn is true unless the step is a multiple of 3, so 25 and 26 are on and 27 is
			// off.
			if ( (introStep) % 3 != 0) {

				this.blinkOn = true;

			} else {
				this.blinkOn = false;
			}
			break;
		case 34:
			// Step 34 drops the intro arrays and enters the menu. logoOffsets is kept because
			// drawLogoBackground still draws the labels at their final positions.
			logoAnim = null;
			logoPositions = null;
			logoFrames = null;
			enterState(2);
			break;
		default:
			break;

		}

	}
	


	private void drawEmptyPage(Graphics graphics) {
		
	}

	
	private void drawFade(Graphics graphics) {
		this.host.updateSetup();
		this.drawFadeFrame(graphics);
	}
	private void drawEmptyFrame(Graphics graphics) {
		
	}

	
	/**
	 * Moves 4 per frame toward MapScene.getLoadTarget() and clamps there. With a base of 100
	 * the fade takes 25 frames.
	 */
	private void advanceFade() {
		fadeTarget += 4;
		if (fadeTarget >= MapScene.getLoadTarget()) {
			fadeTarget =MapScene.getLoadTarget();
		}
		fadeValue = fadeTarget;
	}

	public void resetFade() {
		this.fadeValue = this.fadeTarget = 0;
	}
	/**
	 * Each frame advances the fade by one step and draws the slider at the new fadeTarget.
	 */
	private final void drawFadeFrame(Graphics graphics) {
		advanceFade();
		graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);

		graphics.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);

		UiPainter.drawSlider(graphics, fadeTarget);
	}
	
	/**
	 * Sets up the credits roll. Titles are right-aligned at 3/5 width from y 2 and lines
	 * left-aligned at 2/5 width from y 42. scrollEnd allows 5 ticks per entry.
	 */
	public void startScrollList() {
	
		BasicUtil.playMusic(0, 50);
		BasicUtil.setClip(GameController.getGraphics(), 0, 0, ScreenInfo.width,
				ScreenInfo.height);
		
		 leftX = ScreenInfo.width * 2 / 5;
		 rightY = 1 + 1;
		 leftY = rightY + 40;
		 rightX = ScreenInfo.width * 3 / 5;
		 scrollTick = 0;
		 scrollEnd = (ScreenInfo.creditTitles.length + ScreenInfo.creditLines.length) * 5;
	
	}

	private final void drawScrollList(Graphics graphics) {
		BasicUtil.fillBackground(graphics, 0, 0, ScreenInfo.width,
				ScreenInfo.height, 0);
		for (int i=0; i<ScreenInfo.creditLines.length; i++){
			if (scrollTick>(i+ScreenInfo.creditTitles.length)*3)
		BasicUtil.drawBorderedString(graphics,
						ScreenInfo.creditLines[i], 
						leftX,
						leftY + i *( BasicUtil.lineHeight+1),
						Graphics.TOP | Graphics.LEFT,
						0xf46b21, 0xffe957);
		}
		for (int i=0; i<ScreenInfo.creditTitles.length; i++){
			if (scrollTick>i*3)
		BasicUtil.drawBorderedString(graphics, 
						ScreenInfo.creditTitles[i], 
						rightX,
						rightY + i *( BasicUtil.lineHeight+1),
						Graphics.TOP | Graphics.RIGHT,
						0xf46b21, 0xffe957);
		}
		scrollTick ++;
		// The state 2 set by enterState is immediately replaced by 31. cursorIndex is set to 1 so
		// the slot screen can load the chosen save.
		if (scrollTick>scrollEnd+10){
			scrollTick=scrollEnd+10;
			enterState(2);
			cursorIndex=1;
			state=31;
			enterReadScreen();

		}
		
	}
	
	

	/**
	 * State 7 only switches to the fade state (4) on its first frame.
	 */
	private void drawWaitFade(Graphics graphics) {
		this.showFade();
	}


	private void drawBackdrop(Graphics graphics) {
		drawBackground(graphics);
	}

	
	private void drawSoundQuestion(Graphics graphics) {
		drawBackground(graphics);

		BasicUtil.drawBorderedString(graphics, "是否开启声音", ScreenInfo.width >> 1, ScreenInfo.height >> 1,
				Graphics.HCENTER
				| Graphics.TOP, 0x00ff, 0xffffff);

		int baseY = ScreenInfo.height - 2;
		String leftString;
		String rightString; 
		int answered = 0;
		if (GameController.getConfirmSoftKey() == KeyEvent.SOFT_LEFT){
			leftString= "是";
			rightString="否";
		}
		else{
			leftString= "否";
			rightString="是";
		}
		BasicUtil.drawBorderedString(graphics, leftString, (1 + 1), baseY, Graphics.BOTTOM
				| Graphics.LEFT, 0xff, 0xFFFFFF);
		BasicUtil.drawBorderedString(graphics, rightString,
				(ScreenInfo.width - (1 + 1)), baseY, Graphics.BOTTOM
						| Graphics.RIGHT, 0xff, 0xFFFFFF);
		
		// The cheat key sequence also works on this screen.
		if (checkKeySequence(GameController.getInputMode())) {
			openCheatMenu();
			return;
		}//作弊菜单
		// Confirm turns sound on; back turns it off if it is on. Either answer moves on to the
		// logo intro (15).
		if (GameController.isConfirmPressed()) {

			answered = 1;
			BasicUtil.soundOn = true;
		} else if (GameController.isBackPressed()) {

			answered = 1;
			if (BasicUtil.isSoundOn()) {
				BasicUtil.setSoundEnabled(false);

			}

		} 
		if (answered != 0) {
			GameController.resetInput();
			this.enterState(15);
			

		}
		GameController.resetInput();
			
	}

	
	public void showLoading() {
		this.state = 1;
		resetTimers();
	}

	public void showFade() {
		this.state = 4;
		this.resetTimers();
	}

	public void restartLoading() {
		this.showLoading();
	}

	/**
	 * Reloads image 11 after a menu action has dropped it. Needs logoOffsets from loadLogoAssets
	 * to place the two labels.
	 */
	public void drawLogoBackground(Graphics graphics) {
		if (this.logoImage == null) {
			try {
				logoImage = ResourceLoader.loadImage("/res/gamelogo.bin",11);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		graphics.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		UiPainter.tabFont.draw(graphics, logoOffsets[0][0],
				logoOffsets[0][1], 7,36);
		UiPainter.tabFont.draw(graphics, logoOffsets[1][0],
				logoOffsets[1][1], 6,36);

	}

	public void drawBackground(Graphics graphics) {
		BasicUtil.fillBackground(graphics, 0, 0, ScreenInfo.width,
				ScreenInfo.height, 0);
	}
	
	/**
	 * Lays out the slot box and sets read mode; the callers set state 31 themselves.
	 */
	public void enterReadScreen() {

		this.initLayout();
		this.screenMode = 0;
	}

	/**
	 * slot must be 0 or 1, and saveFlags must already exist from initLayout.
	 */
	public static boolean isSaveFlagSet(int slot) {
		return GameMainScreen.saveFlags[slot];
	}

	/**
	 * MessageUtil.setSlotData runs before the flag is set, so a failing save leaves the slot
	 * unflagged.
	 */
	public void markSlotSaved(int slot, boolean[] partyFlags, int mapId, int hours,int minutes, int leaderLevel) {
		MessageUtil.setSlotData(slot, partyFlags, mapId, hours, minutes, leaderLevel);
		GameMainScreen.saveFlags[slot] = true;
	}

	public void enterWriteScreen() {

		this.initLayout();
		this.screenMode = 1;
	}

	public void drawScreen(Graphics graphics) {

		this.drawSlots(graphics);
	}

	/**
	 * Confirm on an empty slot only clears input. Confirm on a saved slot opens a dialog, and
	 * onDialogResult loads the slot on answer 0. Back returns to the menu.
	 */
	public void handleScreenInput() {
		if (this.dialog != null) {
			return;
		}
		if (GameController.isConfirmPressed()) {
			if (isSaveFlagSet(this.selectedIndex)) {
				this.dialog = ConfirmDialog.obtain(this);
				this.dialog.showChoice("是否读取存档", GameData.yesNoLabels);
			}
			GameController.resetInput();
			return;
		} else if (GameController.isBackPressed()) {

			this.state = 2;
			GameController.resetInput();
			return;
		}
		// Read before resetInput so the switch below still has this frame's key.
		int keyInput = GameController.getInputMode();
		GameController.resetInput();
		switch (keyInput) {

		case KeyEvent.UP:
			this.moveSelectionUp();
			break;
		case KeyEvent.DOWN:
			this.moveSelectionDown();
			break;
		}
		
	}

	/**
	 * Draws both slots from MessageUtil's per-slot arrays, 100 px apart and 80 tall, inset 10 px
	 * on each side; the selected slot and saved slots are marked to drawArchiveSlot.
	 */
	private void drawSlots(Graphics graphics) {

		UiPainter.drawSelectedBox(graphics, slotX, slotY, slotWidth,
				slotHeight);
		
		for (int i = 0; i < 2; i++) {
				UiPainter.drawArchiveSlot(graphics, slotInnerX, slotInnerY + i * 100,
						slotWidth - (slotInnerX - slotX) * 2, 80,
						MessageUtil.slotLeaderLevels[i],GameData.getMapName( MessageUtil.slotMapIds[i]),
						MessageUtil.slotHours[ i], MessageUtil.slotMinutes[ i], selectedIndex == i, saveFlags[i], MessageUtil.slotPartyFlags[i]);
			
		}
	}

	/**
	 * Uses the same 230×280 box as the text pages. saveFlags is created only once, so its values
	 * survive later calls.
	 */
	private void initLayout() {
		slotWidth = 230;
		slotHeight = 280;
		slotY = ScreenInfo.height - slotHeight - 10;
		slotX = (ScreenInfo.width - slotWidth) / 2;
		if (saveFlags == null) {
			saveFlags = new boolean[2];
		}
		slotInnerX = slotX + 10;
		slotInnerY = slotY + 20;
	}

	public void refreshSlots() {
		this.initLayout();
		this.loadSaveFlags();
	}

	/**
	 * A slot counts as saved only when MessageUtil.hasSave is true and loadSlotData returns true.
	 */
	public void loadSaveFlags() {
		for (int i = 0; i < 2; i++) {
			if (!MessageUtil.hasSave(i)) {
				saveFlags[i] = false;
			} else {
				saveFlags[i] = MessageUtil.loadSlotData(i);
			}
		}
	}
	public void moveSelectionUp() {
		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = 1;
		}
	}

	public void moveSelectionDown() {
		selectedIndex++;
		if (selectedIndex > 1) {
			selectedIndex = 0;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getFadeValue() {
		return this.fadeValue;
	}

	public void closeDialog() {
		this.dialog = null;
	}

	/**
	 * Clears dialog first so that the next screen can open a new one.
	 */
	public void onDialogResult(int choice) {
		this.dialog=null;
                switch (this.state) {				 
			 case 2:
					
					
					// Menu item 0: answer 0 opens the slot screen (31) with cursorIndex 1. Any
					// other answer drops the background image and starts a new game.
					if (this.cursorIndex == 0) {
						if (choice == 0) {
							this.cursorIndex = 1;
							this.state=31;
							enterReadScreen();
						}else {
							logoImage=null;
							startNewGame();
						}
					}

					// Menu item 3: answer 0 enables sound, and any other answer disables it.
					if (this.cursorIndex == 3) {

						if (choice == 0) {
							// 开启声音
							BasicUtil.setSoundEnabled(true);
							
						} else {
							// 关闭声音
							BasicUtil.setSoundEnabled(false);
						}

					}
				break;
			// During the credits roll, answer 0 returns to the menu.
			case 8:
				if (choice == 0) {
					this.enterState(2);
				}
				break;
			case 31:
				// Every path into state 31 in this class leaves cursorIndex at 1. Answer 0 on a
				// saved slot loads it, and the fade starts only when loadSlot succeeds.
				if (isSaveFlagSet(this.selectedIndex)&& choice == 0 && this.cursorIndex == 1) {
						if (MessageUtil.loadSlot(selectedIndex)) {
							this.showFade();
						}
				}
				break;
			default:
				break;
			}
	}



	public void render(Graphics graphics) {
		this.paintState(graphics);
		
	}



	public void update() {
		
	}



	public void handleKey(KeyEvent keyEvent) {
		
	}



	public void handlePointer(PointerEvent pointerEvent) {
		
	}
	/**
	 * Unlike the other prompts, this one keeps its labels on fixed sides.
	 */
	private void drawExitConfirm(Graphics graphics) {

		BasicUtil.fillBackground(graphics, 0, 0, ScreenInfo.width,
				ScreenInfo.height, 0);
		BasicUtil.drawBorderedString(graphics, "是否退出", ScreenInfo.width >> 1, ScreenInfo.height >> 1,
				Graphics.HCENTER
				| Graphics.TOP, 0x00ff, 0xffffff);

		int baseY = ScreenInfo.height - 2;
		
		String leftString="是";
		String rightString ="否"; 
		BasicUtil.drawBorderedString(graphics, leftString, (1 + 1), baseY, Graphics.BOTTOM
				| Graphics.LEFT, 0xff, 0xFFFFFF);
		BasicUtil.drawBorderedString(graphics, rightString,
				(ScreenInfo.width - (1 + 1)), baseY, Graphics.BOTTOM
						| Graphics.RIGHT, 0xff, 0xFFFFFF);

		// Confirm stops the music and moves to the about screen (34), which leaves the game. Back
		// goes to the map or the menu, depending on flagReturn.
		if (GameController.isConfirmPressed()) {
			this.state = 34;
			BasicUtil.stopMusic();

		} else if (GameController.isBackPressed()) {
			
			if (flagReturn)
				host.setState(GameController.STATE_MAP);
			else
				this.state = 2;
		}
		
		GameController.resetInput();
	}
	

	/**
	 * Maps this frame's key to 0x10000 for the left soft key, 0x20000 for the right one and 0
	 * otherwise; it does not clear input.
	 */
	public int getSoftKeyAction() {
		int result = 0;
		int key = GameController.getInputMode();
		if (key == KeyEvent.SOFT_LEFT) {
			result = 0x00010000;
		}
		else if (key == KeyEvent.SOFT_RIGHT) {
			result = 0x00020000;
		}
		return result;
	}
	public void openWebsite() {

		openUrl("http://wap.portal.example", false);
	}
	
	/**
	 * platformRequest's result only gates the outer test, so the game exits only when exitAfter is
	 * true. Any exception, such as a failed request, is dropped. Input is flushed before the
	 * request.
	 */
	public void openUrl(String url, boolean exitAfter) {
		try {
			GameController.flushInput();
			if (GameController.midlet.platformRequest(url)
					|| exitAfter) {
				if (exitAfter) {
					this.host.exitGame();
				}
			}
		} catch (Exception e) {
		}
	}
	public void drawMoreGamesConfirm(Graphics graphics) {
		this.drawBackground(graphics);

		int frameX = 4;
		int frameY = 4;
		int frameWidth = ScreenInfo.width - 8;
		int frameHeight = ScreenInfo.height - 8;
		graphics.setColor(0xfae535);
		graphics.drawRect(frameX, frameY, frameWidth, frameHeight);
		graphics.setColor(0xd8f9ca);
		graphics.drawRect(frameX+1, frameY+1, frameWidth-2, frameHeight-2);
		for (int i = 0; i < moreGamesLines.length; ++i) {

				// Line i sits at centre + (i − 1) line heights, so the single line starts one line
				// height above centre.
				BasicUtil.drawBorderedString(graphics, moreGamesLines[i], ScreenInfo.width >> 1,
						(ScreenInfo.height
								>> 1) + (i -1) * BasicUtil.lineHeight,
						Graphics.HCENTER | Graphics.TOP, 0xb54121, 0xffffff);

			}

		int baseY = ScreenInfo.height - 3;

		String leftString;
		String rightString; 
		if (GameController.getConfirmSoftKey() == KeyEvent.SOFT_LEFT){
			leftString= GameData.yesNoLabels[0];
			rightString=GameData.yesNoLabels[1];
		}
		else{
			leftString= GameData.yesNoLabels[1];
			rightString=GameData.yesNoLabels[0];
		}
		BasicUtil.drawBorderedString(graphics, leftString, (1 + 2), baseY, Graphics.BOTTOM
				| Graphics.LEFT, 0xb54121, 0xFFFFFF);
		BasicUtil.drawBorderedString(graphics, rightString,
				(ScreenInfo.width - (1 + 2)), baseY, Graphics.BOTTOM
						| Graphics.RIGHT, 0xb54121, 0xFFFFFF);

		
		// Input is cleared only after confirm or back; other keys stay for later reads.
		boolean handled = false;
		if (GameController.isConfirmPressed()) {

			this.openWebsite();
			handled = true;

		} else if (GameController.isBackPressed()) {
			this.enterState(2);
			handled = true;

		}
		if (handled) {
			GameController.resetInput();
		}

		
	}


	/**
	 * Loads the logo image on first use and centres it; with anchor 0, which MIDP treats as
	 * TOP|LEFT, centring is done by subtracting the image size.
	 */
	public void drawAboutScreen(Graphics graphics) {

		this.drawBackground(graphics);
		if (logoPng == null) {
			try {
				logoPng = ResourceLoader.loadImage("/res/logoPng.bin", 14);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		/**
		 * 显示图标
		 */
		graphics.drawImage(logoPng, (ScreenInfo.width - logoPng.getWidth()) >> 1,
			(ScreenInfo.height - logoPng.getHeight()) >> 1, 0);

		for (int i = 0; i < aboutLines.length; ++i) {
			BasicUtil.drawBorderedString(graphics, aboutLines[i], ScreenInfo.width >> 1,
					((ScreenInfo.height - 60) >> 1) + i * 20, Graphics.HCENTER | Graphics.TOP, 0x00ffffff,
					0x0000);
		}


		int baseY = ScreenInfo.height - 8;

		String leftString;
		String rightString; 
		int textColor=0x000000;
		int borderColor=0xffe931;
		if (GameController.getConfirmSoftKey() == KeyEvent.SOFT_LEFT){
			leftString= exitLabels[0];
			rightString=exitLabels[1];
		}
		else{
			leftString= exitLabels[1];
			rightString=exitLabels[0];
		}
		BasicUtil.drawBorderedString(graphics, leftString, (1 + 9), baseY, Graphics.BOTTOM
				| Graphics.LEFT, textColor, borderColor);
		BasicUtil.drawBorderedString(graphics, rightString,
				(ScreenInfo.width - (1 + 9)), baseY, Graphics.BOTTOM
						| Graphics.RIGHT, textColor, borderColor);
		// leaving is set by either soft key, which then leaves through host.exitGame; confirm
		// opens the link first.
		int leaving = 0;
		if (GameController.isConfirmPressed()) {

			openUrl("http://wap.portal.example", false);
			leaving = 1;

		} else if (GameController.isBackPressed()) {
			
			leaving = 1;

		}
		if (leaving != 0) {
			

				this.host.exitGame();
					
		
		}

	}

}
