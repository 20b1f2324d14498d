/*
 * Drives a crafting screen with three buttons: an equipment slot, a gem slot and a craft button.
 * In slot mode the keys move between the buttons. Confirming slot 0 or 1 switches to list mode on
 * the matching PagedList group, and confirming an entry copies it into that slot. Confirming slot
 * 2 rolls for success, consumes materials through PlayerState, and shows the result in slot 2 and
 * in a DialogBox popup. reset must run before use, since it builds both groups, hands them to the
 * list and clears the slots.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import rpg.basic.db.DbRecord;
import rpg.basic.gameUtil.GameUtilListener;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;
import rpg.extend.game.GameController;
import rpg.extend.game.PlayerState;
import rpg.extend.gameUtils.DialogBox;
import rpg.extend.gameUtils.MessageUtil;
import rpg.extend.gameUtils.UiPainter;

public class CraftScreen implements UiPanel, Drawable, GameUtilListener {
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;

    private int hintHeight;

    private PagedList scroll;

    /**
     * Per-group list data: index 0 holds held items whose table-6 field 12 is above 0, and index 1
     * holds held gems. The group index equals the slot it fills.
     */
    private String[][] itemNames = new String[2][];
    private String[][] countLabels = new String[2][];
    private String[][] itemDescs = new String[2][];
    private int[][] itemIcons = new int[2][];
    private int[][] itemIds = new int[2][];

    /**
     * Index 0 is the equipment slot, 1 the gem slot and 2 the craft result. An id of -1 marks an
     * empty slot.
     */
    private int selectedSlot;
    private int[] slotIds = new int[3];
    private int[] slotIcons = new int[3];
    private String[] slotNames = new String[3];
    private String[] slotDescs = new String[3];

    /**
     * The first three entries label the empty buttons by slot index; the last three are popup
     * texts used by craft.
     */
    private String[] messages = { "选择装备", "选择宝石", "合成", "缺少合成材料", "合成成功", "合成失败" };

    private int mode;
    private final int MODE_SLOTS = 0;
    private final int MODE_LIST = 1;

    /**
     * Each entry is x, y, width and height, indexed like the slots.
     */
    private int[][] buttonRects;
    private DialogBox dialog;

    public CraftScreen() {
        initLayout();
    }

    protected void initLayout() {
        scroll = new PagedList(this);

        // Example with lineHeight 16 on a 240 by 320 screen: hintHeight 40, panelHeight 270,
        // panelX 5, listWidth 230 - 2 * 20 = 190 and listHeight 210.
        hintHeight = BasicUtil.lineHeight * 2 + 8;

        panelWidth = 230;
        panelY = 10;
        panelHeight = ScreenInfo.screenHeight - hintHeight - panelY;
        panelX = (ScreenInfo.screenWidth - panelWidth) / 2;

        listX = panelX + 15;
        listY = panelY + BasicUtil.lineHeight + 10;
        listWidth = panelWidth - 2 * (listX - panelX + 5);
        listHeight = panelHeight - hintHeight - 20;

        // 按钮布局：装备/宝石在上方两侧，合成在底部中央
        buttonRects = new int[][] {
                { panelX + 20, panelY + 20, 85, 50 },                     // 装备
                { panelX + panelWidth - 105, panelY + 20, 85, 50 },       // 宝石
                { panelX + panelWidth / 2 - 45, panelY + panelHeight - 90, 85, 70 } // 合成
        };
    }

    @Override
    public void draw(Graphics g) {
        // 先绘制全屏背景
        UiPainter.drawFramedPanel(g, 0, 0,
                ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        // 绘制面板背景
        UiPainter.drawSelectedBox(g, panelX, panelY, panelWidth, panelHeight);
        paintHint(g);

        // The rectangle starts at the centre of button 0. Its width of 105 is the x gap between
        // the two top buttons, which also separates their centres since both are 85 wide. Its
        // height is half the gap from the top row to the craft button, (panelHeight - 110) / 2.
        // The line then drops from the rectangle's bottom at the panel's centre x.
        g.setColor(0x000000);
        // 连接上方两个按钮中心的连线框
        g.drawRect(buttonRects[0][0]+buttonRects[0][2]/2,buttonRects[0][1]+buttonRects[0][3]/2,buttonRects[1][0]-buttonRects[0][0],(buttonRects[2][1]-buttonRects[1][1])/2);
        // 从连线框底部到合成按钮顶部的竖线
        g.drawLine(panelX + panelWidth / 2,
                buttonRects[0][1]+buttonRects[0][3]/2+(buttonRects[2][1]-buttonRects[1][1])/2,
                panelX + panelWidth / 2, buttonRects[2][1]);

        switch (mode) {
            case MODE_SLOTS:
                for (int i = 0; i < 3; i++) {
                    boolean active = i == selectedSlot;
                    UiPainter.drawButton(g, buttonRects[i][0], buttonRects[i][1],
                            buttonRects[i][2], buttonRects[i][3], active);
                    // An empty slot shows its prompt text; a filled one shows its icon and name.
                    if (slotIds[i] == -1) {
                        g.setColor(0x000000);
                        g.drawString(messages[i],
                                buttonRects[i][0] + buttonRects[i][2] / 2,
                                buttonRects[i][1] + buttonRects[i][3] - 2,
                                Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        // slotIcons holds the icon id for the slot.
                        UiPainter.iconFont.drawIcon(g,
                                buttonRects[i][0] + buttonRects[i][2] / 2,
                                buttonRects[i][1] + 2,
                                slotIcons[i],
                                Graphics.TOP | Graphics.HCENTER);
                        g.setColor(0x000000);
                        g.drawString(slotNames[i],
                                buttonRects[i][0] + buttonRects[i][2] / 2,
                                buttonRects[i][1] + buttonRects[i][3] - 2,
                                Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                break;
            case MODE_LIST:
                UiPainter.drawRoundPanel(g, listX - 3, listY - 3,
                        listWidth + 6, listHeight + 3);
                scroll.paint(g);
                UiPainter.drawScrollThumb(g, listX + listWidth + 8, listY - 3,
                        listHeight + 3, scroll.getCurrentPage(), scroll.getPageCount());
                // 居中于列表下方
                UiPainter.drawTitleBanner(g, listX + listWidth / 2 - 45, listY + listHeight,
                        90, scroll.getCurrentPage(), scroll.getPageCount());
                break;
        }
        // The popup is drawn last so it covers everything else.
        if(dialog!=null){
          dialog.render(g);
        }
    }

    public void paintHint(Graphics g) {
        switch (mode) {
            case MODE_SLOTS:
                // The hint sits just below the panel, and nothing is drawn for an empty slot.
                if (slotIds[selectedSlot] != -1) {
                    UiPainter.drawTextLine(g, slotDescs[selectedSlot],
                        panelX + 24, panelY + panelHeight, hintHeight, UiPainter.frameColor);
                }
                break;
            case MODE_LIST:
                String[] descs = itemDescs[scroll.getGroupIndex()];
                // This guards against a group not yet loaded and against a selection past the
                // group's end.
                if (descs != null && scroll.getSelectedIndex() < descs.length) {
                    UiPainter.drawTextLine(g, itemDescs[scroll.getGroupIndex()][scroll.getSelectedIndex()],
                        panelX + 24, panelY + panelHeight, hintHeight, UiPainter.frameColor);
                }
                break;
        }
    }

    public void reset() {
        // Both groups are loaded before refreshList so the list receives filled arrays; the slots
        // are cleared last.
        loadSelectableItems();
        loadCraftables();
        refreshList();
        clearSlots();
    }

    @Override
    public void update() {
        // While a popup is open, input is ignored until closeMessage clears it.
        if (dialog != null) return;

        int input = GameController.getInputMode();
        switch (mode) {
            case MODE_SLOTS:
                handleMainKey(input);
                break;
            case MODE_LIST:
                handleListKey(input);
                break;
        }
    }

    private void handleMainKey(int key) {
        // Every branch clears the input so that one press acts only once.
        if (GameController.isConfirmPressed()) {
            switch (selectedSlot) {
                case 0:
                case 1:
                    mode = MODE_LIST;
                    // The group equals selectedSlot, which handleListKey relies on when it reads
                    // itemIds[selectedSlot].
                    scroll.setGroup(selectedSlot);
                    break;
                case 2:
                    craft();
                    break;
            }
            GameController.resetInput();
        } else if (GameController.isBackPressed()) {
            leaveScreen();
            GameController.resetInput();
        } else {
            // LEFT、UP 选上一个按钮；RIGHT、DOWN 选下一个按钮
            switch (key) {
                case KeyInput.LEFT:
                case KeyInput.UP:
                    // Selection wraps: UP from 0 goes to 2, and DOWN from 2 goes to 0.
                    selectedSlot--;
                    if (selectedSlot < 0) selectedSlot = 2;
                    break;
                case KeyInput.RIGHT:
                case KeyInput.DOWN:
                    selectedSlot++;
                    if (selectedSlot > 2) selectedSlot = 0;
                    break;
            }
            GameController.resetInput();
        }
    }

    private void handleListKey(int key) {
        if (GameController.isConfirmPressed()) {
            // Confirm on an empty group does nothing.
            if (scroll.isEmpty()) {
                GameController.resetInput();
                return;
            }

            int index = scroll.getSelectedIndex();
            slotIds[selectedSlot] = itemIds[selectedSlot][index];
            slotIcons[selectedSlot] = itemIcons[selectedSlot][index];
            slotDescs[selectedSlot] = itemDescs[selectedSlot][index];
            slotNames[selectedSlot] = itemNames[selectedSlot][index];

            // Picking a new material clears any earlier craft result shown in slot 2.
            slotIds[2] = -1;
            mode = MODE_SLOTS;
            GameController.resetInput();
        } else if (GameController.isBackPressed()) {
            mode = MODE_SLOTS;
            GameController.resetInput();
        } else {
            // 按键 LEFT、RIGHT 不交给列表处理
            switch (key) {
                // LEFT and RIGHT are neither passed on nor cleared here.
                case KeyInput.LEFT:
                case KeyInput.RIGHT:
                    break;
                default:
                    scroll.handleKey(key);
                    GameController.resetInput();
                    break;
            }
        }
    }

    private void clearSlots() {
        // slotIcons is not reset; it is read only while the id is not -1.
        for (int i = 0; i < slotIcons.length; i++) {
            slotIds[i] = -1;
            slotNames[i] = "";
            slotDescs[i] = "";
        }
    }

    private void refreshList() {
        scroll.setDataWithValues(itemNames, countLabels, itemIcons,
                listX, listY, listWidth, listHeight);
    }

    private void loadCraftables() {
        byte[][] items = PlayerState.getInstance().getItemList();
        RecordDatabase db = RecordDatabase.getInstance();

        // The counting pass runs first so the arrays are sized exactly. The fill loop applies the
        // same field-12 test and advances i only on a match.
        int count = countCraftables();
        itemNames[0] = new String[count];
        countLabels[0] = new String[count];
        itemDescs[0] = new String[count];
        itemIds[0] = new int[count];
        itemIcons[0] = new int[count];

        int i = 0;
        for (int idx = 0; idx < items.length; idx++) {
            DbRecord rec = db.getRecord(6, items[idx][0]);
            if (rec.getInt(12) > 0) {
                itemIds[0][i] = items[idx][0];
                itemNames[0][i] = rec.getString(0);
                // The label shows the held quantity from the item list's second column, so 3 held
                // gives x3.
                countLabels[0][i] = "x" + String.valueOf(items[idx][1]);
                itemIcons[0][i] = rec.getInt(10);
                itemDescs[0][i++] = rec.getString(1);
            }
        }
    }

    private int countCraftables() {
        int count = 0;
        byte[][] items = PlayerState.getInstance().getItemList();
        RecordDatabase db = RecordDatabase.getInstance();
        for (int i = 0; i < items.length; i++) {
            DbRecord rec = db.getRecord(6, items[i][0]);
            if (rec.getInt(12) > 0) count++;
        }
        return count;
    }

    private void loadSelectableItems() {
        byte[][] items = PlayerState.getInstance().getItemList();
        RecordDatabase db = RecordDatabase.getInstance();

        // This is sized by the same gem test the fill loop uses, so i ends at exactly count.
        int count = countSelectable();
        itemNames[1] = new String[count];
        countLabels[1] = new String[count];
        itemDescs[1] = new String[count];
        itemIds[1] = new int[count];
        itemIcons[1] = new int[count];

        int i = 0;
        for (int idx = 0; idx < items.length; idx++) {
            DbRecord rec = db.getRecord(6, items[idx][0]);
            if (isGemId(items[idx][0])) {
                itemIds[1][i] = items[idx][0];
                itemNames[1][i] = rec.getString(0);
                countLabels[1][i] = "x" + String.valueOf(items[idx][1]);
                itemIcons[1][i] = rec.getInt(10);
                itemDescs[1][i++] = rec.getString(1);
            }
        }
    }

    /**
     * Only ids 99 and 100 count as gems; craft gives 99 the lower rate.
     */
    private boolean isGemId(int itemId) {
        switch (itemId) {
            case 99:
            case 100:
                return true;
        }
        return false;
    }

    private int countSelectable() {
        int count = 0;
        byte[][] items = PlayerState.getInstance().getItemList();
        for (int i = 0; i < items.length; i++) {
            if (isGemId(items[i][0])) count++;
        }
        return count;
    }

    /**
     * Draws rows from the given arrays. selected -1 draws no highlight; otherwise the highlight
     * bar sits at y + selected * rowHeight - 1. Names are left-aligned at x + 19, and counts are
     * right-aligned at x + width - 15.
     */
    public void drawItems(Graphics g, int x, int y, int width, String[] names, String[] counts,
            int[] icons, int rowHeight, int selected) {
        if (selected != -1) {
            UiPainter.drawButton(g, x, y + selected * rowHeight - 1, width,
                    BasicUtil.lineHeight + 1, true);
        }
        UiPainter.drawMenuItems(g, x + 19, y, names, rowHeight, selected,
                Graphics.TOP | Graphics.LEFT);
        UiPainter.drawMenuItems(g, x + width - 15, y, counts, rowHeight, selected,
                Graphics.TOP | Graphics.RIGHT);
        UiPainter.drawVerticalTicks(g, x, y + 1, rowHeight, icons);
    }

    private void craft() {
        PlayerState player = PlayerState.getInstance();

        // Both material slots must be filled; otherwise a popup reports missing materials and
        // nothing is consumed.
        if (slotIds[0] == -1 || slotIds[1] == -1) {
            showMessage(messages[3]);
            return;
        }

        // 宝石 99 成功率 20%，其他宝石 60%
        int rate = slotIds[1] == 99 ? 20 : 60;

        // A roll below rate succeeds.
        if (BasicUtil.random(100, true) < rate) {
            // The result id is field 12 of the equipment's record, the same field loadCraftables
            // requires to be above 0.
            int resultId = RecordDatabase.getInstance()
                    .getRecord(6, slotIds[0]).getInt(12);

            // One of each material is removed and its slot emptied; both groups are then reloaded
            // so the lists match the new inventory.
            player.removeItem(slotIds[0]);
            slotIds[0] = -1;
            player.removeItem(slotIds[1]);
            slotIds[1] = -1;

            player.addItem(resultId);
            slotIds[2] = resultId;

            loadCraftables();
            loadSelectableItems();

            DbRecord resultRecord = RecordDatabase.getInstance()
                    .getRecord(6, resultId);
            slotNames[2] = resultRecord.getString(0);
            slotDescs[2] = resultRecord.getString(1);
            slotIcons[2] = resultRecord.getInt(10);

            showMessage(messages[4]);
        } else {
            // On failure only the gem is consumed. The equipment stays in slot 0, and only the gem
            // group is reloaded.
            player.removeItem(slotIds[1]);
            slotIds[1] = -1;
            loadSelectableItems();
            showMessage(messages[5]);
        }
    }

    protected void leaveScreen() {
        // Backing out of slot mode closes every panel through GameUiManager.
        GameUiManager.closeAll();
    }

    private void showMessage(String text) {
        // The screen passes itself as listener; the popup ends through closeMessage.
        dialog = DialogBox.show(this);
        dialog.showPopup(text, 18);
    }

    public void closeMessage() {
        // Clearing dialog lets update handle input again and stops draw from rendering the popup.
        dialog = null;
    }

    @Override
    public void release() {
    }
}
