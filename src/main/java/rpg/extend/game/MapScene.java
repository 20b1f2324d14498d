/*
 * Runs the walkable map scene: runSceneStep builds a MapScene one loading step per call, then
 * render paints the current phase and calls update, which advances scene logic, scripted events,
 * actors and camera and then reads the soft keys. The integer phase selects both the paint and the
 * update path: 0 and 1 are the normal map, 13 the opening intro, 14 the exchange menu, 16 the
 * ferry menu, 18 the wave effect and 20 the shop. An open DialogBox or ConfirmDialog blocks input,
 * and ConfirmDialog reports back through onDialogResult or closeDialog, which both return the
 * scene to phase 0. Static state (instance, sceneState, firstLoad) is shared with whatever else
 * reaches the scene through getInstance, and setEffect lets scripts toggle flashes, lights, stripe
 * transitions and a looping animation.
 */
package rpg.extend.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.ekernel.animation.Animation;
import module.ekernel.input.KeyInput;
import module.ekernel.input.PointerInput;
import module.ekernel.map.mutilayers.MultiLayerMap;
import module.utils.ResourceLoader;
import rpg.basic.actor.Actor;
import rpg.basic.info.ScreenInfo;
import rpg.basic.scene.BaseScene;
import rpg.basic.scene.EventManager;
import rpg.basic.scene.SceneData;
import rpg.basic.scene.SceneEvent;
import rpg.basic.scene.ScriptHandler;
import rpg.basic.util.BasicUtil;
import rpg.extend.gameUI.BagStockList;
import rpg.extend.gameUI.BagItemList;
import rpg.extend.gameUI.GameUiManager;
import rpg.extend.gameUI.QuestPanel;
import rpg.extend.gameUtils.ConfirmDialog;
import rpg.extend.gameUtils.LogoAnimator;
import rpg.extend.gameUtils.DialogBox;
import rpg.extend.gameUtils.UiPainter;
import rpg.extend.script.ScriptBridge;

public class MapScene extends BaseScene {

    ScriptHandler script;
    private DialogBox messageBox;
    private ConfirmDialog choiceMenu;
    private QuestPanel shopPanel;

    /**
     * Shared by every instance: updateEventState sets it to 0 while the EventManager is running
     * and to 1 otherwise, and canOpenMenu needs it to be at least 1.
     */
    private static int sceneState;
    /**
     * While flashing is true, paintFlash flips flashPhase on every paint, so the screen alternates
     * between a black frame and a white frame.
     */
    public boolean flashing = false;
    public boolean flashPhase = false;
    /**
     * Stays true until the first runSceneStep call reaches the end of step 8. While it is true,
     * getLoadTarget returns 100 instead of 80 and step 8 keeps updating the scene while it waits.
     */
    public static boolean firstLoad = true;
    /**
     * Holds the scene built in step 0 of runSceneStep. placePlayer runs its update pass on this
     * static instance rather than on this.
     */
    private static MapScene instance = null;
    public GameController gameFlow;
    /**
     * Drawn by paintEventMarkers over each active event in the current map block.
     */
    protected AnimationPlayer eventMarker = new AnimationPlayer(0, Animation.create(81));

    private int selection;
    /**
     * Shown by openExchange. onDialogResult in phase 14 handles the chosen index.
     */
    private static final String[] exchangeOptions = {"换100声望", "换100丹田", "换100修为", "高级徽章x1"};

    private int sceneId;

    String logText;
    /**
     * Grows by 4 on each paint while letterboxOpen is true, up to 32, and shrinks by 4 once it is
     * false. startEvent opens the bars and updateEventState closes them when no event is running.
     */
    private int letterboxHeight;
    private boolean letterboxOpen;
    private Image[] introImages;
    private String[] introLines;
    /**
     * Counts paint frames in phase 13. updateIntro keys its timeline to exact values of this
     * counter.
     */
    private int introTimer;
    /**
     * Kept between 0 and 100 and passed to BasicUtil.setFadeLevel. fadeState 1 lowers it by 10 per
     * step, fadeState 0 raises it by 5 per step, and fadeState 2 means the fade has finished.
     */
    private int fadeLevel;
    private int fadeState;
    private int introImageIndex;
    private int introLineIndex;
    private boolean introDone;
    private boolean introSkipped;
    /**
     * Baseline of the intro text. paintIntro draws the text 2 pixels higher, at 188.
     */
    private int textY = 190;
    public boolean effectPlaying = false;
    private Animation effect;
    /**
     * Frame of animation sequence 0 that paintEffect draws next. It wraps to 0 after the last
     * frame.
     */
    private int effectFrame = 0;
    private int effectX;
    private int effectY;
    /**
     * Five LogoAnimators, created and released through setEffect(1, ...). When it is null,
     * paintLights draws nothing.
     */
    private LogoAnimator[] lightPool;
    /**
     * waveOffset grows by one per update until it reaches waveLimit. paintWave draws bands that
     * are waveStep apart and 2 * waveOffset tall.
     */
    private int waveOffset;
    private int waveStep;
    private int waveLimit;
    /**
     * 0 draws nothing, 1 closes the stripes, 2 fills the screen black and 3 opens the stripes. The
     * mode stays set and is painted on every frame.
     */
    private int transitionMode;
    /**
     * The last SceneData whose events startEvent handed to the EventManager.
     */
    public SceneData pendingScene;

    public final int STATE_A = 1;

    public final int STATE_B = 2;

    public final int STATE_C = 3;

    /**
     * Distance between the centres of the transition stripes. A height of 320 gives 320 / 12 = 26,
     * and halfStripe is then 13.
     */
    private static final int stripeSpacing = ScreenInfo.height / 12;
    private static final int halfStripe = stripeSpacing >> 1;
    /**
     * Half the height of each stripe. At halfStripe (13 in the example above) every 26-pixel
     * stripe meets the next one, so the screen is fully covered.
     */
    private int transitionAmount;

    /**
     * createScene later overwrites gameFlow with the controller it was given.
     */
    public MapScene() {
        gameFlow = GameController.getInstance();
    }

    /**
     * When the target map's group code is 0, it reactivates the scene and unlocks actor input. The
     * destination is then stored in PlayerState and the controller is sent key 7, which handles
     * the map change.
     */
    public void changeMap(int mapId, int x, int y) {
        if (PartyFormation.getGroupCode(mapId) == 0) {
            this.ensureActive();
            Actor.inputLocked = false;
        }

        PlayerState.getInstance().setPosition(mapId, x, y);
        this.phase = 1;
        this.gameFlow.handleKey(7);
    }

    public void setMenuSelected(Actor actor) {
        this.menuSelected = actor;
    }

    /**
     * Base scene logic is frozen while a scripted event runs, so only the EventManager advances
     * during events.
     */
    public void updateScene() {
        if (!EventManager.getInstance().isRunning()) {
            super.updateScene();
        }
    }

    /**
     * Nothing updates while the logo is shown. The actor list is refreshed first, so the loop sees
     * the current actors, and each enabled actor runs its state step before its AI step.
     */
    public void updateActors() {
        if (this.showLogo) {
            return;
        }

        this.refreshActors();
        Actor[] list = this.actors;
        int count = this.actorCount;

        for (int index = 0; index < count; ++index) {
            Actor npc = list[index];
            if (npc.isEnabled()) {
                npc.updateState();
                npc.updateAi();
            }
        }

    }

    /**
     * Camera coordinates are fixed point with 10 fractional bits, so >> 10 gives pixels (5120
     * becomes 5). The block index is the row (camY / blockRows) times the blocks per row
     * (getBlockWidth / blockSize), plus camX / blockSize. Nothing changes until the camera enters
     * another block.
     */
    public void updateBlocks() {
        int camX = this.cameraX >> 10;
        int camY = this.cameraY >> 10;
        this.mapLayer.setOrigin(camX, camY);
        int block = camY / this.blockRows * (this.mapLayer.getBlockWidth() / this.blockSize) + camX / this.blockSize;
        if (block == this.currentBlock) {
            return;
        }

        // For example, an old block [2,5,7] and a new block [5,8]: 2 is unloaded, 5 is kept, 7 is
        // unloaded, and the tail loop below queues 8.
        int oldIndex = 0;
        int newIndex = 0;
        int pendingCount = 0;

        // Both id lists are sorted: ids only in the old block are unloaded, ids only in the new block are queued
        while (this.blockIds[this.currentBlock] != null && this.blockIds[block] != null
                && oldIndex < this.blockIds[this.currentBlock].length
                && newIndex < this.blockIds[block].length) {
            int oldId = this.blockIds[this.currentBlock][oldIndex];
            int newId = this.blockIds[block][newIndex];
            if (oldId < newId) {
                this.unloadBlock(oldId);
                ++oldIndex;
            } else if (oldId > newId) {
                // Ids already listed in sceneIds are not queued a second time.
                if (!containsSceneId(newId)) {
                    this.pendingBlocks[pendingCount++] = this.blockIds[block][newIndex];
                }

                ++newIndex;
            } else {
                ++oldIndex;
                ++newIndex;
            }
        }

        // Ids left over in the old list have no match in the new one, so they are all unloaded.
        while (this.blockIds[this.currentBlock] != null && oldIndex < this.blockIds[this.currentBlock].length) {
            this.unloadBlock(this.blockIds[this.currentBlock][oldIndex]);
            ++oldIndex;
        }

        // Ids left over in the new list are all new, apart from those that containsSceneId already
        // finds.
        while (this.blockIds[block] != null && newIndex < this.blockIds[block].length) {
            if (!containsSceneId(this.blockIds[block][newIndex])) {
                this.pendingBlocks[pendingCount++] = this.blockIds[block][newIndex];
            }

            ++newIndex;
        }

        // Every unload above has already run before any queued id is loaded here.
        for (int pending = 0; pending < pendingCount; ++pending) {
            this.loadBlock(-1, this.pendingBlocks[pending]);
        }

        // currentBlock is updated last because the loops above still have to read the old block's
        // list through it.
        this.currentBlock = block;
    }

    public final void update() {
        // While a choice menu is open, the whole frame is skipped, including handleInput. Only the
        // ConfirmDialog callbacks can move on from this state.
        if (this.choiceMenu != null) {
            return;
        }
        switch (this.phase) {
            case 0:
            case 1:
            case 16:
                updateScene();
                updateEventState();
                updateActors();
                updateView();
                break;
            // The intro phase keeps the map simulation running under the intro screens. The
            // intro's own timeline is advanced from paint.
            case 13:
                updateScene();
                updateEventState();
                updateActors();
                updateView();
                break;
            // Phase 18 only advances the wave. The other phases skip the update path but still
            // reach handleInput.
            case 18:
                this.updateWave();
                break;

        }
        this.handleInput();

    }


    public boolean isInputEnabled() {
        return checkInputEnabled();
    }

    /**
     * Three conditions must all hold: the current scene is active, no dialog is open and no event
     * is running. paintEventMarkers also uses this check, so markers are hidden while a dialog is
     * open.
     */
    private final boolean checkInputEnabled() {
        if (!this.getCurrentScene().ensureActive()) {
            return false;
        }

        if (!this.isDialogClosed()) {
            return false;
        }
        return !EventManager.getInstance().isRunning();
    }

    /**
     * In the shop (phase 20), back returns to the list when the panel is in state 2 and otherwise
     * leaves the shop. resetInput consumes the key so the same press is not handled again on the
     * next frame.
     */
    private final void handleInput() {
        if (!this.isInputEnabled()) {
            return;
        }
        switch (this.phase) {
            case 20:
                if (GameController.isBackPressed()) {
                    if (this.shopPanel.getState() == 2) {
                        this.shopPanel.showList();
                    } else {
                        this.resumeMap();
                    }
                    GameController.resetInput();
                }
                return;
            case 0:
            case 1:
                // The switch has only a default branch, so these keys work in every input mode.
                // Both are gated by canOpenMenu.
                switch (GameController.getInputMode()) {
                    default:
                        if (GameController.isSoftLeftPressed() && this.canOpenMenu()) {
                            this.openMenu();
                            GameController.resetInput();
                        }
                        if (GameController.isSoftRightPressed() && this.canOpenMenu()) {
                            this.openStatus();
                            GameController.resetInput();
                        }
                        return;
                }
        }
    }

    /**
     * Called once per update. It publishes whether an event is running through sceneState and
     * advances the running event by one step.
     */
    private final void updateEventState() {
        EventManager manager = EventManager.getInstance();
        if (!manager.isRunning()) {
            if (sceneState != 1) {
                sceneState = 1;
            }

            this.letterboxOpen = false;
        } else {
            sceneState = 0;
            manager.update();
        }
    }

    /**
     * Phase 13 paints the intro and then advances its timeline here, so the intro runs at the
     * paint rate. Phases 3 and 4 draw only the map, actors and name. Any unlisted phase paints
     * nothing.
     */
    public final void paint(Graphics g) {
        switch (this.phase) {
            case 0:
            case 1:
            case 16:
            case 17:
                this.paintScene(g);
                break;
            case 13:
                this.paintIntro(g);
                this.updateIntro();
                break;
            case 7:
                this.paintScene(g);
                break;
            case 3:
            case 4:
                this.paintMap(g);
                this.paintActors(g);
                this.paintMapName(g);
                break;
            case 20:
                this.paintScene(g);
                this.paintShop(g);
                break;
            case 14:
            case 15:
                this.paintScene(g);
                break;
            case 18:
                this.paintWave(g);
                break;
            default:
                return;
        }

    }

    /**
     * Each layer is drawn over the ones before it, so dialogs stay on top of the stripe transition
     * and the transition covers the letterbox, the map name and the map.
     */
    private final void paintScene(Graphics g) {
        this.refreshScene();
        this.paintMap(g);
        this.paintActors(g);
        this.paintEventMarkers(g);
        this.paintLights(g);
        this.paintFlash(g);
        this.paintSoftKeys(g);
        this.paintMapName(g);
        this.paintLetterbox(g);
        this.paintTransition(g);
        this.paintDialogs(g);
    }

    public final void paintFlash(Graphics g) {
        if (this.flashing) {
            if (this.flashPhase) {
                BasicUtil.fillArea(g, 0, 0, ScreenInfo.width, ScreenInfo.height, 0x000000);
                this.flashPhase = false;
            } else {
                BasicUtil.fillArea(g, 0, 0, ScreenInfo.width, ScreenInfo.height, 0xffffff);
                this.flashPhase = true;
            }
        }

        // paintEffect clears the whole screen before drawing the animation, so while an effect is
        // playing it hides everything painted before it in paintScene.
        if (this.effectPlaying) {
            this.paintEffect(g);
        }

    }

    private final void paintSoftKeys(Graphics g) {
        int rightIcon = 0;
        int leftIcon = 0;
        // Key mode KeyInput.SOFT_LEFT swaps the two soft-key icons.
        if (GameController.getConfirmSoftKey() == KeyInput.SOFT_LEFT) {
            rightIcon = 113;
            leftIcon = 112;
        } else {
            rightIcon = 112;
            leftIcon = 113;
        }

        UiPainter.iconFont.drawChar(g, ScreenInfo.width - 4, ScreenInfo.height - 3, rightIcon, 8 | 32);
        UiPainter.iconFont.drawChar(g, 2, ScreenInfo.height - 3, leftIcon, 4 | 32);
    }

    /**
     * Shows UI screen 4 with the quest list, sets QuestPanel.resumePending and hands control to
     * the controller's main menu state.
     */
    private final void openMenu() {
        GameUiManager manager = GameUiManager.getInstance();
        GameUiManager.showScreen(4);
        manager.getQuestPanel().showList();
        manager.getQuestPanel();
        QuestPanel.resumePending = true;
        this.gameFlow.setState(GameController.STATE_MAIN_MENU);
    }

    /**
     * The shop panel's logic is updated from paint, straight after it is drawn, rather than from
     * update.
     */
    private final void paintShop(Graphics g) {
        this.shopPanel.draw(g);
        this.shopPanel.update();
    }

    /**
     * Shows UI screen 0 and switches the controller to the main menu state.
     */
    public final void openStatus() {
        GameUiManager.showScreen(0);
        this.gameFlow.setState(GameController.STATE_MAIN_MENU);
    }

    public final void resumeMap() {
        this.phase = 0;
    }

    /**
     * Restores the saved position and applies the GameMainScreen.cheatValues settings. It then
     * starts the intro for map 0 with bag count 0, which is the same test runSceneStep step 6
     * uses, or enters phase 0.
     */
    public void initState() {
        PlayerState.getInstance().applyPosition();
        // This runs before the next block because that block sets GameMainScreen.cheatDone. Placed
        // after it, the GameMainScreen.cheatValues[4] variable would never be set.
        if (GameMainScreen.cheatMenuActive && !GameMainScreen.cheatDone && GameMainScreen.cheatValues[4] > 0) {
            PlayerState.getInstance().getBagCounts()[0] = GameMainScreen.cheatValues[4];
        }

        if (GameMainScreen.cheatMenuActive && !GameMainScreen.cheatDone) {
            GameMainScreen.cheatDone = true;
            // The preset wraps modulo 7. Presets 0 to 3 keep a single member, preset 4 keeps
            // members 0 and 2, and presets 5 and 6 keep all three. For example, 9 % 7 = 2 keeps
            // only member 2.
            int preset = GameMainScreen.cheatValues[3] % 7;
            PlayerState state = PlayerState.getInstance();
            // GameMainScreen.cheatValues[7] is counted in hundreds of money, so 5 adds 500.
            state.addMoney(GameMainScreen.cheatValues[7] * 100);
            // Members 0 to 2 are removed first, so the preset below fully defines the party.
            state.removeMember(0);
            state.removeMember(1);
            state.removeMember(2);
            switch (preset) {
                case 0:
                    state.addMember(0);
                    break;
                case 1:
                    state.addMember(1);
                    break;
                case 2:
                    state.addMember(2);
                    break;
                case 3:
                    state.addMember(3);
                    break;
                case 4:
                    state.addMember(0);
                    state.addMember(2);
                    break;
                default:
                    state.addMember(0);
                    state.addMember(1);
                    state.addMember(2);
            }
        }

        if (GameMainScreen.cheatValues != null && GameMainScreen.cheatValues[5] > 0) {
            PlayerState.getInstance().getMember(0).setLevel(GameMainScreen.cheatValues[5]);
            PlayerState.getInstance().getMember(1).setLevel(GameMainScreen.cheatValues[5]);
            PlayerState.getInstance().getMember(2).setLevel(GameMainScreen.cheatValues[5]);
            // Zeroing GameMainScreen.cheatValues[5] makes the level raise happen once, even though
            // this block does not check GameMainScreen.cheatDone.
            GameMainScreen.cheatValues[5] = 0;
        }

        if (this.mapIndex == 0 && PlayerState.getInstance().getBagCounts()[0] == 0) {
            this.startIntro();

        } else {
            this.phase = 0;
        }

    }

    /**
     * Moves the hero to the stored position, if there is one, and places the camera. It then loads
     * every id of the starting block without diffing, because no block is loaded yet, and records
     * that block so later updateBlocks calls diff against it.
     */
    public void placePlayer() {
        PlayerState state = PlayerState.getInstance();
        Actor hero = this.menuSelected;

        if (state.hasPosition()) {
            hero.setPosition(state.getPosX(), state.getPosY());
        }

        this.placeActor(hero, this.getScreenX(), this.getScreenY());
        int camX = this.cameraX >> 10;
        int camY = this.cameraY >> 10;
        this.mapLayer.setOrigin(camX, camY);
        int block = camY / this.blockRows * (this.mapLayer.getBlockWidth() / this.blockSize) + camX / this.blockSize;
        int index = 0;

        // Unlike updateBlocks, these loads skip the containsSceneId check.
        while (this.blockIds[block] != null && index < this.blockIds[block].length) {
            this.loadBlock(-1, this.blockIds[block][index]);
            ++index;
        }

        this.currentBlock = block;
        instance.refreshActors();
        instance.updateScene();
        instance.updateEventState();
        instance.updateView();
    }

    public void runEvent(SceneData scene) {
        this.startEvent(scene);
    }

    /**
     * Stores the id, hands the slot list to PartyFormation and lets the controller start the
     * battle. The shorter overload passes false and true for the two flags.
     */
    public void startBattle(int[] slots, int id, boolean first, boolean second) {
        this.sceneId = id;
        PartyFormation.getInstance().setSlots(slots);
        beginBattle(first, second);
    }

    public void startBattle(int[] slots, int id) {
        sceneId = id;
        PartyFormation.getInstance().setSlots(slots);
        beginBattle(false, true);
    }

    private final void beginBattle(boolean first, boolean second) {
        this.gameFlow.startBattle(first, second);
    }

    /**
     * prepare runs before getEvents. When the scene has no events, nothing starts, and
     * pendingScene and the letterbox stay as they were.
     */
    private final void startEvent(SceneData scene) {
        scene.prepare();
        SceneEvent[] events = scene.getEvents();
        if (events != null) {
            EventManager.getInstance().start(events, this.script);
            this.pendingScene = scene;
            this.letterboxOpen = true;
        }
    }

    // Loads the scene one step per call; returns true once loading has finished
    public static boolean runSceneStep(GameController controller, int index) {
        // A start map from GameMainScreen.cheatValues[1] replaces only index 0, and only until
        // GameMainScreen.cheatDone is set. createScene repeats the same check for callers that
        // reach it directly.
        if (index == 0 && GameMainScreen.cheatMenuActive && !GameMainScreen.cheatDone && GameMainScreen.cheatValues[1] > 0) {
            index = GameMainScreen.cheatValues[1];
        }

        try {
            switch (loadPhase) {
                case 0:
                    instance = createScene(controller, index);
                    instance.logText = GameData.getMapName(index);
                    instance.mapIndex = index;
                    loadPhase = 1;
                    break;
                case 1:
                    instance.loadMap();
                    // The battle background is reloaded only when none is loaded or the loaded one
                    // belongs to a different range type from this map's.
                    if (BattleScene2.background == null || BattleScene2.backgroundIndex != PartyFormation.getRangeType(index)) {
                        BattleScene2.loadBackground(PartyFormation.getRangeType(index));
                    }

                    loadPhase = 2;
                    break;
                case 2:
                    instance.loadTiles();
                    loadPhase = 3;
                    break;
                case 3:
                    instance.loadActors();
                    // The script bridge is created only after step 3 has loaded the actors.
                    instance.script = ScriptBridge.getInstance(GameController.getGraphics(), instance);
                    loadPhase = 4;
                    break;
                case 4:
                    instance.loadEvents();
                    loadPhase = 5;
                    break;
                case 5:
                    instance.loadScripts();
                    loadPhase = 6;
                    break;
                case 6:
                    instance.placePlayer();

                    // Step 7, which loads the intro resources, runs only for map 0 with bag count
                    // 0. This matches the intro test in initState.
                    if (index == 0 && PlayerState.getInstance().getBagCounts()[0] == 0) {
                        loadPhase = 7;

                    } else {
                        loadPhase = 8;
                    }
                    break;
                case 7:
                    instance.initIntro();
                    loadPhase = 8;
                    break;
                case 8:
                    // The load ends once the main scene's fade value reaches 100 on the first
                    // load, or 80 afterwards. While the first load waits, the scene keeps running
                    // so it animates behind the fade.
                    if (controller.getMainScene().getFadeValue() >= getLoadTarget()) {
                        firstLoad = false;
                        return true;
                    } else {
                        if (firstLoad) {
                            instance.updateScene();
                            instance.updateEventState();
                            instance.updateActors();
                            instance.updateView();
                        }
                        return false;
                    }
            }

            return false;
        } catch (Exception error) {
            error.printStackTrace();
            return false;
        }
    }

    /**
     * The tens digit picks the resource file and the units digit picks the entry, so index 43
     * reads entry 3 of "/res/scene4.bin". When loading fails, the error is printed and the scene
     * is still returned.
     */
    public static MapScene createScene(GameController controller, int index) {
        if (index == 0 && GameMainScreen.cheatMenuActive && !GameMainScreen.cheatDone && GameMainScreen.cheatValues[1] > 0) {
            index = GameMainScreen.cheatValues[1];
        }

        MapScene scene = new MapScene();
        scene.mapLayer = new MultiLayerMap(ScreenInfo.width, ScreenInfo.height);
        scene.gameFlow = controller;
        int fileIndex = index / 10;
        int entryIndex = index % 10;
        try {
            sceneBin = ResourceLoader.loadScriptData("/res/scene" + fileIndex + ".bin", entryIndex);
        } catch (Exception error) {
            error.printStackTrace();
        }

        return scene;
    }

    /**
     * Linear scan of the first sceneCount entries of sceneIds. With sceneCount 0 it returns false.
     */
    public static boolean containsSceneId(int id) {
        for (int index = 0; index < sceneCount; ++index) {
            if (id == sceneIds[index]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Markers are drawn only when no event is running. Each event in the current block is drawn at
     * its map position minus the camera's pixel offset, and only when it is active, has events and
     * input is enabled.
     */
    public void paintEventMarkers(Graphics g) {
        if (blockEvents[this.currentBlock] != null && !EventManager.getInstance().isRunning()) {
            int[] eventIds = blockEvents[this.currentBlock];
            int count = eventIds.length;

            int index;
            for (index = 0; index < count; ++index) {
                int eventId = eventIds[index];
                SceneData event = this.getEvent(eventId);
                int camX;
                int camY;
                if (event.isActive() && event.getEvents() != null && this.checkInputEnabled()) {
                    camX = this.cameraX >> 10;
                    camY = this.cameraY >> 10;
                    this.eventMarker.draw(GameController.getGraphics(), event.getX() - camX, event.getY() - camY);
                }
            }

        }
    }

    /**
     * The shared actors array is reordered in place on every paint before drawing, so its order
     * changes from frame to frame.
     */
    public void paintActors(Graphics g) {
        if (this.showLogo) {
            return;
        }

        Actor[] list = this.actors;
        int count = this.actorCount;

        this.orderActors(list, count);
        int camX = this.cameraX >> 10;
        int camY = this.cameraY >> 10;

        for (int index = 0; index < count; ++index) {
            list[index].draw(g, camX, camY, this.layerIndex);
        }

    }

    /**
     * On the logo screen the splash image (entry 3 of "/res/image.bin") is loaded on first use and
     * then kept. Otherwise a fixed 240 by 320 area is cleared before the map layer is drawn.
     */
    public void paintMap(Graphics g) {
        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
        if (this.showLogo) {
            if (splashImage == null) {
                try {
                    splashImage = ResourceLoader.loadImage("/res/image.bin", 3);
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }

            BasicUtil.fillArea(g, 0, 0, ScreenInfo.width, ScreenInfo.height, 0x000000);
            // The subtraction binds tighter than the shift, so this centres the image: (240 - 200)
            // >> 1 = 20.
            g
                    .drawImage(splashImage, ScreenInfo.width - splashImage.getWidth() >> 1,
                            ScreenInfo.height - splashImage.getHeight() >> 1,
                            16 | 4);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            this.mapLayer.draw(g, this.layerIndex);
        }
    }

    /**
     * Selection sort: each pass moves the actor that should be drawn earliest into position outer.
     * That means lower priority first and, on equal priority, lower sortOrder first.
     */
    private final void sortActors(Actor[] actors, int count) {
        int outer = 0;
        int inner = 0;
        int best = 0;

        for (outer = 0; outer < count - 1; ++outer) {
            best = outer;

            for (inner = outer + 1; inner < count; ++inner) {
                if (this.isDrawnBefore(actors[inner], actors[best])) {
                    best = inner;
                }
            }

            if (outer != best) {
                Actor swap = actors[outer];
                actors[outer] = actors[best];
                actors[best] = swap;
            }
        }

    }

    /**
     * When either actor is null the result is false, so a null entry never wins a comparison.
     */
    private boolean isDrawnBefore(Actor first, Actor second) {
        if (first != null && second != null) {
            if (first.getPriority() < second.getPriority()) {
                return true;
            } else if (first.getPriority() > second.getPriority()) {
                return false;
            } else {
                return first.sortOrder < second.sortOrder;
            }
        } else {
            return false;
        }
    }

    public final void orderActors(Actor[] list, int count) {
        this.sortActors(list, count);
    }

    private final void paintDialogs(Graphics g) {
        if (this.messageBox != null) {
            this.messageBox.render(g);
        }

        if (this.choiceMenu != null) {
            this.choiceMenu.draw(g);
        }

    }

    /**
     * The popup is opened with -1 as its second argument.
     */
    public final void showMessage(String text) {
        this.messageBox = DialogBox.show(this);
        this.messageBox.showPopup(text, -1);
    }

    public final void showDialog(int portrait, String name, String text, int position, int style) {
        this.messageBox = DialogBox.show(this);
        this.messageBox.open(portrait, name, text, position, style);
    }

    /**
     * speakerCode -1 opens a plain prompt. Otherwise the tens digit picks the party member and the
     * units digit the box position, so 12 means member 1 at position 2. The text is split at the
     * full-width colon into name and speech. Without a colon, substring(0, -1) throws and the
     * exception is caught and printed, so no dialog appears.
     */
    public void showSpeech(int speakerCode, String text, int style, int extra) {
        if (speakerCode == -1) {
            this.messageBox = DialogBox.show(this);
            this.messageBox.showPrompt(text);
            return;
        }

        int member = speakerCode / 10;
        int position = speakerCode % 10;
        int colon = text.indexOf("：");

        try {
            String name = text.substring(0, colon);
            String speech = text.substring(colon + 1);
            this.showDialog(PlayerState.getInstance().getMemberId(member), name, speech, position, style);
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    public final boolean isDialogClosed() {
        return this.messageBox == null && this.choiceMenu == null;
    }

    /**
     * Always offers exactly two options. The answer arrives through onDialogResult.
     */
    public final void showChoice(String question, String first, String second) {
        this.choiceMenu = ConfirmDialog.obtain(this);
        this.choiceMenu.showChoice(question, new String[] {first, second});
    }

    public final int getSelection() {
        return this.selection;
    }

    public final void setSelection(int value) {
        this.selection = value;
    }

    public final void pageUp() {
    }

    public final void pageDown() {
    }

    public final void confirm() {
    }

    /**
     * Every member flagged as in the party must have a ready actor. The first one that is not
     * ready returns false, and no flagged members returns true.
     */
    public final boolean arePartyReady() {
        PlayerState state = PlayerState.getInstance();
        boolean[] flags = state.getMemberInPartyFlags();
        int length = flags.length;

        for (int index = 0; index < length; ++index) {
            boolean inParty = flags[index];
            if (inParty) {
                Actor member = this.findActor(state.getMemberId(index));
                if (member.isReady()) {
                    continue;
                }

                return false;
            }
        }

        return true;
    }

    public boolean canOpenMenu() {
        if (GameMainScreen.isCheatMenuActive()) {
            // With the cheat menu active, a nonzero GameMainScreen.cheatValues[0] blocks the menu
            // no matter what the scene state is.
            return GameMainScreen.cheatValues[0] == 0 ? sceneState >= 1 : false;
        } else {
            // A sceneState of at least 1 means no event was running at the last updateEventState.
            return sceneState >= 1;
        }
    }

    public void closeMessage() {
        this.messageBox = null;
    }

    /**
     * The cancel path: leaving the exchange or ferry menu returns to phase 0. In every case the
     * pending input is cleared and the menu is dropped.
     */
    public void closeDialog() {
        switch (this.phase) {

            case 14:
            case 16:
                this.resumeMap();
                break;
            default:;
        }

        GameController.resetInput();
        this.choiceMenu = null;
    }

    /**
     * The menu is closed and the choice stored before the phase is inspected. resumeMap at the end
     * always leaves the scene in phase 0.
     */
    public void onDialogResult(int choice) {
        this.choiceMenu = null;
        this.setSelection(choice);
        switch (this.phase) {

            case 16:
                // The choice indexes the saved slot list, and each known destination map gets
                // fixed entry coordinates. Some destinations also set bag count 2: for example, a
                // slot holding map 42 sets it to 130 and enters at (26,38). Unknown map ids do
                // nothing.
                int destMapId = PlayerState.getInstance().getSlot(choice);
                switch (destMapId) {
                    case 2:
                        this.changeMap(destMapId, 28, 31);
                        break;
                    case 18:
                        this.changeMap(destMapId, 9, 4);
                        break;
                    case 22:
                        this.changeMap(destMapId, 15, 4);
                        break;
                    case 31:
                        this.changeMap(destMapId, 26, 20);
                        break;
                    case 41:
                        PlayerState.getInstance().getBagCounts()[2] = 120;
                        this.changeMap(destMapId, 16, 28);
                        break;
                    case 42:
                        PlayerState.getInstance().getBagCounts()[2] = 130;
                        this.changeMap(destMapId, 26, 38);
                        break;
                    case 43:
                        PlayerState.getInstance().getBagCounts()[2] = 140;
                        this.changeMap(destMapId, 36, 38);
                        break;

                    case 51:
                        PlayerState.getInstance().getBagCounts()[2] = 150;
                        this.changeMap(destMapId, 16, 28);
                        break;
                    case 52:
                        PlayerState.getInstance().getBagCounts()[2] = 160;
                        this.changeMap(destMapId, 30, 38);
                        break;
                    case 53:
                        PlayerState.getInstance().getBagCounts()[2] = 170;
                        this.changeMap(destMapId, 31, 38);
                        break;
                    case 61:
                        PlayerState.getInstance().getBagCounts()[2] = 180;
                        this.changeMap(destMapId, 15, 28);
                        break;
                    case 62:
                        PlayerState.getInstance().getBagCounts()[2] = 190;
                        this.changeMap(destMapId, 19, 19);
                        break;
                    default:
                        break;
                    case 63:
                        PlayerState.getInstance().getBagCounts()[2] = 200;
                        this.changeMap(destMapId, 21, 38);
                        break;
                }

                break;
            case 14:
                PlayerState pl = PlayerState.getInstance();
                switch (choice) {
                    case 0:
                        // Every exchange costs 1000 money. When money is short, nothing happens
                        // and no message is shown. The case numbers follow the order of
                        // exchangeOptions.
                        if (pl.getExp() + 100 > 8400) {
                            showMessage("声望达上限了!");
                            break;
                        }

                        if (pl.getMoney() >= 1000) {
                            pl.addExp(100);
                            pl.spendMoney(1000);
                            showMessage("换取成功!");
                        }
                        break;
                    case 1:
                        // Same pattern with a cap of 115500: 115400 is allowed and 115401 is
                        // refused.
                        if (pl.getGold() + 100 > 115500) {
                            showMessage("丹田达上限了!");
                            break;
                        }

                        if (pl.getMoney() >= 1000) {
                            pl.addGold(100);
                            pl.spendMoney(1000);
                            showMessage("换取成功!");
                        }
                        break;
                    case 2:
                        if (pl.getMoney() >= 1000) {
                            // Every party member receives 100 bonus points for a single payment of
                            // 1000.
                            for (int i = 0; i < pl.getMembers().length; i++) {
                                pl.getMembers()[i].addBonusPoints(100);
                            }
                            pl.spendMoney(1000);
                            showMessage("换取成功!");
                        }
                        break;
                    case 3:
                        if (pl.getMoney() >= 1000) {
                            pl.addScore(1);
                            pl.spendMoney(1000);
                            showMessage("换取成功!");
                        }
                        break;

                }
                break;
            default:;
        }

        resumeMap();
    }

    /**
     * Types 0, 71 and 109 get dedicated actor classes, and 115 and 116 share ExtendedScene. Every
     * other type becomes an EnemyActor.
     */
    public Actor createActor(int type, Animation animation) {
        switch (type) {
            case 0:
                return new ChaseActor(type, animation);
            case 71:
                return new WanderActor(type, animation);
            case 109:
                return new RoamingActor(type, animation);
            case 115:
            case 116:
                return new ExtendedScene(type, animation);
            default:
                return new EnemyActor(type, animation);

        }
    }

    /**
     * The map id is added to the PlayerState slots that openFerry lists.
     */
    public void setHomeMap(int newHomeMap) {
        PlayerState.getInstance().addSlot(newHomeMap);
    }

    /**
     * Phase 14 routes the menu's answer to the exchange branch of onDialogResult.
     */
    public void openExchange() {
        choiceMenu = ConfirmDialog.obtain(this);
        choiceMenu.showList(exchangeOptions);
        phase = 14;
        GameController.resetInput();
    }

    /**
     * Zero slots are skipped and the names are packed into an array of exactly idx entries. For
     * example, slots [2,0,18] give two options. Phase 16 routes the answer to the ferry branch.
     */
    public void openFerry() {
        choiceMenu = ConfirmDialog.obtain(this);
        int idx = 0;
        int[] list = PlayerState.getInstance().getSlots();
        String[] lines = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            if (list[i] != 0) {
                lines[idx++] = GameData.getMapName(list[i]);
            }
        }
        String[] options = new String[idx];
        System.arraycopy(lines, 0, options, 0, idx);

        choiceMenu.showList(options);
        phase = 16;
        GameController.resetInput();
    }

    /**
     * Pages 0 to 2 open the two-list shop and pass the page number through, page 3 opens the
     * single-list shop, page 4 the medal exchange and page 5 the craft screen.
     */
    public final void openMenuPage(int page) {
        GameUiManager manager = GameUiManager.getInstance();
        switch (page) {
            case 0:
            case 1:
            case 2:
                manager.openShop(new BagItemList(), new BagStockList(), page);
                break;
            case 3:
                manager.openSingleShop(new BagItemList(), page);
                break;
            case 4:
                manager.openMedalExchange();
                break;
            case 5:
                // Page 6 returns before setState(GameController.STATE_MAIN_MENU) so that the map
                // stays in the exchange phase 14. Pages above 6 open nothing but still switch the
                // state.
                manager.openCraftScreen();
                break;
            case 6:
                this.openExchange();
                return;
        }

        this.gameFlow.setState(GameController.STATE_MAIN_MENU);
    }

    private final void paintMapName(Graphics g) {
        // The map name is hidden during the intro (phase 13) and while the logo is shown.
        if (this.phase != 13 && !this.showLogo && this.logText != null) {
            // Anchor 1|16 is HCENTER|TOP, and 16777215 is 0xFFFFFF, white.
            BasicUtil.drawText(g, this.logText, ScreenInfo.width / 2, 3, 1 | 16, 255, 16777215);
        }
    }

    /**
     * Opening takes 8 paints to reach 32 pixels. Closing draws the bars while the height is still
     * positive and clamps it to 0 at the end, so the bars ease out as well as in.
     */
    private void paintLetterbox(Graphics g) {
        if (this.letterboxOpen) {
            if (this.letterboxHeight < 32) {
                this.letterboxHeight += 4;
            }

            g.setColor(0);
            g.fillRect(0, 0, ScreenInfo.width, this.letterboxHeight);
            g.fillRect(0, ScreenInfo.height - this.letterboxHeight, ScreenInfo.width, this.letterboxHeight);
        } else {
            this.letterboxHeight -= 4;
            if (this.letterboxHeight > 0) {
                g.setColor(0);
                g.fillRect(0, 0, ScreenInfo.width, this.letterboxHeight);
                g.fillRect(0, ScreenInfo.height - this.letterboxHeight, ScreenInfo.width, this.letterboxHeight);
            } else {
                this.letterboxHeight = 0;
            }
        }
    }

    /**
     * Both indices start at -1 so paintIntro draws no image and no text until the timeline sets
     * them. The two images come from entries 12 and 13, and an image that fails to load stays
     * null.
     */
    public void initIntro() {
        this.introImageIndex = -1;
        this.introLineIndex = -1;
        BasicUtil.setFadeLevel(0, this.fadeLevel);
        this.introLines = new String[] {
                "元末，群雄纷乱，一代枭雄朱元璋加入圣火教，在教众的带领下奋勇抗元，被朝廷视为眼中大敌。",
                "圣火教教主张百无性子仁和，再加上妻子曾是元朝郡主，两人一直隐居在稻香村中……",
        };
        this.introImages = new Image[2];

        for (int index = 0; index < 2; ++index) {
            try {
                this.introImages[index] = ResourceLoader.loadImage("/res/gamelogo.bin", index + 12);
            } catch (IOException error) {
            }
        }

        this.introDone = false;
        this.introSkipped = false;
    }

    /**
     * fadeIn starts at 100 and falls by 10 per step, while fadeOut starts at 0 and rises by 5 per
     * step, so a fade-out takes about twice as many frames.
     */
    private final void fadeIn() {
        this.fadeState = 1;
        this.fadeLevel = 100;
        BasicUtil.setFadeLevel(0, this.fadeLevel);
    }

    private final void fadeOut() {
        this.fadeState = 0;
        this.fadeLevel = 0;
        BasicUtil.setFadeLevel(0, this.fadeLevel);
    }

    /**
     * The fade is applied over the whole screen until updateFade marks it finished with state 2.
     */
    private final void paintFade(Graphics g) {
        if (this.fadeState != 2) {
            BasicUtil.fadeArea(g, 0, 0, ScreenInfo.width, ScreenInfo.height);
        }

    }

    /**
     * A fade stops only once it moves past a bound. Starting from 100 and falling by 10, it passes
     * 90 to 0 and then clamps -10 to 0, so it finishes on the 11th call.
     */
    private final void updateFade() {
        if (this.fadeState == 1) {
            this.fadeLevel -= 10;
        } else if (this.fadeState == 0) {
            this.fadeLevel += 5;
        }

        if (this.fadeLevel > 100) {
            this.fadeLevel = 100;
            this.fadeState = 2;
        } else if (this.fadeLevel < 0) {
            this.fadeLevel = 0;
            this.fadeState = 2;
        }

        BasicUtil.setFadeLevel(0, this.fadeLevel);
    }

    /**
     * Relies on initIntro having loaded introImages and introLines, because the timeline indexes
     * both arrays.
     */
    public final void startIntro() {

        this.phase = 13;
        this.introTimer = 0;
    }

    /**
     * The text block starts at x 13 and is (width - 26) / charWidth characters wide. For example,
     * width 240 and charWidth 12 give 17 characters per line, and a 44-character line gets 44 / 17
     * + 1 = 3 rows. The skip label appears after 35 frames, on the side set by the confirm key
     * setting.
     */
    private final void paintIntro(Graphics g) {
        BasicUtil.fillArea(g, 0, 0, ScreenInfo.width, ScreenInfo.height, 0);
        if (this.introImageIndex != -1) {
            g.drawImage(this.introImages[this.introImageIndex], ScreenInfo.width / 2, 5, Graphics.TOP | Graphics.HCENTER);
        }

        if (this.introLineIndex != -1) {
            g.setColor(16777215);
            BasicUtil.drawTextBlock(g, 13, this.textY - 2, BasicUtil.charWidth,
                    BasicUtil.lineHeight, this.introLines[this.introLineIndex], 0,
                    (ScreenInfo.width - 26) / BasicUtil.charWidth,
                    this.introLines[this.introLineIndex].length() / ((ScreenInfo.width - 26) / BasicUtil.charWidth) + 1,
                    16777215);
        }

        this.paintFade(g);
        if (this.introTimer > 35) {
            if (GameController.getConfirmSoftKey() == KeyInput.SOFT_LEFT) {
                BasicUtil.drawText(g, "跳过", ScreenInfo.width, ScreenInfo.height, 8 | 32, 255, 16777215);
            } else {
                BasicUtil.drawText(g, "跳过", 0, ScreenInfo.height, 4 | 32, 255, 16777215);
            }
        }
    }

    private final void updateIntro() {
        GameController.getInputMode();
        // After 35 frames any input skips the rest: the intro resources are dropped and the map's
        // music id is passed to BasicUtil.showText, as at the natural end.
        if (GameController.getInputMode() != 0 && this.introTimer > 35) {
            this.phase = 0;
            this.introImages[0] = null;
            this.introImages[1] = null;
            this.introImages = null;
            this.introLines = null;
            BasicUtil.showText(GameData.getMapMusicId(this.getMapId()), -1);
            return;
        } else {
            // Timeline in paint frames: image 0 fades in at 0, text 0 appears at 10, fades out at
            // 90, image 1 fades in at 110, text 1 appears at 120, fades out at 260, and the intro
            // ends at 280.
            switch (this.introTimer) {
                case 0:
                    this.introImageIndex = 0;
                    this.fadeIn();
                    break;
                case 10:
                    this.introLineIndex = 0;
                    break;
                case 90:
                    this.fadeOut();
                    break;
                case 110:
                    this.introImages[this.introImageIndex] = null;
                    this.introLineIndex = -1;
                    this.introImageIndex = 1;
                    this.fadeIn();
                    break;
                case 120:
                    this.introLineIndex = 1;
                    break;
                case 260:
                    this.fadeOut();
                    break;
                case 280:
                    this.introImages[this.introImageIndex] = null;
                    this.introImageIndex = -1;
                    this.fadeIn();
                    this.introLineIndex = -1;
                    this.phase = 0;
                    this.introImages[0] = null;
                    this.introImages[1] = null;
                    this.introImages = null;
                    this.introLines = null;
                    BasicUtil.showText(GameData.getMapMusicId(this.getMapId()), -1);
                    return;
            }

            ++this.introTimer;
            this.updateFade();
        }
    }

    /**
     * effectId 1 turns the lights on (mode 1) or off. 2 turns the flash on (mode 1) or off (mode
     * 2) and ignores other modes. 3 closes the stripes (mode 1) or opens them. 4 goes fully black
     * (mode 1) or opens the stripes. 5 and 6 start (mode 1) or stop (mode 2) a looping animation.
     */
    public void setEffect(int effectId, int mode) {
        switch (effectId) {
            case 1:
                if (mode == 1) {
                    this.createLights();
                } else {
                    this.releaseLights();
                }
                break;
            case 2:
                if (mode == 1) {
                    this.flashing = true;
                } else if (mode == 2) {
                    this.flashing = false;
                }
                break;
            case 3:
                if (mode == 1) {
                    this.startCloseTransition();
                } else {
                    this.startOpenTransition();
                }
                break;
            case 4:
                if (mode == 1) {
                    this.setTransitionBlack();
                } else {
                    this.startOpenTransition();
                }
                break;
            case 5:
                if (mode == 1) {
                    this.effectPlaying = true;
                    // Animation 87 is drawn at the screen centre, moved down 14 pixels. Case 6
                    // uses animation 79 moved down 40 pixels.
                    loadEffect(87, ScreenInfo.width >> 1, (ScreenInfo.height >> 1) + 14);
                } else if (mode == 2) {
                    this.releaseEffect();
                    this.effectPlaying = false;
                }
                break;
            case 6:
                if (mode == 1) {
                    this.effectPlaying = true;
                    loadEffect(79, ScreenInfo.width >> 1, (ScreenInfo.height >> 1) + 40);
                } else if (mode == 2) {
                    this.releaseEffect();
                    this.effectPlaying = false;
                }
                break;

        }
    }

    public void restoreParty() {
        PlayerState state = PlayerState.getInstance();

        for (int index = 0; index < state.getMemberCount(); ++index) {
            state.getMember(index).resetHp();
            state.getMember(index).resetMp();
        }

    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Only loads when no effect is held. A second start while one is playing keeps the first
     * animation and its position, so releaseEffect must run before switching.
     */
    private void loadEffect(int animationId, int x, int y) {
        if (this.effect == null) {
            this.effect = Animation.create(animationId);
            this.effectFrame = 0;
            this.effectX = x;
            this.effectY = y;
        }
    }

    private void paintEffect(Graphics g) {
        this.clearScreen(g);
        this.effect.draw(g, this.effectX, this.effectY, 0, this.effectFrame, 0);
        this.nextEffectFrame();
    }

    /**
     * Loops sequence 0: with 4 frames the order is 0, 1, 2, 3, 0.
     */
    private void nextEffectFrame() {
        if (this.effectFrame < this.effect.getFrameCount(0) - 1) {
            ++this.effectFrame;
        } else {
            this.effectFrame = 0;
        }

    }

    public void clearScreen(Graphics g) {
        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
        g.setColor(0);
        g.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);
    }

    public void releaseEffect() {
        this.effect = null;
    }

    /**
     * Any earlier pool is replaced by five new animators.
     */
    private void createLights() {
        this.lightPool = new LogoAnimator[5];

        for (int index = 0; index < 5; ++index) {
            this.lightPool[index] = new LogoAnimator();
        }

    }

    private void paintLights(Graphics g) {
        if (this.lightPool == null) {
            return;
        }
        int index = 0;

        for (int count = this.lightPool.length; index < count; ++index) {
            this.lightPool[index].draw(g);
        }

    }

    private void releaseLights() {
        if (this.lightPool == null) {
            return;
        }
        for (int index = 0; index < 5; ++index) {
            this.lightPool[index] = null;
        }

        this.lightPool = null;
    }

    /**
     * Paint runs before update, so each frame shows the state left by the previous update.
     */
    public void render(Graphics g) {
        this.paint(g);
        this.update();
    }

    public void onPause() {
        this.gameFlow.pause();
    }

    public static int getLoadTarget() {
        return firstLoad ? 100 : 80;
    }

    /**
     * One step per update. Once waveLimit is reached the offset stays there and the scene returns
     * to phase 0.
     */
    private void updateWave() {
        if (++this.waveOffset >= this.waveLimit) {
            this.waveOffset = this.waveLimit;
            this.phase = 0;
        }

    }

    /**
     * Bands are centred at waveLimit plus each multiple of waveStep, down to the screen height
     * plus waveLimit. waveStep must be positive for the loop to end.
     */
    private void paintWave(Graphics g) {
        int lineY = this.waveLimit;

        for (int bottom = ScreenInfo.height + this.waveLimit;
             lineY <= bottom;
             lineY += this.waveStep) {
            g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
            g.setColor(0);
            g.fillRect(0, lineY - this.waveOffset, ScreenInfo.width, this.waveOffset << 1);
        }

    }

    public boolean isBattleScene() {
        return false;
    }

    public final boolean isCurrent() {
        return this.equals(getCurrentScene());
    }

    /**
     * Each actor kind starts from its current pixel x (posX >> 10) toward target. Any actor that
     * is neither a ChaseActor nor an EnemyActor is cast to WanderActor, so it must be one.
     */
    public void moveActor(int actorId, int step, int target) {
        Actor actor = this.findActor(actorId);
        ChaseActor chaser;
        EnemyActor enemy;
        WanderActor wanderer;
        if (actor instanceof ChaseActor) {
            chaser = (ChaseActor)actor;
            chaser.startPatrol(chaser.posX >> 10, target, step);
        } else if (actor instanceof EnemyActor) {
            enemy = (EnemyActor)actor;
            enemy.setTarget(enemy.posX >> 10, target, step);
        } else {
            wanderer = (WanderActor)actor;
            wanderer.startPatrol(wanderer.posX >> 10, target, step);
        }

    }

    public static MapScene getInstance() {
        return instance;
    }

    /**
     * Closing restarts from 0. Opening does not reset, so it shrinks from whatever amount the
     * close reached.
     */
    private final void startCloseTransition() {
        this.transitionMode = 1;
        this.resetTransition();
    }

    private final void setTransitionBlack() {
        this.transitionMode = 2;
    }

    public void startOpenTransition() {
        this.transitionMode = 3;
    }

    private final void paintTransition(Graphics g) {
        switch (this.transitionMode) {
            case 1:
                this.closeStripes(g);
                break;
            case 2:
                BasicUtil.fillArea(g, 0, 0, ScreenInfo.width, ScreenInfo.height, 0);
                break;
            case 3:
                this.openStripes(g);
        }

    }

    /**
     * Stripes are centred at halfStripe plus multiples of stripeSpacing. Each is 2 *
     * transitionAmount tall, so at 0 the fills have zero height and nothing shows.
     */
    private final void paintStripes(Graphics g) {
        g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
        g.setColor(0);

        for (int stripeY = halfStripe;
             stripeY <= ScreenInfo.height + halfStripe;
             stripeY += stripeSpacing) {
            g.fillRect(0, stripeY - this.transitionAmount, ScreenInfo.width, this.transitionAmount << 1);
        }

    }

    private final void resetTransition() {
        this.transitionAmount = 0;
    }

    /**
     * Grows one pixel per paint and stops at halfStripe, where the stripes cover the screen.
     */
    private final void closeStripes(Graphics g) {
        ++this.transitionAmount;
        if (this.transitionAmount > halfStripe) {
            this.transitionAmount = halfStripe;
        }

        this.paintStripes(g);
    }

    private final void openStripes(Graphics g) {
        --this.transitionAmount;
        if (this.transitionAmount < 0) {
            this.transitionAmount = 0;
        }

        this.paintStripes(g);
    }

    public void handleKey(KeyInput event) {

    }

    public void handlePointer(PointerInput event) {

    }
}
