/*
 * Runs a turn-based battle screen as a state machine stepped once per frame from render: each
 * frame redraws the backdrop, then advances the logic for the current state number. beginBattle
 * picks one of five black wipe transitions. When the wipe covers the screen, enterBattle fills the
 * shared units array, allies first and then enemies, and the wipe plays in reverse before the
 * player phase begins. Selectable units act in state 0 and units that canMove act in state 1, and
 * the checks requested through nextAction decide whether a settled turn ends in victory, defeat or
 * another round. Rewards are shown as dialog pages, one page per closeMessage call, and the
 * singleton, the effect players, the dialog box and the background are static and shared.
 */
package rpg.extend.game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.ekernel.container.Renderable;
import module.ekernel.input.KeyEvent;
import module.ekernel.input.PointerEvent;
import module.utils.ResourceLoader;
import rpg.basic.db.DbRecord;
import rpg.basic.gameUtil.GameUtilListener;
import rpg.basic.info.ScreenInfo;
import rpg.basic.scene.Scene;
import rpg.basic.scene.SceneManager;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;
import rpg.extend.gameUI.GameUiManager;
import rpg.extend.gameUtils.DialogBox;

public class BattleScene2 implements GameUtilListener, Renderable 
{
	/**
	 * Only entry 0 is read in this class, as the escape-success popup text.
	 */
	private static final String[] resultMessages =
	{ "逃跑成功！", "失败了！请重新开始", "获得：", "经验", "金钱：", "钱" };
	/**
	 * Current state number that render switches on; for example 0 is the player phase, 1 the
	 * acting phase, 2 the reward screen and 9 or 10 the wipe in or out.
	 */
	protected int state;
	private int mode = 2;

	/**
	 * Index of the image last requested through loadBackground.
	 */
	public static int backgroundIndex;
	public boolean fastMode;
	private boolean overlayVisible;
	private boolean fading;
	private boolean filterActive;
	/**
	 * When filterActive is set, the only ally drawn is the one whose getName equals this value;
	 * clearFilter resets both.
	 */
	public static String filterId;
	/**
	 * Dialog currently on screen. While it is non-null, canResolve keeps the turn from resolving,
	 * so a message pauses the battle.
	 */
	public static DialogBox messageBox;
	/**
	 * Remaining shake frames; updateShake counts it down and derives shakeOffset from its parity.
	 */
	public int shakeFrames;
	public int shakeStrength;
	public int shakeOffset;
	private boolean sortRequested;
	/**
	 * Set through markTurnEnd and consumed on the next state-0 frame, so the turn advances inside
	 * the frame loop rather than inside the caller.
	 */
	private boolean turnEndPending;
	// 1 检查我方是否全灭，2 检查敌方是否全灭
	private int nextAction;
	/**
	 * Experience, cultivation, money and reputation totals for the reward screen; avgExp and
	 * avgCultivation are what each unit is granted.
	 */
	private int expGained;
	private int avgExp;
	private int avgCultivation;
	private int totalMoney;
	private int reputation;
	private int cultivationGain;
	private String[][] resultTexts =
	{ null, null };
	private int[] resultTextCounts =
	{ 0, 0 };
	/**
	 * Pages returned by the unit whose rewards are being shown, with lineIndex as the next page to
	 * open; null means move on to the next unit.
	 */
	String[][] pendingLines;
	private int lineIndex;
	/**
	 * Up to five dropped item ids; -1 marks an empty slot.
	 */
	private int[] dropItems = new int[5];
	private int transitionType;
	private boolean transitionDone;
	/**
	 * Pool that chooseTransition picks from; each value selects one wipe in drawTransition and
	 * runTransitionOut.
	 */
	private static final int[] transitionOrder =
	{ 0, 1, 2, 3, 4 };
	/**
	 * Width of one grid column for the grid wipe; gridOffset is its half, the centre of the first
	 * column.
	 */
	private static final int gridCell = ScreenInfo.width / 10;
	private static final int gridOffset = gridCell >> 1;
	private int barWidth;
	/**
	 * Distance the arc wipe's oval reaches past each screen edge.
	 */
	private static final int arcOffsetX = ScreenInfo.width / 3;
	private static final int arcOffsetY = ScreenInfo.height / 3;
	private int arcAngle;
	private int scrollX;
	/**
	 * Spacing of the horizontal bars wipe; halfStripe is the first bar's centre and the widest
	 * half-height a bar reaches.
	 */
	private static final int stripeSpacing = ScreenInfo.height / 12;
	private static final int halfStripe = stripeSpacing >> 1;
	private int scrollY;
	private int scrollVertical;
	/**
	 * Effect players shared by every instance; a running one blocks canResolve and is updated in
	 * states 1 and 2.
	 */
	private static EffectPlayer[] effects;
	private GameController controller;
	private BattleHudPanel hud;
	public BattleScene[] allies;
	public CombatActor[] enemies;
	/**
	 * Battle units in turn order, allies in the low indices and enemies after them; only the first
	 * unitCount entries are in use.
	 */
	public Combatant[] units;
	private int unitCount;
	/**
	 * Index into units of the unit now acting or showing rewards; -1 means none, and the search
	 * helpers start from the next index.
	 */
	public int currentUnit;
	/**
	 * Copy of units re-sorted by raw Y every frame for painting, so the turn order in units is
	 * never changed by drawing.
	 */
	private Combatant[] drawOrder;
	/**
	 * Lazily built singleton; leaveBattle clears it so the next getInstance builds new actors.
	 */
	private static BattleScene2 instance;
	private boolean escapeAllowed;
	/**
	 * Frame countdown used by states 8, 11 and 12 through tickCountdown.
	 */
	private int phaseTimer;
	/**
	 * Scene that exitBattle hands to SceneManager when the closing wipe ends.
	 */
	public Scene returnScene;
	public static Image background;
	private static GameUiManager overlay;
	private int savedState;
	
	public void onEnter()
	{
	}

	/**
	 * Each case draws and then updates, so logic that changes state takes effect on the next
	 * frame; exceptions are printed and the frame is dropped rather than stopping the loop.
	 */
	public final void render(Graphics graphics)
	{
		try
		{
			switch (state)
			{
				case 0:
					drawBackdrop(graphics);
					drawCurrentUnit(graphics);
					updateBattleFrame();
					break;
				case 1:
					drawBackdrop(graphics);
					drawAllUnits(graphics);
					updateTurnStep();
					updateEffects();
					break;
				case 2:
					drawBackdrop(graphics);
					updateResult();
					BattleScene.setRestoring(false);
					break;
				case 3:
					drawBackdrop(graphics);
					updateTransition();
					BattleScene.setRestoring(false);
					break;
				case 4:
					drawBackdrop(graphics);
					runAnimationEnd();
					break;
				case 6:
					drawBackdrop(graphics);
					updateStage();
					BattleScene.setRestoring(false);
					break;
				case 7:
					drawBackdrop(graphics);
					break;
				case 8:
					drawBackdrop(graphics);
					updateExit();
					break;
				case 9:
					// State 9 draws only the wipe. Once it reports done, enterBattle builds the
					// battle for the map's range type and moves to state 10.
					drawTransition(graphics);
					if (isTransitionDone())
					{
						enterBattle(PartyFormation.getRangeType
								(GameController.getInstance().getBattleMap()
										.getMapId()), fastMode);
					}
					break;
				case 10:
					// State 10 draws the battle under the opening wipe, which calls exitBattle
					// when it has fully withdrawn.
					runTransitionOut(graphics);
					break;
				case 11:
					drawBackdrop(graphics);
					updateCountdown();
					BattleScene.setRestoring(false);
					break;
				case 12:
					drawBackdrop(graphics);
					tickResultTimer();
					break;
				case 13:
					drawBackdrop(graphics);
					// runPhase switches the state to 3 on this frame, so state 13 lasts a single
					// frame.
					runPhase(graphics);
					updateTransition();
					break;
				case 14:
					drawBackdrop(graphics);
					updateStage();
					BattleScene.setRestoring(false);
					break;
				case 15:
					drawBackdrop(graphics);
					overlay.render(graphics);
					break;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Paint order fixes the layering: background, then the black border or fill, sprites, effects,
	 * the dialog and finally the HUD on top. updateShake runs first so every layer uses this
	 * frame's offset.
	 */
	private final void drawBackdrop(Graphics graphics)
	{
		updateShake();
		drawBackground(graphics);
		drawBorder(graphics);
		drawHud(graphics);
		drawBlackout(graphics);
		drawSprites(graphics);
		drawEffects(graphics);
		drawMessageBox(graphics);
		drawMessageLayer(graphics);
	}

	/**
	 * 显示黑边.
	 */
	public void showOverlay()
	{
		overlayVisible = true;
	}

	public void hideOverlay()
	{
		overlayVisible = false;
	}

	/**
	 * drawBorder and drawBlackout both follow overlayVisible; the fill covers the background
	 * before sprites are painted over it.
	 */
	public void drawBorder(Graphics graphics)
	{
		if (overlayVisible)
		{
			graphics.setColor(0x000000);
			graphics.drawRect(0, 0, ScreenInfo.width, ScreenInfo.height);
		}
	}

	public void startFade()
	{
		fading = true;
	}

	public void stopFade()
	{
		fading = false;
	}

	public void drawBlackout(Graphics graphics)
	{
		if (overlayVisible)
		{
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);
		}
	}

	/**
	 * Turns off the one-ally filter used by drawSprites.
	 */
	public void clearFilter()
	{
		filterActive = false;
		filterId = null;
	}

	public void setFilter()
	{
		filterActive = true;
	}

	private final void drawMessageLayer(Graphics graphics)
	{
		hud.paint(graphics, currentUnit);
	}

	/**
	 * Closing this message in state 14 returns to the player phase through closeMessage.
	 */
	public void showEscapeFailed()
	{
		state = 14;
		showText("逃跑失败");
	}

	/**
	 * Stops each unit's effects and waits ten frames in state 12 before startResultScreen runs.
	 */
	private final void beginVictoryDelay()
	{
		phaseTimer = 10;
		state = 12;

		int count = unitCount;
		Combatant[] list = units;
		for (int i = 0; i < count; i++)
		{
			list[i].disableEffects();
		}
	}

	/**
	 * tickCountdown decrements before testing, so a timer of 10 fires on the tenth call.
	 */
	private final void tickResultTimer()
	{
		updateAllUnits();
		if (tickCountdown())
		{
			startResultScreen();
		}
	}

	private final void enterWaitState()
	{
		state = 13;
	}

	/**
	 * Runs once in state 13, which checkDefeat enters when no ally is alive.
	 */
	private final void runPhase(Graphics graphics)
	{
		prepareBattleStart();
	}

	private final void showText(String text)
	{
		showMessage(text);
	}
	
	private final void showResultPanel(String[][] texts, int[] counts,
			boolean flag)
	{
		messageBox = DialogBox.show(this);
		messageBox.showPages(texts, counts);
	}

	private final void showLines(String[] lines, int count)
	{
		messageBox = DialogBox.show(this);
		messageBox.showLines(lines, count);
	}

	private final void drawMessageBox(Graphics graphics)
	{
		if (messageBox != null)
		{
			messageBox.render(graphics);
		}
	}

	/**
	 * Clears the dialog, then by state: in 2 and 6 it opens the next reward page or finishes the
	 * battle, in 14 it returns to the player phase; other states only lose the dialog.
	 */
	public void closeMessage()
	{
		messageBox = null;
		switch (state)
		{
			case 2:
				advanceResultLines();
				break;
			case 6:
				advanceResultLines();
				break;
			case 14:
				state = 0;
				break;
		}
	}

	/**
	 * For example shakeScreen(4, 3) gives the background offsets -3, +3, -3, +3 over the next four
	 * frames and then 0. Each drawn unit also gets its own shake.
	 */
	public final void shakeScreen(int frames, int strength)
	{
		this.shakeFrames = frames;
		this.shakeStrength = strength;
		int i = 0;
		try {
		// Skips empty slots and keeps scanning, unlike resetAllShakes and updateShake, which stop
		// at the first null.
		for (; i < drawOrder.length; i++)
		{
				if (drawOrder[i] == null)
				{
					continue;
				}
			drawOrder[i].setShake(frames, strength);
		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the scene shake and each unit's shake; enterBattle calls it after the units are in
	 * place.
	 */
	public void resetAllShakes()
	{
		shakeFrames = 0;
		shakeOffset = 0;
		for (int i = 0; i < drawOrder.length; i++)
		{
			if (drawOrder[i] == null)
			{
				break;
			}
			drawOrder[i].resetShake();
		}
	}

	private final boolean isNotShaking()
	{
		return shakeFrames <= 0;
	}

	/**
	 * Runs first in drawBackdrop each frame. The sign alternates with the parity of the remaining
	 * frames, and the offset returns to 0 once they run out.
	 */
	public void updateShake()
	{
		if (shakeFrames > 0)
		{
			shakeFrames--;
			if ((shakeFrames & 1) == 0)
			{
				shakeOffset = shakeStrength;
			}
			else
			{
				shakeOffset = -shakeStrength;
			}
		}
		else
		{
			shakeOffset = 0;
		}
		for (int i = 0; i < drawOrder.length; i++)
		{
			if (drawOrder[i] == null)
			{
				break;
			}
			drawOrder[i].updateShake();
		}
	}

	private final void drawBackground(Graphics graphics)
	{
			// The same offset is used for x and y, so the background jitters diagonally.
			graphics.drawImage(
					background,
					shakeOffset, shakeOffset, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sprites go in ascending raw-Y order, so lower units overlap higher ones. The current unit's
	 * extra layer 0 sits behind all of them and layer 1 in front, and ally bars come last.
	 */
	private final void drawSprites(Graphics graphics)
	{
		sortDrawOrder();
		int count = unitCount;
		Combatant[] sorted = drawOrder;
		// Does nothing when currentUnit is -1.
		drawUnitLayer(graphics, 0);
		for (int i = 0; i < count; i++)
		{
			if (sorted[i].isDrawn())
			{
				// The clip is reset before each sprite so a clip left by the previous paint cannot
				// cut this one.
				graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
				try
				{
					// With the filter on, enemies are still drawn but only the ally named by
					// filterId is.
					if (filterActive)
					{
						if (sorted[i] instanceof BattleScene)
						{
							if (sorted[i].getName().equals(filterId))
							{
								sorted[i]
										.paintWithOffset(graphics, sorted[i]
												.getShakeOffset());
							}
						}
						else
						{
							sorted[i].paintWithOffset(graphics,
									sorted[i].getShakeOffset());
						}
					}
					else
					{
						sorted[i].paintWithOffset(graphics, sorted[i]
								.getShakeOffset());
					}
				}
				catch (Exception ex)
				{
					System.out.print("animation null id:"
							+ sorted[i].animator.id);
					ex.printStackTrace();
				}
			}
		}
		// Ally bars are drawn for all three ally slots, including ones that were not set up for
		// this battle.
		drawUnitLayer(graphics, 1);
		for (int i = 0; i < allies.length; i++)
		{
			allies[i].paintBar(graphics);
		}
		graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
	}

	private final void drawUnitLayer(Graphics graphics, int layer)
	{
		if (currentUnit >= 0)
		{
			units[currentUnit].paintExtra(graphics, layer);
		}
	}

	/**
	 * Insertion sort on getRawY over the first unitCount entries. It is stable, so units with
	 * equal Y keep their previous order, and it runs every frame whatever sortRequested says.
	 */
	private final void sortDrawOrder()
	{
		int count = unitCount;
		Combatant[] sorted = drawOrder;
		for (int i = 1; i < count; i++)
		{
			Combatant unit = sorted[i];
			int rawY = unit.getRawY();
			int j = i;
			while (j > 0 && sorted[j - 1].getRawY() > rawY)
			{
				sorted[j] = sorted[j - 1];
				j--;
			}
			sorted[j] = unit;
		}
		clearSortRequest();
	}

	public final void requestSort()
	{
		sortRequested = true;
	}

	private final void clearSortRequest()
	{
		sortRequested = false;
	}

	private final void drawAllUnits(Graphics graphics)
	{
		int count = unitCount;
		Combatant[] sorted = drawOrder;
		for (int i = 0; i < count; i++)
		{
			sorted[i].paint(graphics);
		}
	}

	/**
	 * State 0 shows only the acting unit's front view; an exception from it is printed and the
	 * frame continues.
	 */
	private final void drawCurrentUnit(Graphics graphics)
	{
		try
		{
			units[currentUnit].paintFront(graphics);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Starts a player round: currentUnit is set to -1 so advanceUnit scans from index 0, and the
	 * HUD command cursor goes back to its first entry.
	 */
	private final void resetBattle()
	{
		state = 0;
		currentUnit = -1;
		advanceUnit();
		BattleHudPanel.commandCursor = 0;
	}

	/**
	 * The unit's per-frame action is run before checkTurnEnd, so a turn ended during this frame is
	 * handed over at the end of the same frame.
	 */
	private final void updateBattleFrame()
	{
		updateAllUnits();
		startCurrentUnitTurn();
		checkTurnEnd();
	}

	private final void setTurnEndPending()
	{
		turnEndPending = true;
	}

	private final void clearTurnEndPending()
	{
		turnEndPending = false;
	}

	private final void checkTurnEnd()
	{
		if (turnEndPending)
		{
			clearTurnEndPending();
			advanceUnit();
		}
	}

	public final void markTurnEnd()
	{
		setTurnEndPending();
	}

	private final void startCurrentUnitTurn()
	{
		units[currentUnit].onHit();
	}

	/**
	 * When no later unit is selectable, the player phase ends and the acting phase starts from
	 * index 0.
	 */
	private final void advanceUnit()
	{
		currentUnit = findNextUnit();
		if (currentUnit == -1)
			beginEnemyPhase();
		else
			activateCurrentUnit();
	}

	/**
	 * Searches forward only. For example, with six units and currentUnit 4, it checks index 5 and
	 * then returns -1.
	 */
	private final int findNextUnit()
	{
		int i = currentUnit;
		while (true)
		{
			i++;
			if (i >= unitCount)
				return -1;
			if (units[i].isSelectable())
				return i;
		}
	}

	private final void activateCurrentUnit()
	{
		units[currentUnit].onRecover();
	}

	private final void updateAllUnits()
	{
		if (units == null)
			return;
		int count = unitCount;
		Combatant[] list = units;
		for (int i = 0; i < count; i++)
		{
			if (list[i] != null)
				list[i].advanceMotion();
		}
	}

	/**
	 * Searches backward for a selectable ally; enemies are skipped.
	 */
	private final int findPrevPlayerUnit()
	{
		int i = currentUnit;
		Combatant[] list = units;
		while (true)
		{
			i--;
			if (i < 0)
				return -1;
			if (list[i] instanceof BattleScene
					&& list[i].isSelectable())
				return i;
		}
	}

	/**
	 * If an earlier ally is found, it becomes current and is reset. If none is, the current unit
	 * stays, and onRecover runs in both cases.
	 */
	private final void selectPrevUnit()
	{
		int i = findPrevPlayerUnit();
		currentUnit= i == -1? currentUnit: i;
		if (i != -1)
			units[currentUnit].onReset();
		activateCurrentUnit();
	}

	/**
	 * 选择上一个单位。
	 */
	public final void cycleUnitBack()
	{
		selectPrevUnit();
	}

	public boolean isPlayerPhase()
	{
		return state == 0;
	}

	/**
	 * Sets currentUnit to -1 first so beginNextUnit scans the whole array.
	 */
	private final void beginEnemyPhase()
	{
		state = 1;
		currentUnit = -1;
		beginNextUnit();
	}

	private final void updateTurnStep()
	{
		updateAllUnits();
		prepareUnits();
		resolveTurn();
	}

	/**
	 * Waits until shakes, dialogs, effects and every unit have settled. It then clears the overlay
	 * and filter and, unless a pending check ended the round, starts the six-frame pause before
	 * the next unit.
	 */
	private final void resolveTurn()
	{
		if (!canResolve())
			return;
		// canResolve already requires every effect to be stopped, so this branch runs on each
		// settled frame.
		if (noEffectsPending())
		{
			hideOverlay();
			stopFade();
			clearFilter();
		}
		// isActionDone consumes nextAction, so each requested check is run only once.
		if (state != 0 && !isActionDone())
			enterCountdown();
	}

	/**
	 * Short-circuit order: the cheap scene-level tests run before the loops over units.
	 */
	private final boolean canResolve()
	{
		return isNotShaking() && noMessageShown() && noEffectsActive() && allUnitsReady() && allUnitsIdle();
	}

	private final boolean noEffectsPending()
	{
		return noEffectsActive();
	}

	/**
	 * 检查所有单位是否都可以行动。
	 * 
	 * @return 如果所有单位都可以行动返回true，否则返回false
	 */
	private final boolean allUnitsReady()
	{
		for (int i = 0; i < unitCount; i++)
			if (!units[i].canAct())
				return false;
		return true;
	}

	/**
	 * True only when every unit's effect queue is empty.
	 */
	private final boolean allUnitsIdle()
	{
		for (int i = 0; i < unitCount; i++)
			if (!units[i].isEffectQueueEmpty())
				return false;
		return true;
	}

	/**
	 * Continues from currentUnit, so restartTurn resumes after the unit that just acted; running
	 * out of units ends the round.
	 */
	private final void beginNextUnit()
	{
		currentUnit = findNextActiveUnit();
		if (currentUnit == -1)
		{
			endRound();
		}
		else
		{
			startUnit();
		}
	}

	/**
	 * Same forward search as findNextUnit but tests canMove instead of isSelectable.
	 */
	private final int findNextActiveUnit()
	{
		int i = currentUnit;
		while (true)
		{
			i++;
			if (i >= unitCount)
				return -1;
			if (units[i].canMove())
				return i;
		}
	}

	private final void startUnit()
	{
		units[currentUnit].tick();
	}

	private final void prepareUnits()
	{
		int count = unitCount;
		for (int i = 0; i < count; i++)
		{
			units[i].updateTurn();
		}
	}

	/**
	 * Ends the round in state 4, where runAnimationEnd waits for all units to be ready before the
	 * next player round.
	 */
	private final void endRound()
	{
		state = 4;
		releaseUnits();
		pruneUnits();
	}

	/**
	 * Once every unit canAct, effects are stopped and markEnding leads through three frames of
	 * state 8 to resetBattle.
	 */
	private final void runAnimationEnd()
	{
		updateAllUnits();
		prepareUnits();
		if (allUnitsReady())
		{
			int count = unitCount;
			Combatant[] list = units;
			for (int i = 0; i < count; i++)
			{
				list[i].disableEffects();
			}
			markEnding();
		}
	}

	/**
	 * Living units get onTargetChange; active units then get tickStatus in pruneUnits.
	 */
	private final void releaseUnits()
	{
		int count = unitCount;
		Combatant[] list = units;
		for (int i = 0; i < count; i++)
		{
			if (!list[i].isDead())
			{
				list[i].onTargetChange();
			}
		}
	}

	private final void pruneUnits()
	{
		int count = unitCount;
		Combatant[] list = units;
		for (int i = 0; i < count; i++)
		{
			if (list[i].isActive())
			{
				list[i].tickStatus();
			}
		}
	}

	public final void requestDefeatCheck()
	{
		nextAction = 1;
	}

	public final void requestVictoryCheck()
	{
		nextAction = 2;
	}

	public final void clearAction()
	{
		nextAction = 0;
	}

	/**
	 * Returns true when the requested check ended the battle and switched the state, so
	 * resolveTurn must not start the countdown; with no request it is true only in state 6.
	 */
	public final boolean isActionDone()
	{
		switch (nextAction)
		{
			case 1:
				clearAction();
				return checkDefeat();
			case 2:
				clearAction();
				return checkVictory();
			default:
				return state == 6;
		}
	}

	private final boolean checkDefeat()
	{
		if (!hasPlayerUnitAlive())
		{
			enterWaitState();
			return true;
		}
		return false;
	}

	private final boolean checkVictory()
	{
		if (!hasEnemyUnitAlive())
		{
			beginVictoryDelay();
			return true;
		}
		return false;
	}

	/**
	 * Enemies are appended after the allies already counted in unitCount, taking the enemy slots
	 * in formation order.
	 */
	private final void spawnEnemies()
	{
		PartyFormation formation = PartyFormation.getInstance();
		int count = formation.getCount();
		for (int i = 0; i < count; i++)
		{
			enemies[i].load(formation.getSlot(i), 
					formation.indexOfSlot(i));
			units[unitCount++] = enemies[i];
			if (enemies[i].isSkillAction())
			{
			}

		}
	}

	/**
	 * enterBattle is reached only after the wipe has finished, so on that path the loop exits
	 * without sleeping and the state becomes 10; if the sleep is interrupted, the state stays
	 * unchanged.
	 */
	private final void waitTransition()
	{
		try
		{
			while (!isTransitionDone())
			{
				Thread.sleep(100);
			}
			state = 10;
		}
		catch (Exception ex)
		{
		}
	}

	private final boolean noEffectsActive()
	{
		for (int i = 0; i < effects.length; i++)
			if (effects[i].isRunning())
				return false;
		return true;
	}

	/**
	 * Allies are the BattleScene entries and enemies the CombatActor entries in units; either
	 * check returns false on an empty list.
	 */
	private final boolean hasPlayerUnitAlive()
	{
		for (int i = 0; i < unitCount; i++)
			if ((units[i] instanceof BattleScene)
					&& units[i].isAlive())
				return true;
		return false;
	}

	public final boolean hasEnemyUnitAlive()
	{
		for (int i = 0; i < unitCount; i++)
			if ((units[i] instanceof CombatActor)
					&& units[i].isAlive())
				return true;
		return false;
	}

	/**
	 * This shows the escape-success popup in state 6. Dismissing it walks the units' reward pages
	 * with zero averages.
	 */
	public final void showEscapeSucceeded()
	{
		state = 6;
		currentUnit = -1;
		avgExp = 0;
		avgCultivation = 0;
		cultivationGain = 0;
		showText(resultMessages[0]);
	}

	/**
	 * Releases the battle, resumes the game through the controller and restarts the map music if
	 * music is enabled.
	 */
	private final void finishBattleFrame()
	{
		clearBattle();
		controller.startGame();
		SceneManager sceneManager = SceneManager.getInstance();
		if (sceneManager.isMusicEnabled())
		{
			sceneManager.playMusic(controller.battleMap.musicId);
		}
	}

	/**
	 * Clearing instance means the next getInstance builds a new scene, and key code 8 is passed on
	 * to the controller.
	 */
	public final void leaveBattle()
	{
		clearBattle();
		instance = null;
		controller.handleKey(8);
	}

	private final void updateStage()
	{
		updateAllUnits();
	}

	/**
	 * When escape is allowed, low-tier units go back to idle and the game restarts. Otherwise the
	 * battle is left through key 8. The reward pages fetched here are not kept.
	 */
	private final void prepareBattleStart()
	{
		state = 3;
		currentUnit = -1;
		avgExp = 0;
		avgCultivation = 0;
		if (escapeAllowed)
		{
			for (int i = 0; i < units.length; i++)
			{
				if (units[i] != null
						&& PartyFormation.isLowTier(units[i].kind))
				{
					units[i].returnToIdle();

					units[i].grantRewards(0, 0);
				}
			}
			finishBattleFrame();
			return;
		}
		leaveBattle();
	}

	private final void updateTransition()
	{
		updateAllUnits();
	}

	/**
	 * Order matters: totals and averages must exist before rollDrops and buildResultLines use
	 * them, and currentUnit is set to -1 so stepResultLines starts from the first unit.
	 */
	private final void startResultScreen()
	{
		state = 2;
		currentUnit = -1;
		clearResultLines();
		computeExpAndCultivation();
		computeAverages();
		rollDrops();
		computeTotals();
		buildResultLines();
		showResultPanel(resultTexts, resultTextCounts, true);
	}

	private void clearResultLines()
	{
		for (int i = 0; i < resultTexts.length; i++)
		{
			resultTexts[i] = null;
		}
	}

	/**
	 * For example, money rewards 2 and 3 give 500; the reputation total is credited through
	 * addExp.
	 */
	private final void computeTotals()
	{
		totalMoney = 0;
		reputation = 0;
		for (int i = 0; i < unitCount; i++)
		{
			totalMoney += units[i].getMoneyReward() * 100;
			reputation += units[i].getReputationReward() * 100;
		}
		PlayerState playerState = PlayerState.getInstance();
		playerState.addMoney(totalMoney);
		playerState.addExp(reputation);
	}

	/**
	 * Drops are rolled only for dead units; a drop is kept when BasicUtil.random(5, false) returns
	 * 0, and each kept id is counted in the player state.
	 */
	private final void rollDrops()
	{
		PlayerState playerState = PlayerState.getInstance();
		for (int i = 0; i < 5; i++)
		{
			dropItems[i] = -1;
		}
		int dropCount = 0;
		for (int i = 0; i < unitCount; i++)
		{
			if (units[i].isDead())
			{
				int[] skills = units[i].getDropItemIds();
				if (skills != null)
				{
					for (int j = 0; j < skills.length; j++)
					{
						if (BasicUtil.random(5, false) == 0)
						{
							dropItems[dropCount++] = skills[j];
							playerState.addCounter(skills[j]);
							// 最多拾获两个道具
							if (dropCount >= 2)
							{
								// Returning early leaves the remaining units unrolled and the
								// later slots at -1.
								return;
							}
						}
					}
				}
			}
		}
	}

	private final void buildResultLines()
	{
		// Page 0 holds the five summary lines and page 1 the item names; each page has room for 20
		// lines.
		resultTexts[0] = new String[20];
		resultTexts[1] = new String[20];
		int count = 0;
		StringBuffer titleBuffer = BasicUtil.getStringBuffer();
		titleBuffer.append("战斗胜利");
		resultTexts[0][count++] = titleBuffer.toString();
		StringBuffer expBuffer = BasicUtil.getStringBuffer();
		expBuffer.append("获得经验值");
		expBuffer.append(expGained);
		resultTexts[0][count++] = expBuffer.toString();
		StringBuffer moneyBuffer = BasicUtil.getStringBuffer();
		moneyBuffer.append("获得");
		moneyBuffer.append(totalMoney);
		moneyBuffer.append("文钱");
		resultTexts[0][count++] = moneyBuffer.toString();
		StringBuffer cultivationBuffer = BasicUtil.getStringBuffer();
		cultivationBuffer.append("获得修为");
		cultivationBuffer.append(cultivationGain);
		resultTexts[0][count++] = cultivationBuffer.toString();
		StringBuffer reputationBuffer = BasicUtil.getStringBuffer();
		reputationBuffer.append("获得声望");
		reputationBuffer.append(reputation);
		resultTexts[0][count++] = reputationBuffer.toString();
		resultTextCounts[0] = count;
		RecordDatabase recordDb = RecordDatabase.getInstance();
		int dropCount = 0;
		for (int i = 0; i < 5; i++)
		{
			StringBuffer dropBuffer = BasicUtil.getStringBuffer();
			if (dropItems[i] != -1)
			{
				// Item names come from field 0 of table 5; a missing record still adds an empty
				// line.
				DbRecord record = recordDb.getRecord(5,
						dropItems[i]);
				dropBuffer.append(record != null ? record.getString(0) : "");
				resultTexts[1][dropCount++] = dropBuffer.toString();
			}
		}
		resultTextCounts[1] = dropCount;
	}

	/**
	 * For example, experience rewards 2, 3 and 5 give 20 + 30 + 50 = 100 experience, and
	 * cultivation rewards 1 and 2 give 300 cultivation.
	 */
	private final void computeExpAndCultivation()
	{
		int total = 0;
		for (int i = 0; i < unitCount; i++)
		{
			total += units[i].getExpReward() * 10;
		}
		expGained = total;
		cultivationGain = 0;
		for (int i = 0; i < unitCount; i++)
		{
			cultivationGain += units[i].getCultivationReward() * 100;
		}
	}

	/**
	 * For example, 100 experience over 2 counted units gives avgExp 50, with integer division. At
	 * least one unit must pass canUseSkill, since a count of 0 makes the division throw.
	 */
	private final void computeAverages()
	{
		int count = countPlayerUnits();
		avgExp = expGained / count;
		avgCultivation = cultivationGain / count;
	}

	private final int countPlayerUnits()
	{
		int count = 0;
		for (int i = 0; i < unitCount; i++)
		{
			if (units[i].canUseSkill())
			{
				count++;
			}
		}
		return count;
	}

	private final void advanceResultLines()
	{
		if (stepResultLines())
		{
			finishBattleFrame();
		}
	}

	/**
	 * Walks every unit's reward pages one page per call, using currentUnit as the cursor, so
	 * currentUnit must be -1 on entry (startResultScreen and showEscapeSucceeded set it). It returns false
	 * after opening a dialog page and true once every unit is done. The next page is opened when
	 * closeMessage runs in state 2 or 6.
	 */
	private final boolean stepResultLines()
	{
		while (true)
		{
			if (pendingLines == null)
			{
				currentUnit++;
				if (currentUnit >= unitCount)
				{
					return true;
				}
				// A null result leaves pendingLines null, so the loop moves straight on to the
				// next unit.
				pendingLines = units[currentUnit]
						.grantRewards(avgExp, avgCultivation);
			}
			else
			{
				if (lineIndex < pendingLines.length)
				{
					showLines(pendingLines[lineIndex],
							pendingLines[lineIndex].length);
					lineIndex++;
					return false;
				}
				// The unit's pages are used up, so the cursor resets and the loop fetches the next
				// unit's pages in the same call.
				lineIndex = 0;
				pendingLines = null;
			}
		}
	}

	private final void updateResult()
	{
		updateAllUnits();
		updateEffects();
	}

	/**
	 * Each collector writes matches into targets from index 0 and returns how many it wrote;
	 * targets must have room for unitCount entries, six at most.
	 */
	public final int collectReadyAllies(Combatant[] targets)
	{
		int count = 0;
		for (int i = 0; i < unitCount; i++)
		{
			if (units[i] instanceof BattleScene)
			{
				if (units[i].isEnemyTurn())
				{
					targets[count++] = units[i];
				}
			}
		}
		return count;
	}

	public final int collectAllyTargets(Combatant[] targets)
	{
		int count = 0;
		for (int i = 0; i < unitCount; i++)
		{
			if (units[i] instanceof BattleScene)
			{
				if (units[i].isOnField())
				{
					targets[count++] = units[i];
				}
			}
		}
		return count;
	}

	public final int collectReadyEnemies(Combatant[] targets)
	{
		int count = 0;
		for (int i = 0; i < unitCount; i++)
		{
			if (units[i] instanceof CombatActor)
			{
				if (units[i].isEnemyTurn())
				{
					targets[count++] = units[i];
				}
			}
		}
		return count;
	}

	public final int collectEnemyTargets(Combatant[] targets)
	{
		int count = 0;
		for (int i = 0; i < unitCount; i++)
		{
			if (units[i] instanceof CombatActor)
			{
				if (units[i].isOnField())
				{
					targets[count++] = units[i];
				}
			}
		}
		return count;
	}

	/**
	 * Leaves the scene in state 9, so the wipe starts on the next render.
	 */
	public final void beginBattle(boolean escape, boolean fast)
	{
		// 选择随机的过渡效果
		chooseTransition();
		escapeAllowed = escape;
		fastMode = fast;
		BattleScene.resetCounter();
	}

	private final void chooseTransition()
	{
		state = 9;
		transitionDone = false;
		// random(length, true) must return an index in 0..4 here, since it reads transitionOrder
		// directly.
		transitionType = transitionOrder[BasicUtil.random(transitionOrder.length, true)];
		switch (transitionType)
		{
			case 0:
				resetGridPhase();
				break;
			case 1:
				resetArc();
				break;
			case 2:
				resetScrollX();
				break;
			case 3:
				resetBars();
				break;
			case 4:
				resetVerticalBars();
				break;
		}
	}

	/**
	 * Zeroes unitCount before the spawns so allies and enemies are appended from index 0.
	 */
	private final void resetBattleState()
	{
		clearAction();
		clearTurnEndPending();
		requestSort();
		unitCount = 0;
		currentUnit = -1;
	}

	private final boolean isTransitionDone()
	{
		return transitionDone;
	}

	private final void drawTransition(Graphics graphics)
	{
		switch (transitionType)
		{
			case 0:
				animateGridIn(graphics);
				break;
			case 1:
				animateArcIn(graphics);
				break;
			case 2:
				animateScrollIn(graphics);
				break;
			case 3:
				animateBarsIn(graphics);
				break;
			case 4:
				animateVerticalBarsIn(graphics);
				break;
		}
	}

	/**
	 * The battle is drawn first so the retreating wipe reveals it.
	 */
	private final void runTransitionOut(Graphics graphics)
	{
		drawBackdrop(graphics);
		switch (transitionType)
		{
			case 0:
				animateGridOut(graphics);
				break;
			case 1:
				animateArcOut(graphics);
				break;
			case 2:
				animateScrollOut(graphics);
				break;
			case 3:
				animateBarsOut(graphics);
				break;
			case 4:
				animateVerticalBarsOut(graphics);
				break;
		}
	}

	/**
	 * Columns are centred at gridOffset plus multiples of gridCell, each 2 * barWidth wide. For
	 * example, with a width of 240 the cell is 24, and once barWidth reaches 12 the columns meet
	 * and cover the screen.
	 */
	private final void drawGrid(Graphics graphics)
	{
		graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		graphics.setColor(0x0);
		for (int gridX = gridOffset; gridX <= ScreenInfo.width
				+ gridOffset; gridX += gridCell)
		{
			graphics.fillRect(gridX - barWidth, 0,
					barWidth << 1, ScreenInfo.height);
		}
	}

	private final void resetGridPhase()
	{
		barWidth = 0;
	}

	/**
	 * barWidth grows by one per frame, and the frame after it passes gridOffset it is clamped and
	 * the wipe is marked done.
	 */
	private final void animateGridIn(Graphics graphics)
	{
		barWidth++;
		if (barWidth > gridOffset)
		{
			barWidth = gridOffset;
			transitionDone = true;
		}
		drawGrid(graphics);
	}

	private final void animateGridOut(Graphics graphics)
	{
		barWidth--;
		if (barWidth < 0)
		{
			barWidth = 0;
			exitBattle();
		}
		drawGrid(graphics);
	}

	/**
	 * Six sectors start every 60 degrees and each sweeps arcAngle, so at 60 they close the full
	 * circle. The oval reaches a third of the screen past each edge, so the corners fall inside
	 * it.
	 */
	private final void drawArcs(Graphics graphics)
	{
		graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		graphics.setColor(0x0);
		int arcX = 0 - arcOffsetX;
		int arcY = 0 - arcOffsetY;
		for (int i = 0; i < 6; i++)
		{
			graphics.fillArc(arcX, arcY,
					ScreenInfo.width + (arcOffsetX << 1),
					ScreenInfo.height + (arcOffsetY << 1),
					60 * i, arcAngle);
		}
	}

	private final void resetArc()
	{
		arcAngle = 0;
	}

	/**
	 * Ten degrees per frame; the seventh frame clamps to 60 and marks the wipe done.
	 */
	private final void animateArcIn(Graphics graphics)
	{
		arcAngle += 10;
		if (arcAngle > 60)
		{
			arcAngle = 60;
			transitionDone = true;
		}
		drawArcs(graphics);
	}

	private final void animateArcOut(Graphics graphics)
	{
		arcAngle -= 10;
		if (arcAngle < 0)
		{
			arcAngle = 0;
			exitBattle();
		}
		drawArcs(graphics);
	}

	/**
	 * Eight-pixel stripes every 16 pixels: even rows slide in from the left at scrollX, odd rows
	 * from the right at -scrollX, and they meet when scrollX is 0.
	 */
	private final void drawScrollStripes(Graphics graphics)
	{
		graphics.setClip(0, 0,
		ScreenInfo.width, ScreenInfo.height);
		graphics.setColor(0x0);
		final int step = 16;
		for (int y = 0; y < ScreenInfo.height; y += step)
		{
			graphics.fillRect(scrollX, y, ScreenInfo.width, 8);
		}
		int mirror = -scrollX;
		for (int y = 8; y < ScreenInfo.height; y += step)
		{
			graphics.fillRect(mirror, y, ScreenInfo.width, 8);
		}
	}

	private final void resetScrollX()
	{
		scrollX = -ScreenInfo.width;
	}

	/**
	 * For example, on a 240-wide screen, 12 steps of 20 reach 0 and the 13th clamps and finishes.
	 */
	private final void animateScrollIn(Graphics graphics)
	{
		scrollX += 20;
		if (scrollX > 0)
		{
			scrollX = 0;
			transitionDone = true;
		}
		drawScrollStripes(graphics);
	}

	private final void animateScrollOut(Graphics graphics)
	{
		scrollX -= 20;
		if (scrollX < -ScreenInfo.width)
		{
			scrollX = -ScreenInfo.width;
			exitBattle();
		}
		drawScrollStripes(graphics);
	}

	/**
	 * Bars are centred every stripeSpacing and 2 * scrollY tall, so at halfStripe they touch and
	 * cover the screen.
	 */
	private final void drawHorizontalBars(Graphics graphics)
	{
		graphics.setClip(0, 0,
		ScreenInfo.width,
		ScreenInfo.height);
		graphics.setColor(0x0);
		for (int y = halfStripe; y <= ScreenInfo.height
				+ halfStripe; y += stripeSpacing)
		{
			graphics.fillRect(0, y - scrollY,
			ScreenInfo.width,
					scrollY << 1);
		}
	}

	private final void resetBars()
	{
		scrollY = 0;
	}

	private final void animateBarsIn(Graphics graphics)
	{
		scrollY++;
		if (scrollY > halfStripe)
		{
			scrollY = halfStripe;
			transitionDone = true;
		}
		drawHorizontalBars(graphics);
	}

	private final void animateBarsOut(Graphics graphics)
	{
		scrollY--;
		if (scrollY < 0)
		{
			scrollY = 0;
			exitBattle();
		}
		drawHorizontalBars(graphics);
	}

	/**
	 * Eight-pixel columns every 16 pixels: even columns drop from above at scrollVertical, odd
	 * ones rise from below at its negation.
	 */
	private final void drawVerticalBars(Graphics graphics)
	{
		graphics.setClip(0, 0,
		ScreenInfo.width,
		ScreenInfo.height);
		graphics.setColor(0x0);
		final int step = 16;
		for (int x = 0; x < ScreenInfo.width; x += step)
		{
			graphics.fillRect(x, scrollVertical, 8,
			ScreenInfo.height);
		}
		int mirror = -scrollVertical;
		for (int x = 8; x < ScreenInfo.width; x += step)
		{
			graphics.fillRect(x, mirror, 8,
			ScreenInfo.height);
		}
	}

	private final void resetVerticalBars()
	{
		scrollVertical = -ScreenInfo.height;
	}

	private final void animateVerticalBarsIn(Graphics graphics)
	{
		scrollVertical += 20;
		if (scrollVertical > 0)
		{
			scrollVertical = 0;
			transitionDone = true;
		}
		drawVerticalBars(graphics);
	}

	private final void animateVerticalBarsOut(Graphics graphics)
	{
		scrollVertical -= 20;
		if (scrollVertical < -ScreenInfo.height)
		{
			scrollVertical = -ScreenInfo.height;
			exitBattle();
		}
		drawVerticalBars(graphics);
	}

	/**
	 * The order matters here. hud must be set before spawnAllies registers actors,
	 * unitCount must be zeroed before the spawns, and allies take the low indices ahead of
	 * enemies. drawOrder is copied only after both sides are in place.
	 */
	private final void enterBattle(int stage, boolean autoFight)
	{
		initBattleStage(stage);
		resetBattleState();
		spawnAllies(autoFight);
		spawnEnemies();
		copyUnitOrder();
		onLeave();
		resetAllShakes();
		// waitTransition is last so the state moves to 10 only after the units exist.
		waitTransition();
	}

	/**
	 * Called when a closing wipe has fully withdrawn. It switches the active scene, starts the
	 * three-frame state 8 that leads to resetBattle, and resets key input so a held key does not
	 * carry over.
	 */
	public final void exitBattle()
	{
		SceneManager.getInstance().setScene(returnScene);
		markEnding();
		releaseInput();
	}

	public void onLeave()
	{
	}

	private final void releaseInput()
	{
		KeyEvent.getInstance().reset();
	}

	private final void resetBattleStateUnusedGuard()
	{
	}

	/**
	 * Each party flag that is set takes the next ally slot; slot index and party index differ when
	 * earlier flags are off. At most three flags may be set, since allies has three slots.
	 */
	private final void spawnAllies(boolean autoFight)
	{
		boolean[] flags = PlayerState.getInstance()
				.getMemberInPartyFlags();
		int length = flags.length;
		int index = 0;
		for (int i = 0; i < length; i++)
		{
			if (flags[i])
			{
				allies[index].setupBattle(i, index, autoFight);
				units[unitCount++] = allies[index];
				hud.addActor(allies[index]);
				index++;
			}
		}
	}

	/**
	 * Only after both sides are spawned can drawOrder mirror the first unitCount units.
	 */
	private final void copyUnitOrder()
	{
		System.arraycopy(units, 0, drawOrder, 0, unitCount);
	}

	/**
	 * Releases all three allies and enemies and empties units and drawOrder, but leaves unitCount
	 * as it is; resetBattleState zeroes it when the next battle starts.
	 */
	public void clearBattle()
	{
		for (int i = 0; i < 3; i++)
		{
			allies[i].releaseData();
		}
		for (int i = 0; i < 3; i++)
		{
			enemies[i].release();
		}
		hud.reset();
		for (int i = 0; i < units.length; i++)
		{
			units[i] = null;
		}
		for (int i = 0; i < drawOrder.length; i++)
		{
			drawOrder[i] = null;
		}
		if (messageBox != null)
		{
			messageBox = null;
		}
	}

	public final EffectPlayer[] getEffects()
	{
		return effects;
	}

	private final void updateEffects()
	{
		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i].isRunning())
			{
				effects[i].update();
			}
		}
	}

	private final void drawEffects(Graphics graphics)
	{
		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i].isRunning())
			{
				effects[i].render(graphics);
			}
		}
	}

	private final void drawHud(Graphics graphics)
	{
	}

	/**
	 * Builds the scene on first use or after leaveBattle has cleared it.
	 */
	public static final BattleScene2 getInstance()
	{
		if (instance == null)
		{
			instance = createInstance();
		}
		return instance;
	}

	public boolean isAutoMode()
	{
		return PlayerState.getInstance().getBagCounts()[0] == 58 &&!fastMode;
	}

	private final void initBattleStage(int stage)
	{
		hud = BattleHudPanel.getInstance();
	}

	/**
	 * Each new scene gets fresh EffectPlayer objects in the shared static array, which is
	 * allocated once with three slots. units and drawOrder hold six, three per side.
	 */
	private static BattleScene2 createInstance()
	{
		BattleScene2 scene = new BattleScene2();
		scene.controller = GameController.getInstance();
		scene.allies = new BattleScene[3];
		for (int i = 0; i < 3; i++)
		{
			scene.allies[i] = new BattleScene(scene);
		}
		scene.enemies = new CombatActor[3];
		for (int i = 0; i < 3; i++)
		{
			scene.enemies[i] = new CombatActor(scene);
		}
		if (effects == null)
		{
			effects = new EffectPlayer[3];
		}
		scene.units = new Combatant[6];
		scene.drawOrder = new Combatant[6];
		for (int i = 0; i < effects.length; i++)
		{
			effects[i] = new EffectPlayer();
		}
		return scene;
	}

	private BattleScene2()
	{
	}

	/**
	 * Three frames in state 8, after which updateExit calls resetBattle.
	 */
	private final void markEnding()
	{
		state = 8;
		phaseTimer = 3;
	}

	/**
	 * Pre-decrement: a timer set to n returns true on the nth call.
	 */
	private final boolean tickCountdown()
	{
		return --phaseTimer <= 0;
	}

	private final void updateExit()
	{
		updateAllUnits();
		if (tickCountdown() && state != 0)
		{
			resetBattle();
		}
	}

	/**
	 * Six frames in state 11 before restartTurn resumes the acting phase.
	 */
	private final void enterCountdown()
	{
		state = 11;
		phaseTimer = 6;
	}

	private final void updateCountdown()
	{
		updateAllUnits();
		if (tickCountdown())
		{
			restartTurn();
		}
	}

	private final void restartTurn()
	{
		state = 1;
		beginNextUnit();
	}

	/**
	 * The popup, with argument 15, becomes messageBox, which holds the battle until closeMessage
	 * clears it.
	 */
	public final void showMessage(String text)
	{
		messageBox = DialogBox.show(this);
		messageBox.showPopup(text, 15);
	}

	public final boolean noMessageShown()
	{
		return messageBox == null;
	}

	/**
	 * The path is "/res/bk/0" followed by the index, so 3 gives /res/bk/03.png and 12 gives
	 * /res/bk/012.png. On IOException the previous image stays.
	 */
	public static void loadBackground(int index)
	{
		try
		{
			backgroundIndex = index;
			background = ResourceLoader.loadImage(
					new StringBuffer().append("/res/bk/0")
							.append(index).append(".png").toString(), -1);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Drops the overlay that state 15 renders and returns to savedState.
	 */
	public void restoreState()
	{
		state = savedState;
		overlay = null;
	}

	public void renderFrame(Graphics graphics)
	{
		render(graphics);
	}

	public void onPause()
	{
		controller.pause();
	}

	protected KeyEvent keyEvent;
	protected PointerEvent pointerEvent;
	
	/**
	 * Both handlers only store the latest event; nothing in this class reads it.
	 */
	public void handleKey(KeyEvent event) {
		keyEvent = event;
	}
	public void handlePointer(PointerEvent event) {
		pointerEvent = event;
	}
}
