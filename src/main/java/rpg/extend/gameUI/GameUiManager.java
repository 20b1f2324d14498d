/*
 * Singleton that holds nine UiPanel slots and renders the active one each frame. The private
 * constructor fills slots 0–5, 7 and 8, while slot 6 gets a new BuySellPanel each time a shop
 * opens. render draws the current panel and its bottom icons, then calls that panel's update, so
 * panels handle input during the draw pass. While slideState is nonzero a slide frame is drawn
 * instead. Every open method and showScreen call reset on the target panel before it is drawn.
 */
package rpg.extend.gameUI;

import javax.microedition.lcdui.Graphics;

import module.ekernel.container.Renderable;
import module.ekernel.input.KeyEvent;
import module.ekernel.input.PointerEvent;
import rpg.basic.info.ScreenInfo;
import rpg.basic.other.ShopData;
import rpg.extend.game.GameController;
import rpg.extend.gameUtils.UiPainter;

public class GameUiManager implements Renderable{

    /**
     * Offset in half-screens for the slide frame, stepped once per frame by paintCurrent.
     */
    private static int slideOffset;
    public static int currentScreen;
    private int frame;
    /**
     * 0 means no slide, 1 means the offset falls, and 2 means it rises, with releaseAll run when
     * the slide ends.
     */
    private static int slideState;   //主界面 滑动
    private static UiPanel[] screens;
    public boolean needsRedraw;
    private static GameUiManager instance;


    public static void prepareScreen() {

    }

    /**
     * A fresh BuySellPanel replaces slot 6 each time, so no shop state carries over between
     * visits.
     */
    public void openShop(ShopData buyData,ShopData sellData,int mode) {
        GameUiManager.prepareScreen();
        this.frame = 0;
        this.needsRedraw = true;
        currentScreen = 6;
        screens[currentScreen] = new BuySellPanel(buyData, sellData, mode);
        screens[currentScreen].reset();
    }

    /**
     * Reuses the panel made in the constructor; its reset rebuilds the list.
     */
    public void openMedalExchange() {
        GameUiManager.prepareScreen();
        this.frame = 0;
        this.needsRedraw = true;
        currentScreen = 8;
        screens[currentScreen].reset();
    }

    public void openCraftScreen(){
        this.frame = 0;
        this.needsRedraw = true;
        currentScreen = 7;
        screens[ currentScreen ].reset();
    }

    public void openSingleShop(ShopData shop, int mode) {
        this.frame = 0;
        this.needsRedraw = true;
        currentScreen = 6;
        screens[currentScreen] = new BuySellPanel(shop, null, mode);
        screens[currentScreen].reset();
    }

    public QuestPanel getQuestPanel() {
        return (QuestPanel)GameUiManager.screens[4];
    }

    /**
     * An empty slot falls back to index 0 and prints a notice without resetting any panel.
     */
    public static final void showScreen(int index) {
        GameUiManager.currentScreen = index;
        if (GameUiManager.screens[GameUiManager.currentScreen] == null) {
            GameUiManager.currentScreen = 0;
            System.out.print("该界面正在制作");
            return;
        }
        GameUiManager.screens[GameUiManager.currentScreen].reset();
    }

    /**
     * Example: slideState 1 with offset 2 draws the frame a full screen height down, steps the
     * offset to 1, and ends the slide in that same frame.
     */
    private final void paintCurrent(Graphics g) {
        if (slideState != 0) {
            UiPainter.drawFramedPanel(g, 0, ScreenInfo.screenHeight * GameUiManager.slideOffset / 2, ScreenInfo.screenWidth, ScreenInfo.screenHeight);
            if (slideState == 1) {
                --slideOffset;
            } else if (slideState == 2) {
                ++slideOffset;
            }
            if (slideOffset >= 2 || slideOffset <= 1) {
                if (slideState == 2) {
                    GameUiManager.releaseAll();
                }
                slideState = 0;
            }
            return;
        }

        screens[currentScreen].draw(g);
        if (GameController.getInstance().getConfirmSoftKey() == KeyEvent.SOFT_LEFT) {
            UiPainter.drawBottomIcons(g, 26, 25);
        } else {
            UiPainter.drawBottomIcons(g, 24, 25);
        }
        // update runs after drawing, so the panel handles input once per rendered frame.
        screens[currentScreen].update();
    }

    public final static GameUiManager getInstance() {
        if (instance == null)
            instance = new GameUiManager();
        return instance;
    }

    /**
     * Keys LEFT and RIGHT cycle through UiPainter.leftIconIds with wraparound. Slots past those tabs are
     * reached only through the open methods.
     */
    public static void handleKey(int inputMode) {
        // Back releases slots 0–4 and restores the controller state before the LEFT/RIGHT switch
        // is checked.
        if (GameController.isBackPressed()) {
            closeAll();
        }
        switch (inputMode) {
            case KeyEvent.LEFT: {
                if (currentScreen > 0) {
                    currentScreen--;
                }
                else {
                    currentScreen = UiPainter.leftIconIds.length-1;
                }
                GameUiManager.showScreen(currentScreen);
                break;
            }
            case KeyEvent.RIGHT: {
                if (currentScreen < UiPainter.leftIconIds.length-1) {
                    currentScreen++;
                }
                else {
                    currentScreen = 0;
                }
                GameUiManager.showScreen(currentScreen);
                break;
            }
        }
        GameController.resetInput();
    }

    public static void closeAll() {
        releaseAll();
    }

    /**
     * Only slots 0 to 4 are released; null slots are skipped.
     */
    private static void releaseAll() {
        for (int i = 0; i < 5; ++i) {
            if (GameUiManager.screens[i] == null) {
                continue;
            }
            screens[i].release();
        }
        GameController.getInstance().restoreLastState();
    }

    private GameUiManager() {
        GameUiManager.screens = new UiPanel[9];
        screens[0] = new EquipPanel();
        screens[1] = new EquipUpgradeScreen();
        screens[2] = new SkillPanel();
        screens[3] = new ItemMenu();
        screens[4] = new QuestPanel();
        screens[5] = new GameMenuScreen();
        screens[7] = new CraftScreen();
        screens[8] = new MedalExchangePanel();

    }

    public void onPause() {

    }

    public void handleKey(KeyEvent e) {

    }

    public void handlePointer(PointerEvent pointerEvent) {

    }

    public void render(Graphics graphics) {
        paintCurrent(graphics);
    }
}
