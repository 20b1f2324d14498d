/*
 * Keeps up to three battle actors and draws an animated HP and MP bar for the one whose animation
 * index matches the selection. getInstance creates the singleton and binds it to the current
 * BattleScene2, and addActor records each actor's starting values. Each paint first steps the
 * shown values toward the actors' real HP and MP, then draws the matching bar. reset releases the
 * actors' data and unbinds the battle, so paint draws nothing until getInstance binds it again.
 * selectedAnimId and commandCursor are static and shared by every caller.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import rpg.basic.info.ScreenInfo;
import rpg.extend.gameUtils.UiPainter;

public class BattleHudPanel {
    private int startX;
    private int startY;
    private int panelWidth;
    private int panelHeight;
    private int gap;
    private int originX;
    private int originY;


    /**
     * Centres a 240-pixel area on the bottom edge. On a 240x320 screen, originX is 0, originY is
     * 279 and panelWidth is (240 - 16) / 3 = 74. The constructor runs this once, so the values
     * reflect the screen size at that moment unless layout is called again.
     */
    public void layout() {
        panelAreaWidth = PANEL_TOTAL_WIDTH;
        panelHeight = PANEL_HEIGHT;
        originX = (ScreenInfo.width - panelAreaWidth) / 2;
        originY = ScreenInfo.height - panelHeight;
        gap = PANEL_GAP;
        panelWidth = (ScreenInfo.width - gap * 4) / 3;
        startX = originX + gap;
        startY = panelHeight;
    }

    /**
     * Draws nothing after reset until getInstance binds a battle again. An index outside
     * 0..count-1 keeps the previous selectedAnimId, which is static.
     */
    public final void paint(Graphics graphics, int index) {
        if (battle == null) {
            return;
        }
        // Bars are stepped before drawing, so each paint call moves the animation on by one step.
        syncBars();
        if (index < this.count && index > -1) {
            selectedAnimId = this.actors[index].animator.animIndex;
        }
        // The bar is drawn enabled only during the player phase.
        drawBar(graphics, originX, originY, panelAreaWidth, panelHeight, selectedAnimId, this.battle.isPlayerPhase());

    }

    /**
     * Only the first actor whose animIndex equals animId gets a bar; if none matches, nothing is
     * drawn.
     */
    private final void drawBar(Graphics graphics, int x, int y, int width, int height, int animId, boolean enabled) {
        for ( int i = 0; i < this.count; ++i) {
            if (actors[i].animator.animIndex == animId) {
                UiPainter.drawProgressBar(graphics, x, y, width, height, barValues[i], animId, enabled);
                return;
            }
        }
    }

    /**
     * The shown values start equal to the actor's current HP and MP, so a new actor's bars don't
     * animate in. Slots fill in order and count is not checked, so a fourth call before reset runs
     * past the three-slot arrays and throws ArrayIndexOutOfBoundsException.
     */
    public final void addActor(BattleScene actor) {
        barValues[count][0] = actor.getHp();
        barValues[count][1] = actor.getMp();
        barValues[count][2] = actor.getMaxHp();
        barValues[count][3] = actor.getMaxMp();
        this.actors[this.count++] = actor;
    }

    // Moves the shown bar values towards the actual values by a fixed step per frame.
    private final void syncBars() {
        for ( int i = 0; i < this.count; ++i) {
            BattleScene actor = this.actors[i];
            int health = actor.getHp();
            // A step of 99 is clamped so it never passes the target. Shown 50 toward HP 120
            // becomes 149, clamped to 120. Shown 300 toward HP 100 goes 201, then 102, then 100.
            if (barValues[i][0] < health) {
                barValues[i][0] += HEALTH_BAR_SPEED;
                barValues[i][0] = Math.min(barValues[i][0], health);
            } else if (health < barValues[i][0]) {
                barValues[i][0] += HEALTH_BAR_REVERSE_SPEED;
                barValues[i][0] = Math.max(barValues[i][0], health);
            }
            int mana = actor.getMp();
            if (barValues[i][1] < mana) {
                barValues[i][1] += MANA_BAR_SPEED;
                barValues[i][1] = Math.min(barValues[i][1], mana);
            } else if (mana < barValues[i][1]) {
                barValues[i][1] += MANA_BAR_REVERSE_SPEED;
                barValues[i][1] = Math.max(barValues[i][1], mana);
            }
        }
    }

    /**
     * Only the maximum columns are reread; the shown HP and MP keep animating through syncBars.
     */
    public void refreshStats() {
        for ( int i = 0; i < this.count; ++i) {
            BattleScene actor = this.actors[i];
            barValues[i][2] = actor.getMaxHp();
            barValues[i][3] = actor.getMaxMp();
        }
    }

    public final void reset() {
        int length = this.actors.length;
        for ( int i = 0; i < length; ++i) {
            if (this.actors[i] != null) {
                this.actors[i].releaseData();
            }
        }
        // With count at 0, the next addActor writes from slot 0 again.
        this.count = 0;
        battle = null;
    }

    private void bindSource() {
        battle = BattleScene2.getInstance();
        selectedAnimId = 0;
        commandCursor = 0;
    }

    /**
     * Every call rebinds battle and zeroes selectedAnimId and commandCursor, so fetching the instance
     * also resets the selection.
     */
    public static final BattleHudPanel getInstance() {
        if (instance == null) {
            instance = new BattleHudPanel();
        }
        instance.bindSource();
        return instance;
    }

    /**
     * The instance as it is, without rebinding; refreshes go through here so the selection and
     * the command cursor stay.
     */
    public static final BattleHudPanel getCurrent() {
        return instance;
    }

    /**
     * Each instance gets fresh three-slot arrays, and layout runs here so the geometry is ready
     * before the first paint.
     */
    private BattleHudPanel() {
        this.actors = new BattleScene[3];
        this.effects = new CombatActor[3];
        this.layout();
    }
    /**
     * One row per actor slot, in the order addActor received the actors. The columns hold shown
     * HP, shown MP, max HP and max MP.
     */
    private int[][] barValues = new int[3][4];

    /**
     * Static, so the cursor and selection are shared and survive reset; getInstance zeroes both.
     */
    public static int commandCursor;
    public static int selectedAnimId;
    private BattleScene[] actors = new BattleScene[3];
    private CombatActor[] effects = new CombatActor[3];
    private int count;
    private static final int PANEL_HEIGHT = 41;

    private static final int PANEL_TOTAL_WIDTH = 240;
    private static final int HEALTH_BAR_SPEED = 99;
    private static final int HEALTH_BAR_REVERSE_SPEED = -99;
    private static final int MANA_BAR_SPEED = 99;
    private static final int MANA_BAR_REVERSE_SPEED = -99;

    private static final int PANEL_GAP = 4;
    private int panelAreaWidth;
    private static BattleHudPanel instance;

    BattleScene2 battle;
}
