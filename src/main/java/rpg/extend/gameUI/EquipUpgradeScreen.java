/*
 * Shows a training screen for party members: a character card, stats, a grid of seven points with
 * each one's current level, and, in edit mode, a scrolling line that previews the next level's
 * cost and bonus. reset builds the member list from the party flags. It then caches the selected
 * member's bonus points, gold, level and honor in fields. update sends keys to the outer menu in
 * mode 0, or to handleKeys in mode 1, where confirm calls upgradeAttribute. A successful upgrade
 * raises the member's counter for that point, writes points and honor back with saveMember, and
 * reloads the cache. A point already at level 10 opens a DialogBox popup instead, and draw keeps
 * rendering it until closeMessage clears it.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.input.KeyInput;
import rpg.basic.gameUtil.GameUtilListener;
import rpg.basic.info.ScreenInfo;
import rpg.basic.util.BasicUtil;
import rpg.extend.game.GameController;
import rpg.extend.game.PlayerState;
import rpg.extend.game.Role;
import rpg.extend.gameUtils.DialogBox;
import rpg.extend.gameUtils.UiPainter;

/**
 * 角色穴位修炼界面。
 * 玩家可为在队成员逐重打通穴位，提升对应属性。
 * 每个穴位共 10 重，每重消耗 300-3000 修为。
 */
public class EquipUpgradeScreen implements UiPanel, Drawable, GameUtilListener {
    private int panelX, panelY;             // 主面板坐标
    private int panelWidth, panelHeight;     // 主面板尺寸
    private int contentX, contentY;          // 内容区域坐标
    /**
     * Filled by loadMembers with the same length as memberIndices, so selectedMember indexes both
     * arrays.
     */
    private Role[] members;                 // 在队成员对象
    public int selectedMember;              // 当前选中的成员索引（在 members 数组中的索引）
    private int currentLevel;                // 当前选中成员的等级
    public int[] memberIndices;             // 在队成员在全体成员中的索引

    public int mode;                        // 当前模式（0=顶部栏，1=穴位编辑）
    private DialogBox dialog;               // 普通提示弹窗实例
    private int attrIndex;                   // 当前选中的穴位索引（0-6）
    /**
     * Holds seven entries, so attrIndex runs from 0 to 6. The same index selects the
     * attrDescriptions entry, the upgradeValues row and the member's counter.
     */
    private int[][] attrButtonPositions = { {72, 180}, {83, 202}, {105, 220}, {150, 200}, {140, 160}, {100, 170}, {95, 155} };
    // 穴位图中各点坐标（第一组）

    private int[][] attrLabelPositions = { {77, 172}, {95, 215}, {150, 222}, {190, 210}, {155, 175}, {119, 185}, {112, 140} };
    // 穴位图中各点坐标（第二组）
    
    private String[] attrNames = { "气冲", "横骨", "大赫", "会阴", "玉堂", "曲骨", "长强", "悬枢", "命门" };
    private String[] attrDescriptions = { "基础内力值累加", "基础攻击力累加", "会心几率累加", "基础血量累加", "基础防御值累加", "基础躲闪率累加", "回血技能加血数累加" };
    // 各穴位的描述文字（显示在底部）
    
    private String[] levelNames = { "一重", "两重", "三重", "四重", "五重", "六重", "七重", "八重", "九重", "十重" };
    // 十重名称
    private int[] upgradeCosts = { 300, 600, 900, 1200, 1500, 1800, 2100, 2400, 2700, 3000 };
    // 每重所需的修为
    public static final int[][] upgradeValues = { {0, 50, 100, 150, 200, 250, 300, 400, 500, 600, 700}, {0, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000}, {0, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {0, 100, 150, 200, 250, 300, 400, 500, 600, 700, 800} };
    // 各穴位各重对应的属性加成
    
    private String infoText;                 // 底部信息文本（穴位描述 + 下一重效果）
    private boolean upgradeSucceeded;        // 本次打通的判定结果

    private int[] attrValues = new int[2];   // 传给属性条绘制的辅助数组
    /**
     * Static, so every instance shares it. loadSelectedMember overwrites it from the member's
     * bonus points, and upgradeAttribute lowers it before saveMember writes it back.
     */
    private static int availablePoints;      // 当前可用修为
    /**
     * Taken from the member's gold. An upgrade is refused if spent plus the cost would go past it.
     */
    private static int limit;               // 修为消耗上限
    /**
     * Read from the member's honor and written back to it by saveMember.
     */
    private static int spent;               // 已消耗的修为
    public EquipUpgradeScreen() {
        panelWidth = 230;              // 主面板宽度
        panelHeight = 280;             // 主面板高度
        // For example, a 320-pixel-tall screen gives panelY 30, so the 280-pixel panel ends at
        // 310.
        panelY = ScreenInfo.height - panelHeight - 10;  // 面板Y坐标（贴底留 10px）
        panelX = (ScreenInfo.width - panelWidth) / 2;  // 水平居中
        contentX = panelX + 13;        // 内容区域左边距
        contentY = panelY + 110;       // 内容区域顶部边距

        attrIndex = 0;                 // 从第一个穴位开始选择
    }

    /**
     * 显示普通提示弹窗（如"您已打通此穴"）。
     */
    private void showMessage(String message) {
        // The popup stays set until closeMessage clears it, and draw renders it on every call in
        // the meantime.
        dialog = DialogBox.show(this);
        dialog.showPopup(message, 25);
    }

    public void draw(Graphics g) {
        // 绘制全屏背景
        UiPainter.drawFramedPanel(g, 0, 0, ScreenInfo.width, ScreenInfo.height);
        UiPainter.drawIconRow(g, panelX + 10, panelY, 1, false);
        // 绘制面板背景框
        UiPainter.drawSelectedBox(g, panelX, panelY, panelWidth, panelHeight);

        // 绘制当前成员的角色卡（左上）和称号信息
        UiPainter.drawCharacterCard(g, members[selectedMember].getCategory(), panelX + 15, panelY, panelWidth / 2 - 40, 80, new StringBuffer().append(members[selectedMember].getName()).append(currentLevel).append("级").toString(), PlayerState.getInstance().getTitle(members[selectedMember].getCategory()), this.mode == 0);

        // 绘制分隔线
        g.setColor(9371719);
        g.drawLine(panelX + 6, panelY + 100, panelX + panelWidth - 6, panelY + 100);
        g.drawLine(panelX + 6, panelY + 102, panelX + panelWidth - 6, panelY + 102);
        // 绘制右上区域：装备信息面板
        UiPainter.drawEquipPanel(g, panelX + panelWidth / 2 - 5, panelY + 5, panelWidth / 2 - 5, 95, members[selectedMember], 0);
        // Reads getStats on every frame, so a stat change shows on the next draw.
        UiPainter.drawBarPairs(g, panelX + panelWidth / 2 - 5, panelY + 5, panelWidth / 2 - 5, 95, members[selectedMember].getStats(), attrValues);

        // 绘制穴位图及各穴位已打通的重数
        UiPainter.drawPointGrid(g, panelX + 20, panelY + 105, attrButtonPositions, attrLabelPositions, members[selectedMember].getCounters(), attrIndex, mode == 1);
        // 绘制成员信息栏
        UiPainter.drawHeroHeader(g, 10, panelY + 215, 220, 25, members[selectedMember]);
        // 详细信息（穴位描述 + 下一重效果预览）
        if (mode == 1) {
            // Rebuilt on every frame in edit mode, so a change of attrIndex or of a counter shows
            // at once.
            infoText = buildInfoText();
            g.setColor(0);
            UiPainter.drawScrollingText(g, infoText, 40, ScreenInfo.height - 20, ScreenInfo.width - 70);
        }
        // 普通弹窗（如果存在）
        if (dialog != null) {
            // Drawn last, so the popup covers the panel.
            dialog.render(g);
        }
    }

    /**
     * 构建底部信息文本（穴位编辑模式下显示）。
     * 满重时显示最后一重的消耗与加成，否则显示下一重的消耗与加成。
     */
    private String buildInfoText() {
        // A counter value c indexes levelNames and upgradeCosts directly, while upgradeValues is
        // read at c + 1 because its column 0 holds a zero bonus. For example, c = 0 on point 0
        // gives 一重, cost 300 and bonus 50.
        String text = null;

        // 第10重表示已打通至满重
        if (members[selectedMember].getCounters()[attrIndex] == 10) {
            // At level 10 there is no next level, so the text repeats the tenth: levelNames[9],
            // cost upgradeCosts[9] = 3000, and upgradeValues[attrIndex][10], the final bonus.
            text = new StringBuffer().append(levelNames[members[selectedMember].getCounters()[attrIndex] - 1]).append(":").append("需消耗修为").append(upgradeCosts[members[selectedMember].getCounters()[attrIndex] - 1]).append(",").append(attrDescriptions[attrIndex]).append("+").append(upgradeValues[attrIndex][members[selectedMember].getCounters()[attrIndex]]).toString();
        } else {
            // 显示"下一重:消耗,加成"格式的预览文本
            text = new StringBuffer().append(levelNames[members[selectedMember].getCounters()[attrIndex]]).append(":").append("需消耗修为").append(upgradeCosts[members[selectedMember].getCounters()[attrIndex]]).append(",").append(attrDescriptions[attrIndex]).append("+").append(upgradeValues[attrIndex][members[selectedMember].getCounters()[attrIndex] + 1]).toString();
        }
        return text;
    }

    /**
     * Two passes over the party flags: the first counts members to size the arrays, and the second
     * fills members and memberIndices in flag order. With no flag set, a one-slot array holds
     * member 0, and memberIndices[0] keeps its default of 0.
     */
    private void loadMembers() {
        this.selectedMember = 0;
        int inParty = 0;
        int idx = 0;
        boolean[] memberFlags = PlayerState.getInstance().getMemberInPartyFlags(); // 获取每个队员是否在队伍标志

        for (int i = 0; i < memberFlags.length; i++) { // 遍历所有队员标志
            if (memberFlags[i]) {
                ++inParty;
            }
        }

        if (inParty == 0) {
            inParty = 1;
        }

        this.members = new Role[inParty];
        this.memberIndices = new int[inParty];

        for (int i = 0; i < memberFlags.length; i++) {
            if (memberFlags[i]) { // 取出对应成员
                this.members[idx] = PlayerState.getInstance().getMember(i);
                this.memberIndices[idx++] = i;
            }
        }

        if (idx == 0) {
            ++idx;
            this.members[0] = PlayerState.getInstance().getMember(0);
        }
    }

    /**
     * Copies the member's bonus points, gold, level and honor into the fields that draw and
     * upgradeAttribute read. It must run again whenever selectedMember changes or saveMember has
     * written, as handleKeys and upgradeAttribute do.
     */
    public void loadSelectedMember() {
        // Stats are invalidated right before getStats is called, and the result of that call is
        // discarded here.
        this.members[this.selectedMember].invalidateStats();

        this.members[this.selectedMember].getStats();


        availablePoints = this.members[this.selectedMember].getBonusPoints();
        limit = this.members[this.selectedMember].getGold();
        currentLevel = this.members[this.selectedMember].getLevel();
        spent = this.members[this.selectedMember].getHonor();


    }

    @Override
    public void reset() {
        // loadMembers must come first, because it rebuilds members and resets selectedMember to 0,
        // and loadSelectedMember then reads both.
        loadMembers();           // 重新加载队伍成员
        loadSelectedMember();    // 重新加载当前成员的属性和状态
        UiPainter.resetScroll(); // 重置滚动位置
    }

    @Override
    public void update() {
        int key = GameController.getInputMode();

        switch (mode) {
            case 0: // 顶部栏模式：确认或下键进入穴位编辑，其余按键交给上层菜单

                // Entering edit mode consumes the key with resetInput. Other keys go to the outer
                // menu without a reset here.
                if (GameController.isConfirmPressed() ||  key == KeyInput.DOWN ) {
                    mode = 1;
                    GameController.resetInput();
                }
                else {
                    upgradeSucceeded = false;
                    GameUiManager.handleKey(key);
                }
                break;
            case 1: // 穴位编辑模式：上下键切换穴位，左右键切换成员

                handleKeys();
                break;
        }

    }

    /**
     * 穴位编辑模式下的按键处理。
     * FIRE 键调用 upgradeAttribute() 打通下一重。
     * 方向键在成员选择和穴位选择间切换。
     */
    private final void handleKeys() {
        // The returned instance is discarded, and the checks below are static calls.
        GameController.getInstance();
        // FIRE 键：打通下一重

        if (GameController.isConfirmPressed() )  {
            // Confirm is checked before back and the direction keys. Input is reset after the
            // attempt, so one press tries one upgrade.
            upgradeAttribute();
            GameController.resetInput();
            return;

        }
        if (GameController.isBackPressed() ) { // 返回键：回到顶部栏模式

            mode = 0;
            upgradeSucceeded = false;
            GameController.resetInput();
            return;

        }
        // The key is read before resetInput clears it, so each direction press acts once.
        int key = GameController.getInputMode();
        GameController.resetInput();

        switch (key) {

            case KeyInput.LEFT: // LEFT 键：切换到上一个成员
                upgradeSucceeded = false;
                this.selectedMember--;
                if (this.selectedMember < 0) {
                    // With three members, LEFT from index 0 wraps to 2.
                    this.selectedMember = this.memberIndices.length - 1; // 循环到最后成员
                }
                // Switching member reloads the cached points, limit, level and honor, and
                // attrIndex stays on the same point.
                loadSelectedMember();
                break;

            case KeyInput.RIGHT: // RIGHT 键：切换到下一个成员
                upgradeSucceeded = false;
                this.selectedMember++;
                if (this.selectedMember > this.memberIndices.length - 1) {
                    this.selectedMember = 0; // 循环到第一成员
                }
                loadSelectedMember();
                break;

            case KeyInput.UP: // UP 键：切换到上一个穴位
                upgradeSucceeded = false;
                // UP does not wrap and stops at point 0. The scroll reset restarts the info text
                // for the new point.
                if (attrIndex > 0) {
                    UiPainter.resetScroll();
                    attrIndex--;
                }
                break;

            case KeyInput.DOWN: // DOWN 键：切换到下一个穴位
                upgradeSucceeded = false;
                // Stops at index 6, the last of the seven points, without wrapping.
                if (attrIndex < attrButtonPositions.length - 1) {

                    UiPainter.resetScroll();
                    attrIndex++;
                }
                break;

            default:
                break;
        }
    }

    /**
     * 打通当前穴位的下一重。
     *
     * 已满重（10重）时弹窗"您已打通此穴"；否则按剩余重数做随机判定并检查修为，
     * 结果记入 upgradeSucceeded。判定通过才扣除修为、累计消耗、重数加一，
     * 并写回成员数据、重新读取显示；未通过则什么也不变。
     */
    public void upgradeAttribute() {
        // 已满重时弹窗提示
        if (members[this.selectedMember].getCounters()[attrIndex] == 10) {
            showMessage("您已打通此穴");
            return;
        }

        // 剩余重数越多，随机判定越容易通过
        int remaining = 10 - members[this.selectedMember].getCounters()[attrIndex];

        // Needs all three conditions: the random roll against remaining, enough availablePoints
        // for upgradeCosts[counter], and spent plus that cost within limit. For example, counter 3
        // gives remaining 7 and cost 1200, so it needs availablePoints of at least 1200 and spent
        // of at most limit minus 1200; on success the counter becomes 4.
        upgradeSucceeded = (BasicUtil.randomInt(10, true) <= remaining ) && availablePoints >= upgradeCosts[members[this.selectedMember].getCounters()[attrIndex]] && spent + upgradeCosts[members[this.selectedMember].getCounters()[attrIndex]] <= limit;

        if (!upgradeSucceeded) {
            return;
        }

        // The cost is read here, before the counter below is raised, so both lines charge for the
        // level being opened and not the one after it.
        availablePoints -= upgradeCosts[members[this.selectedMember].getCounters()[attrIndex]];
        spent += upgradeCosts[members[this.selectedMember].getCounters()[attrIndex]]; // 累计已消耗修为


        members[this.selectedMember].getCounters()[attrIndex]++;

        // saveMember writes points and honor first, so loadSelectedMember then reads back the
        // values just saved.
        saveMember();            // 写回修为数据
        loadSelectedMember();    // 重新读取成员数据
    }

    /**
     * The only place dialog goes back to null, which stops draw from rendering the popup.
     */
    public void closeMessage() {

        this.dialog = null;
    }

    /**
     * Writes availablePoints back as bonus points and spent as honor. limit and the gold it came
     * from are not written.
     */
    public void saveMember() {
        this.members[this.selectedMember].setBonusPoints(availablePoints);
        this.members[this.selectedMember].setHonor(spent);
    }

    @Override
    public void drawItems(Graphics g, int x, int y, int width, String[] labels, String[] values, int[] intValues, int rowHeight, int selectedIndex) {
    }

    @Override
    public void release() {

    }
}
