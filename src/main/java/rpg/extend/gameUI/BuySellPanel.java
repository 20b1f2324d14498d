/*
 * Runs a shop screen with two states: state 0 shows a buy/sell chooser, and state 1 shows a paged
 * list of the chosen ShopData with a quantity panel. The host must call reset first, because it
 * creates the PagedList; in mode 3 reset skips the chooser and loads the list at once. After that,
 * update and draw are called each frame, and update passes keys to the chooser or the trade
 * handler, then clears controller input. loadItems fills the single-group row arrays from
 * currentData and hands them to the PagedList. Trades go through ShopData.trade with the panel's
 * mode.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyEvent;
import rpg.basic.gameUtil.GameUtilListener;
import rpg.basic.info.ScreenInfo;
import rpg.basic.other.ShopData;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.GameController;
import rpg.extend.game.PlayerState;
import rpg.extend.gameUtils.DialogBox;
import rpg.extend.gameUtils.UiPainter;

/**
 * 购买 出售背包类 消费回收面板
 */
public class BuySellPanel implements Drawable, GameUtilListener, UiPanel {

    public static final String[] titles = {"商店"};



    /**
     * Index 0 is shown when the count hits its cap outside mode 3, and index 2 when it does so in
     * mode 3.
     */
    public static final String[] messages = {"钱不够或已到最大购买量", "交易成功!", "钱不够或已到最大购买量"};
    /**
     * Each of these four 2-D arrays has one group slot, index 0. loadItems replaces the inner
     * arrays, and the outer arrays go whole to PagedList.setDataWithValues.
     */
    protected String[][] descriptions = new String[1][];
    protected String[][] names = new String[1][];
    protected String[][] prices = new String[1][];
    protected int[][] icons = new int[1][];
    /**
     * 0 means buy and 1 means sell in the chooser; beginTrade picks buyData or sellData from it.
     */
    protected int selectedSide;
    /**
     * Copy of the cursor's row, refreshed at the end of handleTrade; paintCountPanel reads the
     * unit price through it.
     */
    protected int selectedIndex;
    /**
     * True while the quantity panel is open for the selected row, false while browsing the list.
     */
    protected boolean trading;
    /**
     * Quantity being adjusted, kept between 0 and getMaxCount for the selected row.
     */
    protected int tradeCount;
    protected KeyEvent input;
    private boolean limitReached;
    /**
     * Non-null while a popup is shown; draw renders it over the panel and closeMessage drops it.
     */
    protected DialogBox dialog;
    protected PagedList cursor;
    /**
     * Passed to ShopData.loadItems, trade and getMaxCount. Mode 3 means one ShopData and no
     * chooser, and paintHeader reads getCounter in mode 0 and getItemCount otherwise.
     */
    private int mode;
    private ShopData buyData;
    private ShopData sellData;
    /**
     * 0 is the buy/sell chooser and 1 is the trade list; it picks the branch in both draw and
     * update.
     */
    private int state = 0;
    /**
     * ShopData behind the list: buyData or sellData after beginTrade, or the single goods in mode
     * 3.
     */
    private ShopData currentData;
    private int panelX;
    private int innerWidth;
    private int innerHeight;
    private int panelY;
    private int listX;
    private int listY;
    private int panelWidth;
    private int panelHeight;
    private int rowHeight;

    /**
     * In mode 3 only the first ShopData is kept and sellData is ignored. reset must still run
     * before draw or update.
     */
    public BuySellPanel(ShopData buyData, ShopData sellData, int mode) {
        this.input = KeyEvent.getInstance();
        if (mode == 3) {
            this.initWithItem(buyData);
        } else {
            this.init(buyData, sellData, mode);
        }
    }

    /**
     * Registers this panel with the popup; closeMessage is what sets dialog back to null.
     */
    protected void showMessage(String message) {
        this.dialog = DialogBox.show(this);
        this.dialog.showPopup(message, -1);
    }

    /**
     * Stores both sides for the chooser; currentData stays unset until beginTrade picks one.
     */
    protected final void init(ShopData buyData, ShopData sellData, int mode) {

        this.buyData = buyData;
        this.sellData = sellData;
        this.mode = mode;
        this.layout();
    }

    public void initWithItem(ShopData goods) {
        this.currentData = goods;
        this.mode = 3;
        this.layout();
    }

    /**
     * Lays out a fixed 230 × 290 panel, centred horizontally and 10 px from the top. rowHeight
     * fits two text lines plus 4, e.g. 36 with fontHeight 16, and that band is kept at the bottom
     * for the description.
     */
    protected void layout() {
        rowHeight = BasicUtil.fontHeight + BasicUtil.fontHeight + 4;
        this.panelWidth = 230;
        this.panelHeight = 290;
        this.panelX = (ScreenInfo.screenWidth - this.panelWidth) / 2;
        this.panelY = 10;
        this.listX = this.panelX + 15;
        this.listY = this.panelY + BasicUtil.fontHeight + 10;
        // Leaves a 15 px margin on each side: 230 - 30 = 200.
        this.innerWidth = this.panelWidth - 30;
        // With fontHeight 16: listY = 36, 26 below the panel's top, so innerHeight = 290 - 26 - 36
        // - 16 + 4 = 216.
        this.innerHeight = this.panelHeight - (this.listY - this.panelY) - this.rowHeight - BasicUtil.fontHeight + 4;
    }

    /**
     * Paints the screen for the current state, then any popup last so it lies on top.
     */
    public void draw(Graphics g) {
        switch (this.state) {
            case 0:
                this.paintSideChooser(g);
                break;

            case 1:
                this.paintTrade(g);
                break;
        }

        if (this.dialog != null) {
            this.dialog.render(g);
        }
    }

    private static final String[] labels = {"买", "卖", "价钱", "数量", "金钱:", "持有数:"};

    /**
     * Both labels land on the same two rows in either branch; only the arrow frame moves, beside
     * the top row for buy and one fontHeight lower for sell.
     */
    protected void paintSideChooser(Graphics g) {
        // 买/卖 选择框，箭头指向当前选项
        UiPainter.drawClippedBorderBox(g, ScreenInfo.screenWidth / 4, ScreenInfo.screenHeight / 3, ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 4);
        int centerX = ScreenInfo.screenWidth / 2;
        int topY = ScreenInfo.screenHeight * 3 / 8;
        int offset = 15;
        if (this.selectedSide == 0) {
            UiPainter.iconFont.drawFrame(g, centerX - offset, topY + 2, 13, Graphics.RIGHT | Graphics.TOP);
            g.setColor(UiPainter.textColor);
            g.drawString(this.labels[0], centerX, topY, Graphics.TOP | Graphics.HCENTER);
            g.setColor(UiPainter.textColor);
            g.drawString(this.labels[1], centerX, topY + BasicUtil.fontHeight, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.setColor(UiPainter.textColor);
            g.drawString(this.labels[1], centerX, topY + BasicUtil.fontHeight, Graphics.TOP | Graphics.HCENTER);
            g.setColor(UiPainter.textColor);
            g.drawString(this.labels[0], centerX, topY, Graphics.TOP | Graphics.HCENTER);
            UiPainter.iconFont.drawFrame(g, centerX - offset, topY + BasicUtil.fontHeight + 2, 13, Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * Paint order sets the layering: backdrop, panel, description, list frame, rows, the optional
     * quantity panel over the rows, scrollbar, page banner, then the header.
     */
    protected void paintTrade(Graphics g) {
        //size = 230 * 290
        UiPainter.drawFramedPanel(g, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        UiPainter.drawSelectedBox(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        this.paintItemName(g);
        UiPainter.drawRoundPanel(g, this.listX - 3, this.listY - 3, this.innerWidth + 6, this.innerHeight + 3);
        this.cursor.paint(g);
        if (this.trading && this.hasItems()) {
            // The quantity panel is four text lines tall, inset 10 px on each side and centred
            // vertically in the list. With innerHeight 216 and fontHeight 16, y = listY + (216 -
            // 64) / 2 = listY + 76.
            this.paintCountPanel(g, this.listX + 10, this.listY + (this.innerHeight - BasicUtil.fontHeight * 4) / 2, this.innerWidth - 20, BasicUtil.fontHeight * 4);
        }

        UiPainter.drawScrollThumb(g, this.listX + this.innerWidth + 8, this.listY, this.innerHeight, this.cursor.getCurrentPage(), this.cursor.getPageCount());
        UiPainter.drawTitleBanner(g, this.listX + this.innerWidth / 2 - 45, this.listY + this.innerHeight, 90, this.cursor.getCurrentPage(), this.cursor.getPageCount());
        this.paintHeader(g);
    }

    /**
     * Shows the player's money on the left and, on the right, how many of the selected item they
     * hold.
     */
    public void paintHeader(Graphics g) {
        g.setColor(UiPainter.borderDarkColor);
        int itemId = this.currentData.getItemId(this.cursor.getSelectedIndex());
        // A negative item id shows 0 held.
        int heldCount = itemId < 0 ? 0 : (this.mode == 0 ? PlayerState.getInstance().getCounter(itemId) : PlayerState.getInstance().getItemCount(itemId));
        g.drawString(this.labels[4] + PlayerState.getInstance().getMoney(), this.panelX + 15, this.panelY + 2, Graphics.LEFT | Graphics.TOP);
        g.drawString(this.labels[5] + heldCount, this.panelX + this.panelWidth - 15, this.panelY + 2, Graphics.RIGHT | Graphics.TOP);
        // Two adjacent lines, border colour and then black, form the separator under the header
        // text.
        g.drawLine(this.panelX, this.panelY + BasicUtil.fontHeight + 3, this.panelX + this.panelWidth, this.panelY + BasicUtil.fontHeight + 3);
        g.setColor(0);
        g.drawLine(this.panelX, this.panelY + BasicUtil.fontHeight + 4, this.panelX + this.panelWidth, this.panelY + BasicUtil.fontHeight + 4);
    }

    /**
     * Shows the count between two arrow frames and the total as tradeCount × the unit price in
     * prices[0][selectedIndex]. For example, count 3 at price "25" shows 75. The price string must
     * parse as an int.
     */
    public void paintCountPanel(Graphics g, int x, int y, int w, int h) {
        UiPainter.drawClippedBorderBox(g, x, y, w, h);
        g.setColor(0);
        g.drawString(this.labels[3], x + BasicUtil.charWidth, y + BasicUtil.fontHeight, Graphics.LEFT | Graphics.TOP);
        g.drawString(String.valueOf(this.tradeCount), x + w - BasicUtil.charWidth * 3, y + BasicUtil.fontHeight, Graphics.HCENTER | Graphics.TOP);
        UiPainter.iconFont.drawFrame(g, x + w - BasicUtil.charWidth, y + BasicUtil.fontHeight * 3 / 2, 13, Graphics.VCENTER | Graphics.LEFT);
        UiPainter.iconFont.drawFrame(g, x + w - BasicUtil.charWidth * 4, y + BasicUtil.fontHeight * 3 / 2, -2147483635, Graphics.VCENTER | Graphics.RIGHT);
        g.drawString(this.labels[2], x + BasicUtil.charWidth, y + h - BasicUtil.fontHeight / 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(String.valueOf(this.tradeCount * Integer.parseInt(this.prices[0][this.selectedIndex])), x + w - BasicUtil.charWidth * 2, y + h - BasicUtil.fontHeight / 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Draws the selected row's description in the rowHeight band at the bottom of the panel, only
     * when the index lies inside the description array.
     */
    public void paintItemName(Graphics g) {
        if (this.cursor.getSelectedIndex() < this.descriptions[this.cursor.getGroupIndex()].length && this.cursor.getSelectedIndex() < this.descriptions[this.cursor.getGroupIndex()].length) {
            UiPainter.drawShiftedText(g, this.descriptions[this.cursor.getGroupIndex()][this.cursor.getSelectedIndex()], this.panelX + 24, this.panelY + this.panelHeight - this.rowHeight, this.rowHeight);
        }

    }

    /**
     * Builds a new PagedList and returns to the chooser. Mode 3 instead goes straight to the list
     * state and loads currentData, so the chooser is never seen.
     */
    public void reset() {
        this.cursor = new PagedList(this);
        this.selectedSide = 0;
        this.selectedIndex = 0;
        this.trading = false;
        if (this.mode == 3) {
            this.state = 1;
            this.loadItems();
        } else {
            this.state = 0;
        }

    }

    /**
     * Controller input is reset after either branch, so each key press is handled in one frame
     * only.
     */
    public void update() {
        switch (this.state) {

            case 0:
                this.handleMenuInput();
                break;

            case 1:
                this.handleTrade();
        }
        GameController.resetInput();
    }

    /**
     * Rebuilds all four row arrays from currentData for the current mode. They are sized after
     * currentData.loadItems, and tradeCount returns to 0.
     */
    protected void loadItems() {
        this.tradeCount = 0;
        // The mode goes to the ShopData first, and size() read afterwards gives the new row count
        // for all four arrays.
        this.currentData.loadItems(this.mode);
        this.names[0] = new String[this.currentData.size()];
        this.prices[0] = new String[this.currentData.size()];
        this.icons[0] = new int[this.currentData.size()];
        this.descriptions[0] = new String[this.currentData.size()];
        for(int i = 0; i < this.names[0].length; ++i) {
            // getNameAndPrice gives a pair: index 0 is the name and index 1 the price string.
            this.names[0][i] = this.currentData.getNameAndPrice(i)[0];
            this.prices[0][i] = this.currentData.getNameAndPrice(i)[1];
            this.icons[0][i] = this.currentData.getIcon(i);
            this.descriptions[0][i] = this.currentData.getDescription(i);
        }

        // Rows start 10 px below listY, and the height shrinks by the same 10 so they stay inside
        // the frame paintTrade draws.
        this.cursor.setDataWithValues(this.names, this.prices, this.icons, this.listX, this.listY + 10, this.innerWidth, this.innerHeight - 10);
    }

    /**
     * Either the left soft key or fire counts as confirm.
     */
    protected boolean isConfirmPressed() {
        return GameController.getInputMode() == KeyEvent.SOFT_LEFT || GameController.getInputMode() == KeyEvent.FIRE;
    }

    protected boolean isCancelPressed() {
        return GameController.getInputMode() == KeyEvent.SOFT_RIGHT;
    }

    /**
     * Paints a page of rows stepping by itemHeight. The highlight bar sits at y + selectedIndex ×
     * itemHeight - 1 (row 2 with itemHeight 20 gives y + 39) and is skipped for an empty list.
     * Names start 23 px in, prices are right-aligned one char from the edge, and icon ticks go in
     * the left margin.
     */
    public void drawItems(Graphics g, int x, int y, int w,
            String[] labels,   // 左侧文字
            String[] sublabels, // 右侧文字
            int[] icons,
            int itemHeight,
            int selectedIndex) {

        final int PADDING_LEFT = 23;
        final int HIGHLIGHT_HEIGHT = BasicUtil.fontHeight; // 用于高亮背景高度
        if(!cursor.isEmpty()){
            UiPainter.drawButton(g, x, y + selectedIndex * itemHeight-1, w, HIGHLIGHT_HEIGHT + 1, true);   //画出高亮

        }
        UiPainter.drawMenuItems(g,x + PADDING_LEFT,y,labels,itemHeight,selectedIndex, Graphics.TOP|Graphics.LEFT);

        // 右侧文字
        int rightX = x + w - BasicUtil.charWidth;
        UiPainter.drawMenuItems(g,rightX,y,sublabels,itemHeight,selectedIndex, Graphics.TOP|Graphics.RIGHT);
        //  刻度
        int tickTopY = y + 1;
        int tickX = x + 2;
        UiPainter.drawVerticalTicks(g,tickX,tickTopY,itemHeight,icons);
    }

    /**
     * Confirm opens the list for the chosen side. Cancel during a battle calls the battle's
     * restoreState; otherwise it calls release.
     */
    protected void handleMenuInput() {
        if (this.isConfirmPressed()) {
            this.beginTrade();
        }

        if (this.isCancelPressed()) {
            if (GameController.getInstance().isInBattle()) {
                GameController.getInstance().getBattle().restoreState();
            } else {
                this.release();
            }
        }

        // Keys UP and DOWN step selectedSide and wrap inside 0..1.
        switch (this.input.getKey()) {

            case KeyEvent.UP:
                --this.selectedSide;
                if (this.selectedSide < 0) {
                    this.selectedSide = 1;
                }
                break;

            case KeyEvent.DOWN:
                ++this.selectedSide;
                if (this.selectedSide > 1) {
                    this.selectedSide = 0;
                }
        }

    }

    /**
     * Loads the rows of the side picked by selectedSide, then switches to the list state.
     */
    protected void beginTrade() {
        if (this.selectedSide == 0) {
            this.currentData = this.buyData;
        } else {
            this.currentData = this.sellData;
        }
        this.loadItems();
        this.state = 1;
    }

    /**
     * Has two modes. While trading, keys adjust tradeCount, confirm runs the trade and cancel
     * closes the quantity panel. While browsing, confirm opens the quantity panel and cancel
     * leaves the shop.
     */
    protected void handleTrade() {
        if (this.trading) {
            // A trade needs a non-empty list and a count above 0.
            if (this.isConfirmPressed() && this.hasItems() && this.tradeCount > 0) {
                this.currentData.trade(this.mode, this.cursor.getSelectedIndex(), this.tradeCount);
                // BagStockList data is reloaded, which also zeroes tradeCount; other ShopData keep
                // their rows and only the count resets.
                if (this.currentData instanceof BagStockList) {
                    this.loadItems();
                } else {
                    this.tradeCount = 0;
                }
                this.trading = false;
            }

            if (this.isCancelPressed()) {
                this.trading = false;
                this.tradeCount = 0;
            }

            // Keys LEFT/DOWN lower the count with a floor of 0. Keys RIGHT/UP raise it up to
            // getMaxCount for the selected row.
            switch (this.input.getKey()) {
                case KeyEvent.LEFT:
                case KeyEvent.DOWN:
                    --this.tradeCount;
                    if (this.tradeCount < 0) {
                        this.tradeCount = 0;
                    }
                    break;

                case KeyEvent.RIGHT:
                case KeyEvent.UP:
                    ++this.tradeCount;
                    // Example: getMaxCount 5 and count 5. UP makes 6, which is clamped back to 5,
                    // and for BagItemList a popup appears.
                    if (this.tradeCount > this.currentData.getMaxCount(this.mode, this.cursor.getSelectedIndex())) {
                        this.tradeCount = this.currentData.getMaxCount(this.mode, this.cursor.getSelectedIndex());
                        if (this.currentData instanceof BagItemList) {
                            if (this.mode == 3) {
                                this.showMessage(messages[2]);
                                // In mode 3 this return skips the selectedIndex copy and the
                                // clearKey at the end of the method.
                                return;
                            }
                            this.showMessage(messages[0]);
                            this.limitReached = true;
                        }
                    }
            }
        } else {
            // Confirm opens the quantity panel only when the list has rows.
            if (this.isConfirmPressed() && this.hasItems()) {
                this.trading = true;
            }
            // Cancel while browsing leaves through release rather than going back to the chooser.
            if (this.isCancelPressed()) {
                this.release();
                this.input.clearKey();
                return;
            }
            // Keys LEFT and RIGHT are swallowed while browsing so the list never receives them.
            if (this.input.getKey() == KeyEvent.LEFT || this.input.getKey() == KeyEvent.RIGHT) {
                this.input.clearKey();
                return;
            }
            // Any other key goes to the PagedList to move the selection.
            this.cursor.handleKey(this.input.getKey());
        }
        // selectedIndex follows the cursor so that paintCountPanel prices the right row.
        this.selectedIndex = this.cursor.getSelectedIndex();
        this.input.clearKey();
    }

    /**
     * Checks group 0 only, so it depends on loadItems having filled names[0].
     */
    protected boolean hasItems() {
        return this.names[0].length > 0;
    }

    /**
     * Clears the cap flag and drops the popup so draw stops rendering it.
     */
    public void closeMessage() {
        if (this.limitReached) {
            this.limitReached = false;
        }

        this.dialog = null;
    }

    /**
     * Drops the list, both data sides and the inner row arrays, then restores the controller's
     * previous state; the panel needs a fresh reset before it is used again.
     */
    public void release() {
        this.cursor = null;
        this.buyData = null;
        this.sellData = null;
        this.descriptions[0] = null;
        this.names[0] = null;
        this.prices[0] = null;
        this.icons[0] = null;
        GameController.getInstance().restoreLastState();
    }
}
