/*
 * Lets the player spend a score on item records. reset keeps the rows of record table 6 that have
 * a positive cost and a level requirement the player meets, and hands them to a PagedList. update
 * opens a yes/no ConfirmDialog on confirm. onDialogResult then takes the cost from
 * playerState.score and adds the item by its original table row index. While either dialog is
 * open, update ignores input; closeMessage and closeDialog clear the dialogs.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import rpg.basic.db.DbRecord;
import rpg.basic.gameUtil.GameHost;
import rpg.basic.gameUtil.GameUtilListener;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;
import rpg.extend.game.GameController;
import rpg.extend.game.GameData;
import rpg.extend.game.PlayerState;
import rpg.extend.gameUtils.ConfirmDialog;
import rpg.extend.gameUtils.DialogBox;
import rpg.extend.gameUtils.UiPainter;

/**
 * 高级徽章兑换窗口
 */
public class MedalExchangePanel implements Drawable, GameUtilListener, GameHost, UiPanel {

    private PlayerState playerState;
    public static final String[] messages = {"钱不够了，商城中可购买金钱！", "交易成功!"};
    private int panelX;
    private int panelY;
    private int listWidth;
    private int listHeight;
    private int listX;
    private int listY;
    private int panelWidth;
    private int boxHeight;
    private int lineHeight;
    private String[] itemDescriptions;
    private String[] itemNames;
    private String[] itemCosts;
    private int[] itemIcons;
    private PagedList cursor;
    /**
     * Maps each shown row to its row index in table 6, since filtering shifts positions.
     */
    private int[] itemIndexes;
    /**
     * Non-null while the yes/no prompt is open; draw paints it last, above any message popup.
     */
    private ConfirmDialog confirmDialog;
    private DialogBox messageDialog;

    public MedalExchangePanel() {
        this.playerState = PlayerState.getInstance();
        this.layout();
    }

    /**
     * Registers this panel with the popup; closeMessage sets messageDialog back to null.
     */
    private void showMessage(String s) {
        this.messageDialog = DialogBox.show(this);
        this.messageDialog.showPopup(s, 18);
    }

    protected void layout() {
        // With fontHeight 16: lineHeight 20, listY 36, listWidth = 230 - (15 + 5) × 2 = 190, and
        // listHeight = 290 - (36 - 10) - 20 - 16 + 4 = 232.
        lineHeight = BasicUtil.fontHeight + 4;
        this.panelWidth = 230;
        this.boxHeight = 290;
        this.panelX = (ScreenInfo.screenWidth - this.panelWidth) / 2;
        this.panelY = 10;
        this.listX = this.panelX + 15;
        this.listY = this.panelY + BasicUtil.fontHeight + 10;
        this.listWidth = this.panelWidth - (this.listX - this.panelX + 5) * 2;
        this.listHeight = this.boxHeight - (this.listY - this.panelY) - lineHeight - BasicUtil.fontHeight + 4;
    }

    /**
     * The two dialogs are painted after the panel and header so they lie on top.
     */
    public void draw(Graphics g) {
        UiPainter.drawFramedPanel(g, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        UiPainter.drawSelectedBox(g, this.panelX, this.panelY, this.panelWidth, this.boxHeight);
        UiPainter.drawRoundPanel(g, this.listX - 3, this.listY - 3, this.listWidth + 6, this.listHeight + 3);
        this.cursor.paint(g);
        UiPainter.drawScrollThumb(g, this.listX + this.listWidth + 8, this.listY, this.listHeight, this.cursor.getCurrentPage(), this.cursor.getPageCount());
        UiPainter.drawTitleBanner(g, this.listX + this.listWidth / 2 - 45, this.listY + this.listHeight, 90, this.cursor.getCurrentPage(), this.cursor.getPageCount());
        this.paintDescription(g);
        this.paintHeader(g);
        if (this.messageDialog != null) {
            this.messageDialog.render(g);
        }
        if (this.confirmDialog != null) {
            this.confirmDialog.draw(g);
        }
    }

    public void paintHeader(Graphics g) {
        g.setColor(UiPainter.borderDarkColor);
        g.drawString("现有高级徽章数：" + PlayerState.getInstance().getScore(), this.panelX + this.panelWidth / 2, this.panelY + 2, Graphics.HCENTER | Graphics.TOP);
        g.drawLine(this.panelX, this.panelY + BasicUtil.fontHeight + 3, this.panelX + this.panelWidth, this.panelY + BasicUtil.fontHeight + 3);
        g.setColor(0);
        g.drawLine(this.panelX, this.panelY + BasicUtil.fontHeight + 4, this.panelX + this.panelWidth, this.panelY + BasicUtil.fontHeight + 4);
    }

    public void paintDescription(Graphics g) {
        // Draws only when the selected index is inside the list. An empty list draws nothing.
        if (this.cursor.getSelectedIndex() < this.itemDescriptions.length) {
            UiPainter.drawShiftedText(g, this.itemDescriptions[this.cursor.getSelectedIndex()], this.panelX + 24, this.panelY + this.boxHeight - lineHeight, lineHeight);
        }
    }

    /**
     * Runs in two passes: it fills full-size scratch arrays with the matching rows, then copies
     * the first available entries into exact-size arrays. For example, 10 records with 3 matches
     * give arrays of length 3, with itemIndexes holding the original rows such as 1, 4 and 9. The
     * level test uses playerState.level at the moment reset runs.
     */
    public void reset() {
        this.cursor = new PagedList(this);
        final RecordDatabase db = RecordDatabase.getInstance();
        final int count = db.getCount(6);
        final String[] names = new String[count];
        final String[] descriptions = new String[count];
        final int[] icons = new int[count];
        final String[] prices = new String[count];
        final int[] indexes = new int[count];
        int available = 0;
        // 只保留有价格且等级已满足的记录
        for (int i = 0; i < count; ++i) {
            final DbRecord record = db.getRecord(6, i);
            final int cost = record.getInt(9);
            // Column 9 holds the cost and column 8 is compared with the player's level; name,
            // description and icon come from columns 0, 1 and 10.
            if (cost > 0 && record.getInt(8) <= this.playerState.level) {
                names[available] = record.getString(0);
                prices[available] = String.valueOf(cost);
                descriptions[available] = record.getString(1);
                icons[available] = record.getInt(10);
                indexes[available] = i;
                available++;
            }
        }
        this.itemNames = new String[available];
        this.itemDescriptions = new String[available];
        this.itemIcons = new int[available];
        this.itemCosts = new String[available];
        this.itemIndexes = new int[available];
        System.arraycopy(names, 0, this.itemNames, 0, available);
        System.arraycopy(descriptions, 0, this.itemDescriptions, 0, available);
        System.arraycopy(icons, 0, this.itemIcons, 0, available);
        System.arraycopy(prices, 0, this.itemCosts, 0, available);
        System.arraycopy(indexes, 0, this.itemIndexes, 0, available);
        // Rows start 10 px below listY and the height shrinks by the same 10 to fit inside the
        // drawn frame.
        this.cursor.setSingleData(this.itemNames, this.itemCosts, this.itemIcons, this.listX, this.listY + 10, this.listWidth, this.listHeight - 10);
    }

    /**
     * Does nothing while a dialog is open. Confirm opens the prompt and back closes the screens;
     * each path resets input and returns, so the cursor never sees those keys.
     */
    public void update() {
        if (this.messageDialog == null && this.confirmDialog == null) {
            if (GameController.isConfirmPressed()) {
                this.confirmDialog = ConfirmDialog.obtain(this);
                this.confirmDialog.showChoice("是否要换取高级装备", GameData.yesNoLabels);
                GameController.resetInput();
                return;
            }
            if (GameController.isBackPressed()) {
                this.clearLists();
                GameController.resetInput();
                return;
            }
            final int inputMode = GameController.getInputMode();
            this.cursor.handleKey(inputMode);
            GameController.resetInput();
        }
    }

    /**
     * Nulls the row arrays, then calls closeAll, which releases slots 0–4 and restores the
     * previous controller state.
     */
    protected void clearLists() {
        this.itemNames = null;
        this.itemDescriptions = null;
        this.itemIcons = null;
        this.itemCosts = null;
        this.itemIndexes = null;
        GameUiManager.closeAll();
    }

    /**
     * Same row layout as the shop list: the highlight bar at y + selected × itemHeight - 1, names
     * 23 px in, costs right-aligned and icon ticks in the left margin.
     */
    public void drawItems(Graphics g, int x, int y, int w, String[] labels, String[] costs, int[] icons, int itemHeight, int selected) {
        final int textX = x + 23;
        if (!this.cursor.isEmpty()) {
            UiPainter.drawButton(g, x, y + selected * itemHeight - 1, w, BasicUtil.fontHeight + 1, true);
        }
        UiPainter.drawMenuItems(g, textX, y, labels, itemHeight, selected, Graphics.TOP | Graphics.LEFT);
        final int rightX = x + w - BasicUtil.charWidth;
        UiPainter.drawMenuItems(g, rightX, y, costs, itemHeight, selected, Graphics.TOP | Graphics.RIGHT);
        final int tickY = y + 1;
        final int tickX = x + 2;
        UiPainter.drawVerticalTicks(g, tickX, tickY, itemHeight, icons);
    }

    public void closeMessage() {
        this.messageDialog = null;
    }

    public void closeDialog() {
        this.confirmDialog = null;
    }

    /**
     * Choice 0 buys. With score 12 and cost 5, the score becomes 7 and the record at
     * itemIndexes[selected] is added; with cost 15 the shortage message shows instead. The prompt
     * is cleared in every case.
     */
    public void onDialogResult(int index) {
        if (index == 0 && !this.cursor.isEmpty()) {
            int selected = this.cursor.getSelectedIndex();
            int cost = Integer.parseInt(this.itemCosts[selected]);
            if (cost <= this.playerState.score) {
                this.playerState.score -= cost;
                final int itemIndex = this.itemIndexes[selected];
                PlayerState.getInstance().addItem(itemIndex);
            } else {
                this.showMessage("您的高级徽章数量不够，继续努力搜集吧");
            }
        }
        this.confirmDialog = null;
    }

    /**
     * Clears and drops only the cursor; the row arrays stay until the next reset or clearLists.
     */
    public void release() {
        if (this.cursor != null) {
            this.cursor.clear();
            this.cursor = null;
        }
    }
}
