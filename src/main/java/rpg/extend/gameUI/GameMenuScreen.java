/*
 * Runs the in-game menu as a screen with three modes. The top bar (MODE_MENU) passes keys up to
 * GameUiManager until confirm or DOWN moves focus to a PagedList of six items (MODE_LIST).
 * Choosing an item does one of three things: it closes the menu, it opens the save-slot screen or
 * help page (both MODE_SAVE, told apart by the list selection), or it opens a ConfirmDialog.
 * Answers come back through onDialogResult, which uses the still-selected list item to choose
 * between returning to the main menu, overwriting a save and switching sound. Save slots, help
 * text and sound options live in the GameMainScreen fetched in the constructor.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import rpg.basic.info.ScreenInfo;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.GameController;
import rpg.extend.game.GameData;
import rpg.extend.game.GameMainScreen;
import rpg.extend.gameUtils.ConfirmDialog;
import rpg.extend.gameUtils.MessageUtil;
import rpg.extend.gameUtils.UiPainter;

/**
 * 游戏内菜单界面，包含继续游戏、存档、声音、帮助、返回主菜单、退出游戏等选项。
 * 支持存档槽位选择、帮助界面，以及确认对话框。
 */
public class GameMenuScreen implements UiPanel, Drawable, GameHost {
    private int screenX, screenY;           // 面板左上角屏幕坐标
    private int panelWidth, panelHeight;     // 面板尺寸
    private int contentX, contentY;          // 内容区域左上角坐标
    private int contentWidth, listHeight;    // 内容区域宽度和可用高度
    /**
     * Set by handleSaveSlots and selectItem, and cleared by closeDialog and at the start of
     * onDialogResult.
     */
    public ConfirmDialog activeDialog;       // 当前活跃的确认对话框（null 表示无）
    /**
     * Holds a single group, so PagedList's LEFT and RIGHT wrap back to group 0 and reload it. That
     * reload resets the selection to 继续游戏.
     */
    public static final String[][] MENU_ITEMS = {{"继续游戏", "存档", "声音", "帮助", "返回主菜单", "退出游戏"}};
    public static final int MODE_MENU = 0;   // 模式：顶部栏获得焦点
    public static final int MODE_LIST = 1;   // 模式：菜单列表获得焦点

    /**
     * Shared by the save-slot screen and the help page. draw and update tell them apart by whether
     * the list's selected index is 帮助.
     */
    public static final int MODE_SAVE = 2; // 模式：存档槽位或帮助界面

    /**
     * These values are positions in MENU_ITEMS[0]. selectItem and onDialogResult compare them with
     * the list's selected index.
     */
    public final static int 继续游戏 = 0;
    public final static int 存档 = 1;
    public final static int 声音 = 2;
    public final static int 帮助 = 3;
    public final static int 返回主菜单 = 4;
    public final static int 退出游戏 = 5;
    
    private GameMainScreen mainScreen;        // 活跃会话引用
    private PagedList list;                   // 菜单项列表（处理分页和键盘导航）
    private int mode;                          // 当前模式（MODE_MENU/MODE_LIST/MODE_SAVE）
    public static final int[] MENU_ICON_IDS =
            {
                    14,
                    22,
                    18,
                    23
            };

    /** 构造器，从 GameController 获取 GameMainScreen 引用，初始化布局 */
    public GameMenuScreen() {
        // Fetched once here. Save slots, help text and sound options are all read through this
        // reference later.
        this.mainScreen = GameController.getInstance().getMainScene();
        this.initLayout();
    }

    /** 初始化菜单布局参数（画面底部弹出式） */
    private void initLayout() {
        this.panelWidth = 230;  // 面板宽度
        this.panelHeight = 280; // 面板高度
        // 面板紧贴屏幕底部（下边距 10px）
        this.screenY = ScreenInfo.height - this.panelHeight - 10;
        this.screenX = (ScreenInfo.width - this.panelWidth) / 2;
        this.contentX = this.screenX + 15;  // 内容左边距
        this.contentY = this.screenY + 20;  // 内容顶部边距
        this.contentWidth = this.panelWidth - 35;
        // reset sets the row spacing to twice the font height, so this height holds 240 / (2 ×
        // fontHeight) rows. A font height of 16 gives 7 rows, which fits all six items on one
        // page.
        this.listHeight = this.panelHeight - 40; // 可用高度
        this.list = new PagedList(this); // 创建列表，传入 GameMenuScreen 作为 Drawable 实现
    }

    /**
     * 菜单绘制流程：
     * 1. 全屏背景
     * 2. 顶部图标行
     * 3. 根据模式绘制不同内容：
     *    - 顶部栏/列表模式：带选中框的列表 + 滚动条
     *    - 存档槽位：委托 GameMainScreen 绘制（帮助界面不在此绘制）
     * 4. 确认对话框（如存在）
     */
    public void draw(Graphics graphics) {
        UiPainter.drawFramedPanel(graphics, 0, 0, ScreenInfo.width, ScreenInfo.height); // 全屏背景
        // The last argument highlights the icon row only while the top bar has focus.
        UiPainter.drawIconRow(graphics, this.screenX + 10, this.screenY, 5, this.mode == MODE_MENU); // 顶部图标行
        switch (this.mode) {
            case MODE_MENU:
            case MODE_LIST:
                // 顶部栏模式和列表模式共用同一套列表绘制逻辑
                UiPainter.drawSelectedBox(graphics, this.screenX, this.screenY, this.panelWidth, this.panelHeight); // 面板背景框
                this.list.paint(graphics); // 绘制列表项（委托回 this.drawItems()）
                UiPainter.drawScrollThumb(graphics, this.contentX + this.contentWidth + 8, this.contentY - 3, this.listHeight, this.list.getCurrentPage(), this.list.getPageCount()); // 滚动条
                break;
            case MODE_SAVE:

                // Nothing is drawn here for the help page; update paints it on every tick onto
                // GameController's graphics.
                if (this.list.getSelectedIndex() == GameMenuScreen.帮助) {
                } else {
                    this.mainScreen.drawScreen(graphics); // 委托存档界面绘制
                }
            default:
                break;
        }
        if (this.activeDialog != null) {
            // Drawn after the mode's content, so the dialog covers it.
            this.activeDialog.draw(graphics); // 绘制弹窗
        }


    }

    public void update() {
        int key = GameController.getInputMode();
        switch (this.mode) {
            case MODE_MENU:

                // Confirm or DOWN moves focus to the list, and any other key goes to the outer
                // menu. Input is reset in both cases.
                if (!GameController.isConfirmPressed() && key != KeyInput.DOWN) {
                    GameUiManager.handleKey(key); // 委托上层菜单处理按键
                } else {
                    this.mode = MODE_LIST;
                }
                GameController.resetInput();
                break;
            case MODE_LIST:
                if (GameController.isBackPressed()) {
                    this.mode = MODE_MENU;
                }
                else if (GameController.isConfirmPressed()) {
                    // Returns at once, so the confirm key is not also passed to the list.
                    this.selectItem(); // FIRE 键：选择该项
                    GameController.resetInput();
                    return;
                }
                this.list.handleKey(key); // 列表导航（切换项/翻页）
                GameController.resetInput();
                break;
            case MODE_SAVE:

                if (this.list.getSelectedIndex() == GameMenuScreen.帮助) {
                    // The help page and its soft-key icons are painted from update, not draw. The
                    // icon's side follows whichever soft key acts as confirm.
                    this.mainScreen.drawHelpPage(GameController.getGraphics());
                    GameController.getInstance();
                    if (GameController.getConfirmSoftKey() == KeyInput.SOFT_LEFT) {
                        UiPainter.drawBottomIcons(GameController.getGraphics(), -1, 25);

                    } else {
                        UiPainter.drawBottomIcons(GameController.getGraphics(), 25, -1);

                    }

                    if (GameController.isBackPressed()) {

                        this.mode = MODE_LIST;
                    }
                    GameController.resetInput();
                    break;
                } else {
                    this.handleSaveSlots();
                    break;
                }
            default:
                return;
        }

    }


    private void handleSaveSlots()
    {
        // Back and confirm exclude each other, but the direction switch below runs in either case.
        if (GameController.isBackPressed()) {

            this.mode = MODE_LIST;
        }
        else
        if (GameController.isConfirmPressed()) {
            // 存档操作：先检查该槽位是否已有存档
            if (MessageUtil.hasSave(this.mainScreen.getSelectedIndex())) {
                // Overwriting needs an answer from the dialog. onDialogResult saves on result 0
                // because the list still points at 存档.
                this.activeDialog = ConfirmDialog.obtain(this); // 创建确认弹窗
                this.activeDialog.showChoice("是否覆盖存档?", GameData.yesNoLabels); // 显示确认提示
            } else {
                // 空槽位直接存档，不弹窗
                MessageUtil.saveSlot(this.mainScreen.getSelectedIndex());
            }
        }
        // UP and DOWN move the slot cursor kept by the main screen, and getSelectedIndex reads
        // that cursor when saving.
        switch (GameController.getInputMode()) {
            case KeyInput.UP:
                this.mainScreen.moveSelectionUp();
                break;

            case KeyInput.DOWN:

                this.mainScreen.moveSelectionDown();
                break;
            default:
                break;
        }
        GameController.resetInput();
    }


    /** 重置菜单：回到顶部栏模式，重新加载菜单项数据 */
    public void reset() {
        // Back to the top bar. setData reloads the group, so the selection starts again at 继续游戏.
        this.mode = MODE_MENU;
        // Rows are spaced twice the font height apart, and drawItems draws each row box fontHeight
        // + 10 tall at that spacing.
        this.list.setData(MENU_ITEMS, this.contentX, this.contentY, this.contentWidth, this.listHeight, BasicUtil.fontHeight * 2);
    }

    /**
     * 处理菜单项点击（按 FIRE 键时触发）。
     * 根据当前选中项执行对应操作。
     */
    private void selectItem() {
        // The list keeps this index after the call, and onDialogResult relies on that to know
        // which dialog answered.
        switch (this.list.getSelectedIndex()) {
            case GameMenuScreen.继续游戏: { // 继续游戏：返回游戏
                this.mode = MODE_MENU;
                GameUiManager.closeAll();
                break;
            }
            case GameMenuScreen.存档: { // 存档：进入存档选择界面
                this.mode = MODE_SAVE;
                this.mainScreen.refreshSlots();
                break;
            }
            case GameMenuScreen.声音: { // 声音：打开开关询问弹窗
                this.activeDialog = ConfirmDialog.obtain(this);
                this.activeDialog.showChoice("开启声音？", this.mainScreen.soundOptions); // 传入当前声音开关状态
                break;
            }
            case GameMenuScreen.帮助: { // 帮助：显示帮助信息
                this.mode = MODE_SAVE;
                this.mainScreen.loadHelpText();
                break;
            }
            case GameMenuScreen.返回主菜单: { // 返回主菜单：弹窗确认
                this.activeDialog = ConfirmDialog.obtain(this);
                this.activeDialog.showChoice("是否返回主菜单", GameData.yesNoLabels);
                break;
            }
            case GameMenuScreen.退出游戏: { // 退出游戏：设置退出标志并通知控制器
                GameMainScreen.flagReturn = true;
                GameController.getInstance().handleKey(32);
                break;
            }
        }
    }

    // ---- Drawable 接口实现：列表项绘制 ----

    /**
     * 绘制列表项（由 PagedList 回调）。
     * 非顶部栏模式下，选中项使用高亮色、偏移 2 像素并绘制指示图标。
     */
    public void drawItems(Graphics g, int x, int y, int width, String[] labels, String[] values, int[] icons, int rowSpacing, int selected) {
        // Rows step down from y by rowSpacing. With rowSpacing 32, row 2 starts at y + 64, and the
        // selected row is drawn 2 pixels further right and down.
        for (int index = 0; index < labels.length; ++index) {
            int shift = 0;
            int fillColor = UiPainter.panelColor;
            int textColor = UiPainter.textColor;
            // In MODE_MENU no row is highlighted, which leaves the visible focus on the top bar.
            if (selected == index && this.mode != MODE_MENU) {
                shift = 2;
                fillColor = UiPainter.activeColor;
                textColor = 0;
            }
            g.setColor(fillColor);
            g.fillRoundRect(x + 25 + shift, y + rowSpacing * index + shift, width - 50, BasicUtil.fontHeight + 10, 12, 12);
            g.setColor(0);
            g.drawRoundRect(x + 25 + shift, y + rowSpacing * index + shift, width - 50, BasicUtil.fontHeight + 10, 12, 12);
            g.setColor(textColor);
            g.drawString(labels[index], x + width / 2 + shift, y + rowSpacing * index + 3 + shift, Graphics.TOP | Graphics.HCENTER);
            if (selected == index && this.mode != MODE_MENU) {
                // The icon is anchored at the bottom-right corner of the row box and moves with
                // the box's shift.
                UiPainter.drawIconAt(g, x + shift + width - 50, y + rowSpacing * index + shift + BasicUtil.fontHeight + 10, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /** 确认对话框关闭：清空引用 */
    public void closeDialog() {
        this.activeDialog = null;
    }

    /**
     * 确认对话框结果回调。
     * 根据弹窗来源（当前菜单项）分别处理不同的确认操作：
     * - 返回主菜单：确认后通知控制器
     * - 存档：确认覆盖存档
     * - 声音：确认开启/关闭声音
     */
    public void onDialogResult(int result) {
        // The reference is dropped before acting, whatever the answer was.
        this.activeDialog = null;
        int selected = this.list.getSelectedIndex();
        // The dialog's source is taken from the list selection: 返回主菜单, 存档 (overwrite) or 声音.
        // Result 0 is the confirming answer in the first two; for 声音, 0 turns sound on and any
        // other result turns it off.
        if (selected == GameMenuScreen.返回主菜单) {
            if (result == 0) {
                // 确认返回主菜单
                GameController.getInstance().handleKey(2);
            }
        } else if (selected == 存档) {
            if (result == 0) {
                // 确认存档覆盖操作
                MessageUtil.saveSlot(this.mainScreen.getSelectedIndex());
            }
        } else if (selected == GameMenuScreen.声音) {
            if (result == 0) {
                BasicUtil.setSound(true);
            } else {
                BasicUtil.setSound(false);
            }
        }
    }

    @Override
    public void release() {}
}
