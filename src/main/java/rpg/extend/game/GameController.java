/*
 * Singleton that owns the game's screens and its top-level state. create builds it and registers
 * the main screen. setState switches the music and the shown screen and keeps the previous state.
 * loadResources and updateSetup are step machines meant to be called again and again until they
 * return true. updateSetup changes the map: it disposes the old map, builds the new one through
 * MapScene.runSceneStep, and registers it in onMapReady. Battles start through startBattle. Static
 * helpers wrap the shared KeyEvent for key tests, and play time is kept as whole seconds added up
 * between timer resets.
 */
package rpg.extend.game;

import javax.microedition.lcdui.Graphics;
import module.ekernel.animation.Animation;
import module.ekernel.container.ContainerMidlet;
import module.ekernel.container.ScreenManager;
import module.ekernel.input.KeyEvent;
import module.ekernel.sptset.midp2image.SpriteLoader;
import rpg.basic.info.ScreenInfo;
import rpg.basic.scene.SceneController;
import rpg.basic.scene.SceneLoader;
import rpg.basic.scene.SceneState;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;
import rpg.extend.gameUI.GameUiManager;
import rpg.extend.gameUtils.LogoAnimator;

/**
 * Main controller for the game. Manages game state, menus, input routing,
 * battle/map scene transitions, resource loading, and play time tracking.
 */
public class GameController {

	private static GameController instance;
	public ScreenManager container;
	public GameMainScreen mainScene;
    public MapScene battleMap;
    public BattleScene2 battle;
    protected static KeyEvent input;

    // --- Game state fields ---
    public static final int STATE_LOGO             = 0;
    public static final int STATE_MAP               = 1;
    public static final int STATE_BATTLE            = 2;
    public static final int STATE_PAUSE             = 3;
    public static final int STATE_MAIN_MENU         = 4;
    public static final int STATE_GAME_OVER         = 5;

    /**
     * setState overwrites lastState on every call, even when the same state is set twice.
     */
    private int state;
    private int lastState;

    private int updateStep;
    private int pendingMapId;
    
    public static RPGGameMidlet midlet;
    /**
     * Stays false until the first map is ready; after that, each map load disposes the previous
     * map first.
     */
    private boolean mapReady = false;

    private int loadStep;

    /**
     * startTime is in whole seconds; playSeconds is the total added up so far.
     */
    private long startTime;
    private long playSeconds;
    
    public static final int KEY_SOFT_RIGHT    = 31;
    public static final int KEY_OK            = 10;
    public static final int KEY_LEFT          = 11;
    public static final int KEY_RIGHT         = 8;
    public static final int KEY_UP            = 24;
    public static final int KEY_ALT_OK        = 25;
    
    private GameController(ContainerMidlet container)
    {
    
    }
    
    private void initScenes()
    {
		// instance must already be set when this runs, because GameMainScreen is given
		// GameController.instance; container must be set before setState, which calls
		// container.switchTo.
		SpriteLoader.allocate(135);
    	mainScene = new GameMainScreen(GameController.instance);

    	container = ScreenManager.getInstance();
    	container.setScreen(0, mainScene);
    	
    	setState(STATE_LOGO);
    }
    
    public static final GameController create(ContainerMidlet container)
    {
		GameController.instance = new GameController(container);
		GameController.instance.initScenes();
		// The container passed in must be an RPGGameMidlet, or this cast throws
		// ClassCastException.
		GameController.midlet = (RPGGameMidlet)container;
		ScreenInfo.panelX = 240;
	    ScreenInfo.screenHeight = 320;
	    input = KeyEvent.getInstance();
	    return GameController.instance;
    }

    public GameMainScreen getMainScene()
    {
    	return mainScene;
    }
    
    
    public PauseScene getPauseScene()
    {
    	return PauseScene.getInstance();
    }
    
    public GameUiManager getGameUI()
    {
    	return GameUiManager.getInstance();
    }

    
    public boolean isInBattle()
    {
        return STATE_BATTLE == state;
    }

    /**
     * Skipping the switch when already paused keeps lastState from becoming STATE_PAUSE,
     * which would make restoreLastState() a no-op.
     */
    public void pause()
    {
        if(state != STATE_PAUSE)
        {
            setState(STATE_PAUSE);
        }
    }
    
    
    public void restoreLastState()
    {
        // Restoring swaps the pair: after map, then pause, then restore, state is map and
        // lastState is pause, so a second restore goes back to pause.
        setState(lastState);
    }
    
    public static Graphics getGraphics()
    {
        return ScreenManager.getGraphics();
    }
    
    public void setState(int state)
    {
        switch(state)
        {
            case STATE_LOGO:
            case STATE_PAUSE:
            case STATE_GAME_OVER:
            case STATE_MAIN_MENU:
            	BasicUtil.stopSound();
                break;

            // With a nonzero first bag count this reads battleMap's id, so the map must already
            // exist before STATE_MAP is entered.
            case STATE_MAP:
                if(PlayerState.getInstance().getBagCounts()[0] == 0)
                {
                    BasicUtil.playSound(0, -1);
                } else
                {
                    BasicUtil.playSound(GameData.getMapMusicId(battleMap.getMapId()), -1);
                }
                break;

            case STATE_BATTLE:
                BasicUtil.playSound(3, -1);
                break;
        }
        lastState = this.state;
        this.state = state;
        // The state number doubles as the screen index: STATE_LOGO shows the main screen
        // registered at 0, STATE_MAP the map at 1, STATE_BATTLE the battle at 2 and
        // STATE_MAIN_MENU the UI manager at 4.
        container.switchTo(this.state);
    }
    
    public final void startGame()
    {
    	setState(STATE_MAP);
    }
    
    /**
     * Every state is passed to mainScene.enterState first. Soft right and alt OK close differently depending on
     * whether the previous state was the logo.
     */
    public final void handleKey(int key)
    {
    	mainScene.enterState(key);
    	
    	if(key == KEY_SOFT_RIGHT)
    	{
    		if(lastState == STATE_LOGO)
    		{
    			mainScene.enterReadScreen();
    		}
    		else
    		{
    			mainScene.enterWriteScreen();
    		}
    	}
    	
    	// KEY_OK loads help text and KEY_LEFT sound text; KEY_RIGHT and KEY_UP do nothing beyond
    	// enterState.
    	if(key == KEY_OK)
    	{
    		mainScene.loadHelpText();
    	}
    	else if(key == KEY_LEFT)
    	{
    		mainScene.loadSoundText();
    	}
    	else if(key == KEY_RIGHT)
    	{
    		
    	}
    	else if(key == KEY_UP)
    	{
    		
    	}
    	else if(key == KEY_ALT_OK)
    	{
    		if(lastState == STATE_LOGO)
    		{
    			mainScene.enterReadScreen();
    		}
    		else
    		{
    			mainScene.enterWriteScreen();
    		}
    	}
    	// Switching only on entry keeps lastState at the state the main screen was entered from.
    	if(state != STATE_LOGO)
    	{
    		setState(STATE_LOGO);
    	}
    }
    
    public MapScene getBattleMap()
    {
        return battleMap;
    }

    public BattleScene2 getBattle()
    {
        return battle;
    }
    
    public boolean loadResources()
    {
        // Six calls are needed to finish: the steps run 0, 1, 2, 4, 7, 8, and the jumps to 4 and 7
        // are direct assignments. Step 0 allocates the animation table before any Animation.load.
        switch(loadStep)
        {
        case 0:
        	Animation.allocate(135);
            loadStep++;
            break;
        case 1:
			SceneLoader.prepare();
        	mainScene.refreshSlots();
			SpriteLoader.load("/res/spt.bin", 129, 1);
			SpriteLoader.load("/res/spt.bin", 119, 1);
			SpriteLoader.load("/res/spt.bin", 116, 1);
            loadStep++;
			
            break;
            
            
        case 2:
            // The UI manager goes at index 4, the index setState uses for STATE_MAIN_MENU.
            container.setScreen(4, getGameUI());
        

			RecordDatabase.init(11);
			ScreenInfo.initialize();
			
            loadStep = 4;
            break;

        case 4:
  		  	Animation.load("/res/ani.bin", 0, 1);
			Animation.load("/res/ani.bin", 1, 1);
			Animation.load("/res/ani.bin", 111, 1);
			Animation.load("/res/ani.bin", 81, 1);
			Animation.load("/res/ani.bin", 82, 1);
			Animation.load("/res/ani.bin", 83, 1);
			Animation.load("/res/ani.bin", 84, 1);
			Animation.load("/res/ani.bin", 85, 1);
					
        	loadStep = 7;
        	break;
        case 7:
            Animation.load("/res/ani.bin", 2, 1);
            
            SpriteLoader.load("/res/spt.bin", 117, 1);
			SpriteLoader.load("/res/spt.bin", 120, 1);
			mainScene.loadLogoAssets();
            SpriteLoader.load("/res/spt.bin", 114, 1);
            SpriteLoader.load("/res/spt.bin", 88, 1);
			SpriteLoader.load("/res/spt.bin", 122, 1);
            LogoAnimator.loadLogos();
			
            loadStep++;
            break;
        case 8:
            Animation.load("/res/ani.bin", 72, 1);
            Animation.load("/res/ani.bin", 79, 1);
            Animation.load("/res/ani.bin", 121, 1);
            Animation.load("/res/ani.bin", 99, 1);
			// The timer restarts here, so play time counts from the end of loading.
			resetTimer();
            return true;
        }
        return false;
    }
    
    protected boolean updateSetup()
    {
        // At least three calls are needed. Step 0 reads the target map and disposes any old map.
        // Step 1 repeats until runSceneStep reports done. Step 2 registers the map, returns true
        // and resets to 0 for the next change.
        switch(updateStep)
        {
        case 0:
        	pendingMapId = PlayerState.getInstance().getMapId();

        	SceneState.step = 0;
            if(mapReady)
            {
                SceneController.getInstance().reset();
                battleMap.dispose();
                updateStep = 1;
            } else
            {
            	updateStep = 1;
            }
            return false;


        case 1:
            if(MapScene.runSceneStep(this,pendingMapId))
            {
            	battleMap = MapScene.getInstance();
            	
                updateStep = 2;
            }
            return false;

        case 2:
            onMapReady();
            updateStep = 0;
            return true;
        default:
            break;
        }

        return false;
    }

    protected void onMapReady()
    {
        battleMap.initState( );
        mapReady = true;

        // The map is registered at index 1 before setState, which switches to that index and may
        // read battleMap for its music.
        container.setScreen(1, battleMap);
        setState(STATE_MAP);
    }
    
    public void startBattle(boolean bossFlag, boolean specialFlag)
    {
    	
        battle = BattleScene2.getInstance();
        // The battle screen is registered before setState switches to index 2, and beginBattle
        // runs only after the state change.
        container.setScreen(2, battle);
        setState(STATE_BATTLE);
        battle.beginBattle(bossFlag, specialFlag);
    }
    
    public static GameController getInstance()
    {
    	return GameController.instance;
    }
    
    public static final boolean isSoftLeftPressed()
    {
        // Each key test compares the whole getKeyState value to one constant, so it holds only
        // when the state equals that constant.
        return input.getKeyState() == KeyEvent.SOFT_LEFT;
    }

    public static final boolean isSoftRightPressed()
    {
        return input.getKeyState() == KeyEvent.SOFT_RIGHT;
    }

    public static final int getConfirmSoftKey()
    {
        return KeyEvent.SOFT_LEFT;
    }

    
    public static final boolean isConfirmPressed()
    {
        return isFirePressed() || isSoftLeftPressed();
    }

    
    public static final boolean isBackPressed()
    {
        return isSoftRightPressed();
    }

    public static final boolean isFirePressed()
    {
        return input.getKeyState() == KeyEvent.FIRE;
    }

    public static final int getInputMode()
    {
        return input.getKeyState();
    }
    
    public static final void resetInput()
    {
        input.clearKeyState();
    }
    
    /**
     * Forgets the held keys only, so a key latched this frame can still be tested after it.
     */
    public static final void flushInput()
    {
        input.clearPressedKey();
    }
    
    public void exitGame()
	{
		try
		{
			midlet.exit();
		} catch (Exception e) {
			// An exception from exit is printed and swallowed, and the game keeps running.
			e.printStackTrace();
		}
	}
    
    public void resetTimer()
    {
    	// Whole seconds only: starting at 10.9 s and adding up at 12.1 s records 12 - 10 = 2
    	// seconds.
    	startTime = System.currentTimeMillis() / 1000;
    }
    
    public void accumulatePlayTime()
    {
    	playSeconds += System.currentTimeMillis() / 1000 - startTime;
    	this.resetTimer();
    }
    
    public byte[] getPlayTime()
    {
    	// Returns {hours, minutes} after folding in the time since the last reset; 3725 seconds
    	// gives {1, 2}. Hours above 127 wrap when cast to byte.
    	byte[] val = new byte[] { 0, 0 };
		accumulatePlayTime();
		val[0] = (byte)(playSeconds / 60 / 60); 
		val[1] = (byte)(playSeconds / 60 % 60);
    	return val;
    }
    
    public void setPlayTime(int[] times)
    {
    	// Inverse of getPlayTime: {1, 2} gives (60 + 2) * 60 = 3720 seconds, so the seconds under
    	// a minute are lost on a round trip. The timer reset keeps time before this call from
    	// being added.
    	playSeconds = (times[0] * 60 + times[1]) * 60;
    	this.resetTimer();
    }
}
