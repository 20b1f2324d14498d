/*
 * Runs one shared popup that changes behaviour through the integer mode field. Each frame, draw(g)
 * sends mode to a painting routine and then to an input routine. Modes 2 and 3 fill a PagedList
 * from record tables 4 and 5 through setupItems. Modes 0 and 9 show a plain text list set by
 * showList, mode 7 shows a centred choice box set by showChoice, mode 6 is a volume slider, mode 5
 * plays actorState, and mode 8 counts confirm presses shown as dots. Mode 1 paints nothing and
 * moves BattleHudPanel.commandCursor. Results leave through close(index) or cancel(), and the list
 * is built with this dialog as its Drawable, whose drawItems styles rows by the same mode.
 */
package rpg.extend.gameUtils;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;

import rpg.basic.actor.ActorState;
import rpg.basic.db.DataRecord;
import rpg.basic.gameUtil.BasePopup;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.GameUtil;
import rpg.extend.db.RecordDatabase;
import rpg.extend.game.AnimationPlayer;
import rpg.extend.game.BattleHudPanel;
import rpg.extend.game.GameController;
import rpg.extend.gameUI.BagItemList;
import rpg.extend.gameUI.BagStockList;
import rpg.extend.gameUI.Drawable;
import rpg.extend.gameUI.GameUiManager;
import rpg.extend.gameUI.PagedList;

public class ConfirmDialog extends BasePopup implements Drawable {
	/**
	 * Picks both the routine pair in draw and the row style in drawItems; a value with no case,
	 * such as 4, makes draw do nothing.
	 */
	public int mode;
	
	// 列表面板的布局（模式2、3）
	private int panelLeft;
	private int panelTop;
	private int panelWidth;
	private int panelHeight;
	
	private int listX;
	private int listY;
	private int listWidth;
	private int listHeight;
	
	// 底部说明文字
	private int labelX;
	private int labelY;
	private String[] descriptions;
	private boolean[] enabled;
	
	
	// 列表
	private PagedList list = new PagedList(this);
	
	private int tick = 0;	
	
	
	
	
	
	//模式1
	private int enterTicks;
	private int slideTicks;
	/**
	 * Highest value commandCursor may take in mode 1; reopen sets it to 4, so the cursor cycles
	 * through 0..4.
	 */
	private int maxChoice;
	//模式5
	private int introTicks;
	private int confirmCount;
	/**
	 * Must be assigned before mode 5 runs, because drawIntro paints and advances it every frame
	 * with no null check.
	 */
	public static ActorState actorState;
	//模式8
	private int dotCount;
	private int idleTicks;
	
	// 以2^5作为移动精度
	private static final int[][] directions = {
		{GameUtil.cos(0) / 32, GameUtil.sin(0) / 32}
		, {GameUtil.cos(72) / 32, GameUtil.sin(72) / 32}
		, {GameUtil.cos(144) / 32, GameUtil.sin(144) / 32}
		, {GameUtil.cos(216) / 32, GameUtil.sin(216) / 32}
		, {GameUtil.cos(288) / 32, GameUtil.sin(288) / 32}
	};
	// 模式8的动画
	private AnimationPlayer dotAnim;
	private int dotBaseX;
	private int dotBaseY;
	
	
	
	// ------- 模式0 -------
	private int popupX, popupWidth;
	private int popupHeight, popupY;
	// ------- 模式7 -------
	private int boxX, boxY;
	private int boxWidth, boxHeight;
	private int lineSpacing;
	private String title;
	private String[] options;
	private int titleY;
	private int optionsY;

	/**
	 * Mode 7 cursor into options, handed to close when confirm is pressed.
	 */
	public int selectedIndex;
	
	//模式6：滑动条
	private int level;
	private int sliderOffset;
	private int sliderTrackWidth;
	
	private int miniWidth;
	private int miniHeight;
	
	private int miniX;
	private int miniY;
	
	public static ConfirmDialog instance;
	
	// ------- 构造函数 -------	
	public ConfirmDialog() {
		// 重新排版
		layoutPanel();
	}
	
	/**
	 * Painting comes before input in every branch, so a press that closes the popup still leaves
	 * this frame's image drawn.
	 */
	public void draw(Graphics g) {
		
		switch(mode) {
		case 0:
		case 9:
			drawPopup(g);
			updateListInput();
			return;
		case 1:
			drawNone(g);
			handleMenuInput();
			return;
		case 2:
		case 3:
			drawPanel(g);
			handlePanelInput(g);
			return;
		case 5:
			drawIntro(g);
			updateIntro();
			return;
		case 6:
			drawMini(g);
			updateMini();
			return;
		case 7:
			drawChoice(g);
			updateChoice();
			return;
		case 8:
			drawDots(g);
			updateDots();
			return;
		}
	}
	
	// ------- 重新排版panel -------
	public void layoutPanel() {
		panelWidth = 176;                 //面板宽度
		panelHeight = 180;            	  //面板高度
		// On a 240 by 320 screen this gives panelLeft 32 and panelTop (320-180)/4 = 35, placing
		// the panel in the upper part rather than centred vertically.
		panelLeft = (ScreenInfo.width - panelWidth) / 2;   								//左边界
		panelTop = (ScreenInfo.height - panelHeight) / 4; 									//上边界
		listX = panelLeft + 3; 													//列表框左坐标
		listY = panelTop + GameUtil.fontHeight + 5; 							//列表框上坐标
		listWidth = panelWidth - 6; 											//列表框宽度
		// Leaves one font line above the list for a header and one below for the description; with
		// fontHeight 16 the list is 180-32-10 = 138 pixels tall.
		listHeight = panelHeight - GameUtil.fontHeight * 2 - 10; 							//列表框高度
		labelX = listX;   														//说明文字的左上角x坐标
		labelY = panelTop + panelHeight - 2;    								//说明文字的左上角y坐标
		
		// The constructor therefore sets both the panel and the slider layouts; the mode 0 popup
		// and the mode 7 box are laid out only when they are shown.
		this.layoutMini();
	}
	
	// ------- 更新单列数据 -------
	public void setupItems(int[] ids, int[] nums, boolean[] enabled,int mode) {
		this.mode = mode;
		this.enabled = enabled;
		
		RecordDatabase db = RecordDatabase.getInstance();
		String[] panelNameList = new String[ids.length];
		String[] panelCostList = new String[ids.length];
		int[] panelLevelList = new int[ids.length];
		
		descriptions = new String[ids.length];
		
		if (this.mode == 2) {
			
			DataRecord cItem = null;
			for (int i = 0; i < ids.length; i++) {
				// Mode 2 reads table 4: column 0 becomes the row label, column 8 the right-hand
				// value, column 11 the left-hand number and column 5 the description.
				cItem = db.getRecord(4, ids[i]);
				panelNameList[i] = cItem.getString(0);
				panelCostList[i] = String.valueOf(cItem.getInt(8));
				panelLevelList[i] = cItem.getInt(11);
				
				descriptions[i] = cItem.getString(5);
			}
		} else if (this.mode == 3) {
			DataRecord gItem = null;
			for (int i = 0; i < ids.length; i++) {
				gItem = db.getRecord(5, ids[i]);
				panelNameList[i] = gItem.getString(0);
				// Mode 3 shows the held count instead, for example nums[i] = 3 gives "x3".
				panelCostList[i] = "x" + nums[i];
				panelLevelList[i] = gItem.getInt(9);
				descriptions[i] = gItem.getString(1);
			}
		}
		// The list starts 10 pixels below the framed box and is 10 pixels shorter, leaving a gap
		// at the top of the box.
		list.setSingleData(panelNameList, panelCostList, panelLevelList, listX, listY + 10, listWidth, listHeight - 10);
	}
	
	public void handlePanelInput(Graphics g) {
		if(GameController.isConfirmPressed()) {
			// In mode 2 a press on a disabled row, or on an empty list, is consumed and the panel
			// stays open; mode 3 ignores enabled.
			if ((mode == 2) && !list.isEmpty() && enabled[list.getSelectedIndex()]) {
				close(list.getSelectedIndex());
			} else if (mode == 3 && !list.isEmpty()) {
				close(list.getSelectedIndex());
			}
			GameController.resetInput();
			return;
		}
		
		if(GameController.isBackPressed()) {
			cancel();
			GameController.resetInput();
			return;
		}
		
		// Any other key goes to the list for cursor and page movement, and input is cleared on
		// every path.
		list.handleKey(GameController.getInputMode());
		
		GameController.resetInput();
	}
	
	// ------- 绘制列表 -------
	public void drawPanel(Graphics g) {
		// 绘制面板边框
		UiPainter.drawBorderBox(g, panelLeft, panelTop, panelWidth, panelHeight);
		
		// 绘制列表框
		UiPainter.drawSelectedBox(g, listX, listY, listWidth, listHeight);
		
		// 绘制列表
		list.paint(g);
		
		// 绘制滚动条
		UiPainter.drawScrollThumb(g, 
											listX + listWidth - 2 - 11, 
											listY + 2, 
											listHeight - 4, 
											list.getCurrentPage(), 
											list.getPageCount());
		
		// 绘制底部说明
		drawLabel(g);
		
		// 绘制底部图标
		if(GameController.getConfirmSoftKey() == KeyInput.SOFT_LEFT) {
			// The two icons swap sides depending on which soft key is the confirm key, so the
			// confirm icon follows that key.
			UiPainter.drawBottomIcons(g, 26, 25);
		} else {
			UiPainter.drawBottomIcons(g, 25, 26);
		}
	}
	
	// ------- 绘制当前项的说明 -------
	public void drawLabel(Graphics g) {
		// Skips the description when the list index has no entry, for example when setupItems was
		// given zero ids.
		if (!(list.getSelectedIndex() < descriptions.length)) {
			return;
		}
		
		UiPainter.drawScrollingText(g, descriptions[list.getSelectedIndex()], labelX, labelY, listWidth);
	}
	
	// ------- 重置模式 -------
	public void reopen(boolean autoMode) {
		mode = 1;
		tick = 0;
		
		enterTicks = 5;
		slideTicks = 36;
		maxChoice = 4;
	}
	
	public void handleMenuInput() {
		if(GameController.isConfirmPressed()) {
			// Cursor value 3 opens the shop with fresh bag lists and sets controller state 4
			// instead of closing; every other value closes with the cursor as the result.
			if (BattleHudPanel.commandCursor == 3) {
				GameUiManager.getInstance().openShop(new BagItemList(), new BagStockList(), 0);
				GameController.getInstance().setState(4);
			} else {
				close(BattleHudPanel.commandCursor);
			}
			
			GameController.resetInput();
			return;
		}
		
		if(GameController.isBackPressed()) {
			cancel();
			GameController.resetInput();
			return;
		}
		
		switch(GameController.getInputMode()) {
		case KeyInput.LEFT:
		case KeyInput.UP:
			// LEFT and UP move up, RIGHT and DOWN down; the cursor wraps within 0..maxChoice
			// inclusive.
			BattleHudPanel.commandCursor--;
			if (BattleHudPanel.commandCursor < 0) {
				BattleHudPanel.commandCursor = maxChoice;
			}
			break;
		case KeyInput.RIGHT:
		case KeyInput.DOWN:
			BattleHudPanel.commandCursor++;
			if (BattleHudPanel.commandCursor > maxChoice) {
				BattleHudPanel.commandCursor = 0;
			}
			break;
		}
		
		GameController.resetInput();
	}
	
	public void drawNone(Graphics g) {
	}
	
	//模式5
	public final void drawIntro(Graphics g) {
		// Counting happens in the draw step, so updateIntro's timeout is measured in frames:
		// introTicks is 1 on the first frame.
		introTicks++;
		actorState.paint(g, 0, 0, 0);
		actorState.updateFrame();
	}
	
	public final void updateIntro() {
		boolean shouldClose;
		
		int confirmsNeeded = 5;
		
		//确认键：按满次数后关闭
		if(GameController.isConfirmPressed()) {
			// Confirm closes only once confirmCount has reached 5, i.e. on the sixth confirm
			// counted from 0.
			if (confirmCount < confirmsNeeded) {
				confirmCount++;
				shouldClose = false;
			}
			else {
				shouldClose = true;
			}
			
			if(shouldClose) {
				close(0);
			}		
			
			GameController.resetInput();
			
			return;
		}
		
		if(GameController.isBackPressed()) {
			cancel();
			GameController.resetInput();
			return;
		}
		
		// With no confirm or back, the intro cancels itself on the frame where introTicks reaches
		// 21.
		if(introTicks <= 20){
			return;
		}
		
		cancel();
		GameController.resetInput();
	}
	
	private final void drawDots(Graphics g) {
		if (dotAnim == null) {
			return;
		}				
		for (int i = 0; i < dotCount; i++) {
			int curX = dotBaseX - directions[i][0];
			int curY = dotBaseY - directions[i][1];
			dotAnim.draw(g, curX, curY);
		}
	}	
	
	/**
	 * Each confirm adds a dot and restarts the idle count; obtain resets dotCount and idleTicks to
	 * 0 before use.
	 */
	private final void updateDots() {
		if (GameController.isConfirmPressed()) {
			dotCount++;
			idleTicks = 0;
			// The sixth press closes with 5, not 6, so the result never exceeds the five pentagon
			// positions.
			if (dotCount >= 6) {
				dotAnim = null;
				close(5);
				GameController.resetInput();
				return;
			}
			
			GameController.resetInput();
		}

		// 空闲检测
		if (idleTicks++ > 40) {
			dotAnim = null;
			close(dotCount);
			GameController.resetInput();
		}
	}
	
	//模式0
	public final void showList(String[] texts)
    {
        // layoutPopup must run before setSingleData because the list bounds come from the popup
        // fields: they are inset 15 pixels on each side, 30 from the top and 15 from the bottom.
        mode = 0;
        layoutPopup();
        resetState();
        list.setSingleData(texts, null, null, popupX + 15, popupY + 30, popupWidth - 30, popupHeight - 45);
    }
	
	// ------- 重新排版list -------
	private final void layoutPopup()
    {
		popupWidth = 176;                 //弹框宽度
		popupHeight = 208;            	  //弹框高度
		// Centred on both axes, unlike the mode 2/3 panel, which sits at a quarter of the spare
		// height.
		popupX = (ScreenInfo.width - popupWidth) / 2;   								//左边界
		popupY = (ScreenInfo.height - popupHeight) / 2; 									//上边界
    }
	
	// ------- 绘制list -------
	private final void drawPopup(Graphics g)
    {
		// 绘制外框
		UiPainter.drawClippedBorderBox(g, popupX, popupY, popupWidth, popupHeight);
		
		// 绘制列表框
		UiPainter.drawSelectedBox(g, popupX + 5, popupY + 10, popupWidth - 10, popupHeight - 20);

		// 绘制列表
		list.paint(g);
		
		// 绘制滚动条
		UiPainter.drawScrollThumb(g, 
            popupX + popupWidth - 15, 
            popupY + 25, 
            popupHeight - 50, 
            list.getCurrentPage(), 
            list.getPageCount());
    }
	
	// ------- 控制选择    -------
	private final void updateListInput()
    {
		
        int key = GameController.getInputMode();

        if(GameController.isConfirmPressed())
        {
            close(list.getSelectedIndex());
            return;
        }
        if(GameController.isBackPressed())
        {
            cancel();
            return;
        } else
        {
            // Keys other than confirm and back move the list cursor or page.
            list.handleKey(key);
            GameController.resetInput();
            return;
        }
    }
	
	//模式7
	public void showChoice(String title, String[] options) {
		mode = 7;
		this.title = title;
		this.options = options;
		lineSpacing = GameUtil.fontHeight + 2;
		
		// 计算选项窗口的位置和尺寸，使其居中并自适应内容
		if (title != null) {
			// Width is the title plus one character margin on each side, e.g. 6 characters at 12
			// pixels give 96; with no title, the longest option is measured the same way.
			boxWidth = (title.length() + 2) * GameUtil.charWidth;
			// Subtraction binds tighter than >>, so this is (width - boxWidth) / 2; a 96-pixel box
			// on a 240-pixel screen starts at 72.
			boxX = ScreenInfo.width - boxWidth >> 1;
			
			// One line per option plus one for the title, plus half a font height of margin above
			// and below; 3 options with lineSpacing 14 and fontHeight 12 give 4*14+12 = 68.
			boxHeight = (options.length + 1) * lineSpacing + GameUtil.fontHeight;
			boxY = ScreenInfo.height - boxHeight >> 1;
			
			// The half-font offset matches the margin added to boxHeight, and options start one
			// lineSpacing below the title.
			titleY = boxY + GameUtil.fontHeight / 2;
			optionsY = titleY + lineSpacing;
		} else {
			int longest = 0;
			for (int i = 0; i < options.length; i++) {
				longest = Math.max(longest, options[i].length());
			}
			boxWidth = (longest + 2) * GameUtil.charWidth;
			boxX = ScreenInfo.width - boxWidth >> 1;
			boxHeight = GameUtil.fontHeight + options.length * lineSpacing;
			boxY = (ScreenInfo.height - boxHeight) / 2;
			
			optionsY = boxY + GameUtil.fontHeight / 2; 
		}
		
		// Every call starts the cursor on the first option.
		selectedIndex = 0;
	}
	
	private void drawChoice(Graphics g) {
		// 绘制外框
		UiPainter.drawClippedBox(g, boxX, boxY, boxWidth, boxHeight);
		
		// 绘制题目
		if (title != null) {
			// 标题居中显示
			g.setColor(0);
			g.drawString(title, ScreenInfo.width >> 1, titleY, Graphics.TOP|Graphics.HCENTER);
		}
		
		// 绘制选项，支持高亮当前选项
		MessageUtil.drawSelectableLines(g, ScreenInfo.width >> 1, optionsY, options, lineSpacing, selectedIndex, Graphics.TOP |Graphics.HCENTER);
	}
	
	// ------- 控制选择    -------
	private void updateChoice() {
		
		int key;
		if(GameController.isConfirmPressed()) {
			close(selectedIndex);
			GameController.resetInput();
			return;
		}
		
		if(GameController.isBackPressed()) {
			cancel();
			GameController.resetInput();
			return;
		}
		
		// The key is read and input cleared before acting, so each press moves the selection once.
		key = GameController.getInputMode();		
		GameController.resetInput();

		// Only DOWN and UP move the selection, wrapping at both ends.
		switch(key) {
		case KeyInput.DOWN:
			selectedIndex++;
			if(selectedIndex > options.length-1) {
				// 循环
				selectedIndex = 0;
			}
			break;
		case KeyInput.UP:
			selectedIndex--;
			if(selectedIndex < 0) {
				// 循环
				selectedIndex = options.length-1;
			}
			break;
		}
	}
	
	/**-------------------- 获取单例 --------------------*/  
	public static final ConfirmDialog obtain(GameHost host) {
		// A single shared instance; each call replaces the host and restarts the counters.
		if (instance == null) {
			instance = new ConfirmDialog();
		}
		// mode, the list contents and the choice data keep whatever an earlier use left, so
		// callers set a mode afterwards through showList, showChoice, setupItems, reopen or the
		// public mode field.
		instance.setHost(host);
		instance.introTicks = 0;
		instance.confirmCount = 0;
		instance.dotCount = 0;
		instance.idleTicks = 0;
		return instance;
	}
	
	/**按当前模式绘制列表项
	 * @param w 宽度
	 * @param sums 每项左侧的数值
	 * */
	public void drawItems(Graphics g, int x, int y, int w, String[] labels, String[] values, int[] sums,int rowHeight, int selected) {
		// The list calls this with the rows of its current page; it first paints a highlight bar
		// at the cursor row, at itemHeight times getCursorInPage() below y.
		switch (mode) {
		case 0:
			if(!list.isEmpty()) {
				g.setColor(0x65d2bd);
				// Mode 0 fixes the bar at popupX+20 regardless of x, and centres the labels on x +
				// w/2.
				g.fillRect(popupX + 20, y + list.itemHeight * list.getCursorInPage(), popupWidth - 50, list.itemHeight);
			}
			
			UiPainter.drawMenuItems(g, x + w / 2, y, labels, rowHeight, list.getCursorInPage(), Graphics.TOP | Graphics.HCENTER);
			break;
		case 2:
		case 3:
			if(!list.isEmpty()) {
				g.setColor(0x65d2bd);
				// The bar stops one character width short of the right edge, clear of the scroll
				// thumb.
				g.fillRect(x + 2, y + list.itemHeight * list.getCursorInPage(), w - GameUtil.charWidth - 3, list.itemHeight);
			}
			
			// The sixth argument converts the 1-based page into the absolute index of the first
			// row on the page, for example page 2 with 6 rows per page gives 6, so enabled is read
			// for the right rows.
			UiPainter.drawCheckItems(g,
					x + 23,
					y, 
					labels, 
					rowHeight, 
					(list.getCurrentPage() - 1) * list.getItemsPerPage(),
					Graphics.TOP | Graphics.LEFT,
					enabled);
			
			// Values are right-aligned one character width plus 10 pixels inside the right edge,
			// mirroring the left-aligned labels at x+23.
			UiPainter.drawCheckItems(g,
					x + w - GameUtil.charWidth - 10,
					y, 
					values, 
					rowHeight, 
					(list.getCurrentPage() - 1) * list.getItemsPerPage(), 
					Graphics.TOP | Graphics.RIGHT,
					enabled);
			
			UiPainter.drawVerticalTicks(g, x + 2, y + 1, rowHeight, sums);
			break;
		}
	}
    
	//模式6的布局
	private void layoutMini() {
		miniWidth = 140;
		miniHeight = 40;
		miniX = (ScreenInfo.width - miniWidth) / 2;
		miniY = (ScreenInfo.height - miniHeight) / 2;
		
		// The knob travels over the track icon's width minus 6, split into four steps in
		// updateMini.
		sliderTrackWidth = UiPainter.iconFont.getIconWidth(121) - 6;
	}
	
	/**
	 * The knob's x is the left end of the centred track icon plus sliderOffset.
	 */
	private void drawMini(Graphics g) {
		// 绘制外框
		UiPainter.drawClippedBox(g, miniX, miniY, miniWidth, miniHeight);
		
		// 绘制滑动条底槽
		UiPainter.iconFont.drawIcon(g, miniX + (miniWidth / 2), miniY + (miniHeight / 2), 121, Graphics.HCENTER|Graphics.TOP);
		
		// 绘制左侧图标
		UiPainter.iconFont.drawIcon(g, miniX + 5, miniY + (miniHeight / 2), 122, Graphics.LEFT | Graphics.VCENTER);
		
		// 绘制右侧图标
		UiPainter.iconFont.drawIcon(g, miniX + miniWidth - 5, miniY + (miniHeight / 2), 123, Graphics.RIGHT | Graphics.VCENTER);
		
		// 绘制滑块
		UiPainter.iconFont.drawIcon(g, miniX + ((miniWidth - UiPainter.iconFont.getIconWidth(121)) / 2) + sliderOffset, miniY + (miniHeight / 2), 27, Graphics.LEFT | Graphics.VCENTER);
	}
	
	/**
	 * Back and confirm both close with 0; each step is passed to setVolume immediately, so there
	 * is no value to restore on close.
	 */
	private void updateMini() {
		int key;
		
		if(GameController.isBackPressed()) {
			close(0);
			GameController.resetInput();
			return;
		}
		
		if(GameController.isConfirmPressed()) {
			close(0);
			GameController.resetInput();
			return;
		}
		
		key = GameController.getInputMode();
		
		GameController.resetInput();
		switch(key) {
		case KeyInput.LEFT:
			level -= 20;
			// At a limit the level is clamped and the offset is left unchanged, keeping knob and
			// level in step: from 80, four LEFT presses reach 0 and move the knob back four
			// quarters.
			if (level < 0) {
				level = 0;
			} else {
				sliderOffset -= (sliderTrackWidth / 4);
			}
			GameUtil.setVolume(level);
			break;
		case KeyInput.RIGHT:
			level += 20;
			if (level > 80) {
				level = 80;
			} else {
				sliderOffset += (sliderTrackWidth / 4);
			}
			GameUtil.setVolume(level);
			break;
		}
	}
 }
