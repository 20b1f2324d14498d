/*
 * Plays one game session through JUnit in name order, so each test starts where the one before
 * left the game: a1 and a2 work inside the random battle, a3 flees it, b1 opens a bandit battle
 * that b2 to b6 carry on, and c1, d1 and e1 open their own. The helpers read private battle and
 * HUD fields through GameRunner's field and intField, and drive everything with simulated key
 * presses. waitUntil polls between presses because the game runs its frames on its own thread. f1
 * calls Role.gainExp directly, without a battle.
 */
package rpg.extend.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rpg.extend.GameRunner.DOWN;
import static rpg.extend.GameRunner.FIRE;
import static rpg.extend.GameRunner.LEFT;
import static rpg.extend.GameRunner.RIGHT;
import static rpg.extend.GameRunner.SOFT2;
import static rpg.extend.GameRunner.UP;
import static rpg.extend.GameRunner.field;
import static rpg.extend.GameRunner.hold;
import static rpg.extend.GameRunner.intField;
import static rpg.extend.GameRunner.onMap;
import static rpg.extend.GameRunner.press;
import static rpg.extend.GameRunner.screen;
import static rpg.extend.GameRunner.waitUntil;

import javax.microedition.lcdui.Image;
import module.ekernel.container.ScreenManager;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import rpg.basic.actor.ActorState;
import rpg.basic.util.BasicUtil;
import rpg.extend.GameRunner;
import rpg.extend.db.RecordDatabase;
import rpg.extend.gameUI.GameUiManager;
import rpg.extend.gameUtils.UiPainter;

/**
 * Issue 4, the battle: one play-through of map 1. The roaming enemy starts a random battle (start, command menu,
 * flee); battles against one bandit started as the map script's BATTLE starts them (attack, the enemy's turn and a
 * flight that fails, skill, item, slot 3, victory and level up, defeat); the boss's script battle; the defeat that
 * ends the game; and levels from the members' tables.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	/**
	 * Enemy id placed in the first of the three slots passed to startBattle; every call here fills
	 * the other two with -1.
	 */
	private static final int BANDIT = 0;

	@BeforeClass
	public static void toMapOne() throws Exception {
		GameRunner.toTitle();
		GameRunner.newGame();
		Thread.sleep(1500);
		// The loop stops at the first frame the map is free, so no FIRE is left over to start a
		// talk on the map.
		for (int i = 0; i < 20 && !onMap(); i++) {
			press(FIRE);
		}
		assertTrue("map 0 free to walk", waitUntil(GameRunner::onMap, 10000));
		hold(DOWN, 1500);
		assertTrue("the door leads to map 1",
				waitUntil(() -> MapScene.getInstance().getMapId() == 1 && onMap(), 20000));
	}

	@Test
	public void a1_walkingIntoTheRoamingEnemyStartsABattle() throws Exception {
		ActorState enemy = null;
		MapScene map = MapScene.getInstance();
		// If the map holds more than one RoamingActor, the last one wins.
		for (int i = 0; i < map.actorCount; i++) {
			if (map.actors[i] instanceof RoamingActor) {
				enemy = map.actors[i];
			}
		}
		assertNotNull("map 1 has its roaming enemy", enemy);
		// Each step moves 80 ms along the larger gap. A shift by 10 turns a position into pixels,
		// so dx 30, dy -50 presses UP. The loop ends as soon as the screen is no longer the map.
		for (int i = 0; i < 80 && screen() == 1; i++) {
			ActorState hero = map.getPlayer();
			int dx = (enemy.posX - hero.posX) >> 10;
			int dy = (enemy.posY - hero.posY) >> 10;
			if (Math.abs(dx) > Math.abs(dy)) {
				hold(dx > 0 ? RIGHT : LEFT, 80);
			} else {
				hold(dy > 0 ? DOWN : UP, 80);
			}
		}
		assertEquals("the battle screen", 2, screen());
		int wipe = intField(battle(), "state");
		assertTrue("the wipe plays first, state " + wipe, wipe == 9 || wipe == 10);
		awaitCommands();
		BattleScene2 b = battle();
		assertTrue("a random encounter can be fled", b.fastMode);
		assertTrue(b.units[0] instanceof BattleScene);
		assertEquals("the hero's HP", PlayerState.getInstance().getMember(0).getHp(), b.units[0].getHp());
		// The hero is unit 0, so every unit after it is an enemy.
		int enemies = intField(b, "unitCount") - 1;
		assertTrue("one or two enemies of group 0", enemies >= 1 && enemies <= 2);
		for (int i = 1; i <= enemies; i++) {
			CombatActor e = (CombatActor) b.units[i];
			assertEquals("full HP from table 3", e.data.getInt(3), e.getHp());
			assertTrue("laid out on the right", e.getPosX() >> 10 > b.units[0].getPosX() >> 10);
		}
		assertNotNull("the background", BattleScene2.background);
		assertEquals("the HUD shows the hero", 1, intField(BattleHudPanel.getCurrent(), "count"));
		assertEquals("battle music", 3, intField(BasicUtil.class, "musicId"));
	}

	@Test
	public void a2_theCommandMenuMovesOpensAndBacksOut() throws Exception {
		// Worked path: 0, RIGHT 1, LEFT 0, LEFT wraps to 4; then two RIGHTs go 4, 0, 1, so FIRE
		// opens slot 1.
		assertEquals(0, BattleHudPanel.commandCursor);
		press(RIGHT);
		assertEquals(1, BattleHudPanel.commandCursor);
		press(LEFT);
		press(LEFT);
		assertEquals("wraps to the last of five", 4, BattleHudPanel.commandCursor);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		assertTrue("the skill list", waitUntil(() -> allyState() == 0 && dialogOpen(), 3000));
		press(SOFT2);
		assertTrue("back in the command menu", waitUntil(BattleTest::commandsOpen, 3000));
		assertEquals("the cursor stays", 1, BattleHudPanel.commandCursor);
	}

	/** The HUD bar's light frame ends inside the bar: nothing of it shows below the bar's foot. */
	@Test
	public void a2h_theHudBarsFrameEndsInsideTheBar() throws Exception {
		Image image = Image.createImage(240, 400);
		UiPainter.drawProgressBar(image.getGraphics(), 0, 100, 240, 41, new int[] { 1, 1, 1, 1 }, 0, false);
		int[] below = new int[1];
		// Reads the single pixel at 20,160 and masks off alpha, so only the RGB is compared.
		image.getRGB(below, 0, 1, 20, 160, 1, 1);
		assertFalse("the frame's side below the bar", (below[0] & 0xFFFFFF) == 0xE5FEE9);
	}

	@Test
	public void a3_fleeingReturnsToTheMapWithoutRewards() throws Exception {
		int money = PlayerState.getInstance().getMoney();
		// A random battle's flight can fail and hand back the menu, so up to eight tries are made,
		// each waiting for either the map or the menu.
		for (int i = 0; i < 8 && screen() == 2; i++) {
			awaitCommands();
			command(4);
			waitUntil(() -> screen() != 2 || commandsOpen(), 20000);
		}
		assertTrue("escaped to the map", waitUntil(GameRunner::onMap, 5000));
		assertEquals(money, PlayerState.getInstance().getMoney());
	}

	@Test
	public void b1_anAttackTakesAttackMinusDefence() throws Exception {
		startBattle(new int[] { BANDIT, -1, -1 }, false);
		int attack = PlayerState.getInstance().getMember(0).getStats()[2];
		int defence = enemy().data.getInt(5);
		int before = enemy().getHp();
		// Repeats the attack, up to four rounds, until a round actually lowers the bandit's HP.
		for (int i = 0; i < 4 && enemy().getHp() == before; i++) {
			awaitCommands();
			command(0);
			confirmTarget();
			awaitCommands();
		}
		// BasicUtil.randomIndex(3, false) adds -2..2.
		int lost = before - enemy().getHp();
		// Example: attack 12 and defence 4 give 8, so any loss from 6 to 10 passes.
		assertTrue("lost " + lost, lost >= attack - defence - 2 && lost <= attack - defence + 2);
	}

	@Test
	public void b2_theEnemyActsByItsActionTableAndAScriptBattleCannotBeFled() throws Exception {
		// The bandit's actions are {0, 2} with chances {10, 5}: slot 0 a plain attack, slot 1 skill 2 half the time.
		// Fleeing a battle the map script started always fails, and the turn passes to the enemy.
		int enemyHp = enemy().getHp();
		int[] slots = new int[2];
		for (int turn = 0; turn < 2; turn++) {
			int hp = ally().getHp();
			command(4);
			// State 14 follows a failed flight; state 1 with currentUnit 1 is the enemy's turn,
			// read before its blow lands.
			assertTrue("逃跑失败", waitUntil(() -> intField(battle(), "state") == 14, 5000));
			assertTrue(waitUntil(() -> intField(battle(), "state") == 1 && battle().currentUnit == 1, 10000));
			slots[turn] = intField(enemy(), "actionIndex");
			// Copied so the checks after awaitCommands see this turn's action values.
			int[] data = ((int[]) field(enemy(), "actionData")).clone();
			awaitCommands();
			int lost = hp - ally().getHp();
			if (data[0] == 1) {
				assertEquals("only slot 1 holds a skill", 1, slots[turn]);
				assertEquals("skill 2", 2, data[12]);
				int power = 15 * enemy().data.getInt(4) / 10;
				assertTrue("skill 2 took " + lost, lost >= power - 2 && lost <= power + 2);
			} else {
				assertEquals("a plain attack", 0, data[0]);
				// An enemy's plain attack always crits: (attack + -2..2) * 1.5, defence ignored.
				boolean rule = false;
				for (int r = -2; r <= 2; r++) {
					// Each offset r allows one loss; attack 10 allows 12, 13, 15, 16 or 18.
					rule |= lost == -((-enemy().data.getInt(4) + r) * 150 / 100);
				}
				assertTrue("attack took " + lost, rule);
			}
		}
		// One turn used slot 0 and the other slot 1, in either order.
		assertEquals("the table cycles", 1, slots[0] + slots[1]);
		assertEquals(2, screen());
		// The hero only tried to flee, so the bandit's HP is untouched.
		assertEquals(enemyHp, enemy().getHp());
	}

	@Test
	public void b3_aSkillCostsMpAndDealsItsPower() throws Exception {
		Role hero = PlayerState.getInstance().getMember(0);
		assertEquals("破风斩 first in the list", 2, hero.getSkillIds()[0]);
		int mp = ally().getMp();
		int hp = enemy().getHp();
		command(1);
		assertTrue(waitUntil(() -> allyState() == 0 && dialogOpen(), 3000));
		// FIRE takes the first skill in the list, which the assertion above makes id 2.
		press(FIRE);
		confirmTarget();
		assertTrue(waitUntil(() -> ally().getMp() != mp, 5000));
		assertEquals("MP cost of table 4", 12, mp - ally().getMp());
		awaitCommands();
		// Example: attack 16 gives power 24, so a loss of 22 to 26 passes.
		int power = 15 * hero.getStats()[2] / 10;
		int lost = hp - enemy().getHp();
		assertTrue("lost " + lost, lost >= power - 2 && lost <= power + 2);
	}

	@Test
	public void b4_anItemIsUsedUpAndHeals() throws Exception {
		PlayerState state = PlayerState.getInstance();
		// The checks below expect 2 after this, so counter 0 is empty before it in this run.
		state.addCounters(0, 2);
		command(2);
		assertTrue(waitUntil(() -> allyState() == 3 && dialogOpen(), 3000));
		press(FIRE);
		assertTrue(waitUntil(() -> allyState() == 4, 3000));
		assertEquals("taken out when chosen", 1, state.getCounter(0));
		press(SOFT2);
		assertTrue("back in the item list", waitUntil(() -> allyState() == 3 && dialogOpen(), 3000));
		assertEquals("backing out gives it back", 2, state.getCounter(0));
		int hp = ally().getHp();
		press(FIRE);
		confirmTarget();
		assertTrue(waitUntil(() -> ally().getHp() > hp, 5000));
		// Example: max HP 100 heals 30; from 20 HP that gives 50, from 90 it stops at 100.
		assertEquals("三成 of max HP, at most to full", Math.min(ally().getMaxHp(), hp + ally().getMaxHp() * 3 / 10),
				ally().getHp());
		assertEquals(1, state.getCounter(0));
		awaitCommands();
	}

	@Test
	public void b5_slotThreeOpensTheShopAndBackReturns() throws Exception {
		command(3);
		assertTrue("the in-game menu screen", waitUntil(() -> screen() == 4, 3000));
		// Screen 4 is the in-game menu; its currentScreen 6 is the shop.
		assertEquals("the shop", 6, intField(GameUiManager.getInstance(), "currentScreen"));
		press(SOFT2);
		assertTrue("back in the battle", waitUntil(() -> screen() == 2 && commandsOpen(), 3000));
	}

	@Test
	public void b6_victoryPaysTable3AndLevelsUp() throws Exception {
		PlayerState state = PlayerState.getInstance();
		Role hero = state.getMember(0);
		int money = state.getMoney();
		int reputation = state.exp;
		int cultivation = hero.getBonusPoints();
		int items = state.getCounter(0) + state.getCounter(1) + state.getCounter(2);
		assertEquals(1, hero.getLevel());
		while (enemy().getHp() > 0) {
			// The battle can end during the enemy's turn, so this wait also returns on the result
			// state or a screen change.
			awaitCommandsOrEnd();
			if (enemy().getHp() > 0) {
				command(0);
				confirmTarget();
				waitUntil(() -> enemy().getHp() == 0 || commandsOpen(), 20000);
			}
		}
		assertTrue("the result", waitUntil(() -> intField(battle(), "state") == 2 && BattleScene2.messageBox != null, 10000));
		String[][] texts = (String[][]) field(battle(), "resultTexts");
		// Entry 1 counts the dropped items, which the counter check below adds to the earlier
		// total.
		int drops = ((int[]) field(battle(), "resultTextCounts"))[1];
		assertEquals("获得200文钱", texts[0][2]);
		assertEquals(money + 200, state.getMoney());
		assertEquals("声望 is 100 x field 13", reputation + 100, state.exp);
		assertEquals(items + drops, state.getCounter(0) + state.getCounter(1) + state.getCounter(2));
		String levelUp = null;
		// pendingLines is read before each FIRE, so the level-up line is captured before the press
		// moves past it.
		for (int i = 0; i < 10 && screen() == 2; i++) {
			String[][] lines = (String[][]) field(battle(), "pendingLines");
			if (lines != null) {
				levelUp = lines[0][0];
			}
			press(FIRE);
			Thread.sleep(300);
		}
		assertEquals("沐止风1级升至2级", levelUp);
		assertTrue(waitUntil(GameRunner::onMap, 5000));
		assertEquals("exp 100 x field 1 levels up", 2, hero.getLevel());
		assertEquals("修为 100 x field 2", cultivation + 100, hero.getBonusPoints());
		assertEquals("table 0 level 2 max HP", 140, hero.getStats()[0]);
		assertEquals("table 0 level 2 attack", 16, hero.getStats()[2]);
		assertEquals("refilled", 140, hero.getHp());
	}

	@Test
	public void c1_aDefeatWhereTheBattleAllowsItReturnsToTheMap() throws Exception {
		Role hero = PlayerState.getInstance().getMember(0);
		// With 1 HP the bandit's first blow fells the hero; escape true makes that defeat return
		// to the map.
		hero.setHp(1);
		hero.setMp(5);
		startBattle(new int[] { BANDIT, -1, -1 }, true);
		// With 5 MP every skill is greyed out: choosing one keeps the list open.
		command(1);
		assertTrue(waitUntil(() -> allyState() == 0 && dialogOpen(), 3000));
		press(FIRE);
		Thread.sleep(300);
		assertTrue("still choosing", allyState() == 0 && dialogOpen());
		press(SOFT2);
		awaitCommands();
		command(0);
		confirmTarget();
		assertTrue("back on the map", waitUntil(GameRunner::onMap, 20000));
		assertEquals(1, hero.getHp());
	}

	@Test
	public void d1_theBossScriptRunsItsBattleAndGoesOn() throws Exception {
		PlayerState state = PlayerState.getInstance();
		Role hero = state.getMember(0);
		// Experience of earlier fights, so each blow fells a bandit.
		hero.gainExp(20000);
		walkTo(14, -1);
		walkTo(-1, 15);
		walkTo(37, 15);
		// Up against the boss, facing him, then keypad 9 talks.
		hold(RIGHT, 300);
		int money = state.getMoney();
		// Keypad 9 starts the talk; the FIREs that follow click through the speech until the
		// script opens the battle.
		press('9');
		for (int i = 0; i < 10 && screen() == 1; i++) {
			press(FIRE);
			Thread.sleep(300);
		}
		ActorState at = MapScene.getInstance().getPlayer();
		// The tile position in the message shows where the hero stood if the battle did not start.
		assertEquals("the script's BATTLE; hero at " + ((at.posX >> 10) / 16) + "," + ((at.posY >> 10) / 16), 2, screen());
		awaitCommands();
		// Unit count includes the hero, so three enemies.
		assertEquals("山贼头目, 山贼, 野狼", 4, intField(battle(), "unitCount"));
		assertFalse(battle().fastMode);
		for (int i = 0; i < 10 && battle().hasEnemyUnitAlive(); i++) {
			awaitCommandsOrEnd();
			if (battle().hasEnemyUnitAlive()) {
				command(0);
				confirmTarget();
				waitUntil(() -> !battle().hasEnemyUnitAlive() || commandsOpen(), 20000);
			}
		}
		assertTrue(waitUntil(() -> intField(battle(), "state") == 2, 10000));
		assertEquals("money of 3+2+1 from table 3", money + 600, state.getMoney());
		// Clicks through the result until the money moves again, which is the script's GIVE after
		// the battle.
		for (int i = 0; i < 12 && state.getMoney() == money + 600; i++) {
			press(FIRE);
			Thread.sleep(300);
		}
		assertTrue("the script goes on to its GIVE", waitUntil(() -> state.getMoney() == money + 800, 5000));
		assertArrayEquals("the key item 旧地图", new byte[] {0}, state.getKeyFlagList());
		for (int i = 0; i < 10 && !onMap(); i++) {
			press(FIRE);
		}
		assertTrue(onMap());
	}

	@Test
	public void e1_aDefeatWithoutEscapeEndsTheGame() throws Exception {
		PlayerState.getInstance().getMember(0).setHp(1);
		startBattle(new int[] { BANDIT, -1, -1 }, false);
		// The failed flight hands the turn to the bandit, whose first blow is fatal.
		command(4);
		assertTrue("back to the main screen", waitUntil(() -> screen() == 0, 20000));
		assertNull("the battle is dropped", field(BattleScene2.class, "instance"));
	}

	@Test
	public void f1_levelsComeFromTheMembersTables() throws Exception {
		Role third = PlayerState.getInstance().getMember(2);
		int level = third.getLevel();
		int need = 0;
		// Sums column 0 of table 2 for three levels. Example at level 1 with needs 10, 20, 30: the
		// total is 60, so gaining 59 passes two thresholds but not the third.
		for (int l = level; l < level + 3; l++) {
			need += RecordDatabase.getInstance().getRecord(2, l).getInt(0);
		}
		String[][] lines = third.gainExp(need - 1);
		assertEquals("one short of the third level", level + 2, third.getLevel());
		assertEquals(third.getName() + level + "级升至" + (level + 2) + "级", lines[0][0]);
		assertEquals(RecordDatabase.getInstance().getRecord(2, level + 2).getInt(1), third.getStats()[0]);
		// Zero experience crosses no threshold, so gainExp returns null rather than lines.
		assertNull("short of the next level, no message", third.gainExp(0));
	}

	// ------------------------------------------------------------------ helpers

	/** Starts a battle the way the map script's BATTLE does (MapScene.startBattle), between two frames. */
	private static void startBattle(int[] enemies, boolean escape) throws Exception {
		assertTrue(waitUntil(GameRunner::onMap, 10000));
		// Holding the ScreenManager's monitor keeps this call from running alongside any code that
		// synchronizes on the same object.
		synchronized (ScreenManager.getInstance()) {
			MapScene.getInstance().startBattle(enemies, 0, escape, false);
		}
		awaitCommands();
	}

	private static BattleScene2 battle() {
		return GameController.getInstance().getBattle();
	}

	private static BattleScene ally() {
		return battle().allies[0];
	}

	private static CombatActor enemy() {
		return battle().enemies[0];
	}

	private static int allyState() throws Exception {
		return intField(ally(), "state");
	}

	private static boolean dialogOpen() throws Exception {
		return field(ally(), "dialog") != null;
	}

	/** The player phase waits on the hero's command menu. */
	private static boolean commandsOpen() throws Exception {
		BattleScene2 b = battle();
		// All five must hold: the battle screen, battle state 0, the hero's turn, hero state 2 and
		// an open dialog.
		return screen() == 2 && intField(b, "state") == 0 && b.currentUnit == 0 && allyState() == 2 && dialogOpen();
	}

	private static void awaitCommands() throws Exception {
		assertTrue("the command menu", waitUntil(BattleTest::commandsOpen, 30000));
	}

	private static void awaitCommandsOrEnd() throws Exception {
		// Unlike awaitCommands this does not assert, so after a timeout the callers check the
		// state again themselves.
		waitUntil(() -> commandsOpen() || intField(battle(), "state") == 2 || screen() != 2, 30000);
	}

	/** Moves the command cursor to a slot and chooses it. */
	private static void command(int slot) throws Exception {
		awaitCommands();
		// The five-slot menu wraps, so at most five RIGHTs reach any slot; from 3 to 1 the cursor
		// goes 3, 4, 0, 1.
		for (int i = 0; i < 5 && BattleHudPanel.commandCursor != slot; i++) {
			press(RIGHT);
		}
		press(FIRE);
	}

	private static void confirmTarget() throws Exception {
		// Hero state 4 with battle state 0 means the target cursor is up.
		assertTrue("target selection", waitUntil(() -> allyState() == 4 && intField(battle(), "state") == 0, 3000));
		press(FIRE);
	}

	/** Walks in a straight line to a tile column (y -1) or row (x -1). */
	private static void walkTo(int x, int y) throws Exception {
		for (int i = 0; i < 40; i++) {
			ActorState hero = MapScene.getInstance().getPlayer();
			int hx = (hero.posX >> 10) / 16;
			int hy = (hero.posY >> 10) / 16;
			// Only one axis is used per call, so diagonal routes need two calls, as d1 makes.
			int d = x >= 0 ? x - hx : y - hy;
			if (d == 0) {
				return;
			}
			int key = x >= 0 ? (d > 0 ? RIGHT : LEFT) : (d > 0 ? DOWN : UP);
			// Example: two tiles away holds for 160 ms, five or more for 400 ms. After 40 holds it
			// returns without asserting, and the caller's later checks show a miss.
			hold(key, Math.min(400, 100 * Math.abs(d) - 40));
		}
	}
}
