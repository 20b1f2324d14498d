package rpg.extend.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rpg.extend.GameRunner.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import rpg.basic.actor.ActorState;
import rpg.basic.scene.EventManager;
import rpg.basic.util.BasicUtil;
import rpg.extend.db.RecordDatabase;

/**
 * Issue 3, jobs 1-8: one play-through from the title menu of a new game, map 0 and map 1 of the
 * small world (tools/res/maps/map0.txt, map1.txt), by keys only. The tests run in name order and
 * each goes on from where the one before left the hero.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapPlayTest {

	@BeforeClass
	public static void title() throws Exception {
		toTitle();
	}

	/** Job 1: "start game" without a save plays the intro, then map 0 shows its name and plays its music. */
	@Test
	public void j1_startGameShowsIntroThenMap0() throws Exception {
		press(FIRE);
		assertTrue("the intro of map 0", waitUntil(() -> map() != null && map().mapIndex == 0 && map().phase == 13, 20000));
		for (int i = 0; i < 20 && map().phase == 13; i++) {
			press(FIRE);
		}
		assertEquals(0, map().mapIndex);
		assertEquals(GameData.getMapName(0), field(map(), "logText"));
		assertFalse(map().showLogo);
		assertEquals(GameData.getMapMusicId(0), intField(BasicUtil.class, "musicId"));
	}

	/** The opening's map effects, read from MapScene as its script runs them: the lights, the black screen, the stripes. */
	@Test
	public void j1e_theOpeningRunsItsMapEffects() throws Exception {
		assertTrue("the lights during the master's talk", waitUntil(() -> field(map(), "lightPool") != null && !map().isDialogClosed(), 5000));
		for (int i = 0; i < 5 && field(map(), "lightPool") != null; i++) {
			press(FIRE);
		}
		assertNull("the lights are off after the talk", field(map(), "lightPool"));
		assertTrue("then the black screen", waitUntil(() -> intField(map(), "transitionMode") == 2, 2000));
		assertTrue("then the stripes open", waitUntil(() -> intField(map(), "transitionMode") == 3, 2000));
		newGame();
	}

	/** Job 2 on map 0: the walls stop the hero and the camera keeps the hero in view. */
	@Test
	public void j2_wallsStopTheHeroAndTheCameraFollows() throws Exception {
		int camY = map().cameraY;
		hold(UP, 1500);
		assertEquals("the wall row 0 stops the hero on row 1", 1, tileY());
		assertTrue("the camera followed up", map().cameraY < camY);
		hold(LEFT, 2500);
		assertEquals("the wall column 0 stops the hero on column 1", 1, tileX());
		assertEquals(0, map().cameraX);
		goTo(1, 3);
		hold(RIGHT, 600);
		assertEquals("the roof at column 2 stops the hero", 1, tileX());
	}

	/** Job 3: FIRE facing the elder: his speech, the yes/no question, and each answer's branch. */
	@Test
	public void j3_talkToTheElderWithFire() throws Exception {
		Role lead = PlayerState.getInstance().getMember(0);
		lead.setHp(1);
		talkToElder();
		press(DOWN);
		press(FIRE);
		assertTrue(waitUntil(() -> onMap() || !map().isDialogClosed(), 3000));
		closeDialogs();
		assertEquals("\"no\" leaves the party as it was", 1, lead.getHp());
		talkToElder();
		press(FIRE);
		for (int i = 0; i < 10 && EventManager.getInstance().isRunning(); ++i) {
			hold(FIRE, 600);
		}
		Thread.sleep(300);
		assertTrue("the FIRE held on the last line does not start the talk again", onMap());
		assertEquals("\"yes\" restores the party", lead.getStats()[0], lead.getHp());
	}

	/** Job 4: FIRE at the chest gives 100 money, 2 medicines and a skill book once; it stays open. */
	@Test
	public void j4_theChestGivesOnce() throws Exception {
		PlayerState ps = PlayerState.getInstance();
		int money = ps.getMoney();
		int medicine = ps.getCounter(0);
		goTo(16, tileY());
		goTo(16, 6);
		holdUntil(UP, () -> (hero().state & 0xFFFF) == 2 || (hero().state & 0xFFFF) == 5);
		press(FIRE);
		assertTrue("the chest's message", waitUntil(() -> !map().isDialogClosed(), 3000));
		press(SOFT2);
		press(FIRE);
		assertTrue("after Back, one FIRE closes the message", waitUntil(() -> onMap(), 1000));
		assertEquals(money + 100, ps.getMoney());
		assertEquals(medicine + 2, ps.getCounter(0));
		assertArrayEquals("the skill book 天外飞仙秘籍", new byte[] {0}, ps.getCollectedList());
		assertTrue(PartyFormation.hasInfoEntry(0, 0));
		press(FIRE);
		Thread.sleep(500);
		assertTrue("no second opening", onMap());
		assertEquals(money + 100, ps.getMoney());
	}

	/** A script's TAKE 7 takes the chest's skill book back: its mark goes, and a key item's stays. */
	@Test
	public void j4t_takingTheBookBackClearsItsMarkOnly() throws Exception {
		PlayerState ps = PlayerState.getInstance();
		ps.setKeyFlag(0);
		map().script.setModifier(7, 0, 0);
		assertEquals("the book is gone", 0, ps.getCollectedList().length);
		assertArrayEquals("the key item stays", new byte[] {0}, ps.getKeyFlagList());
		ps.setCollected(0);
		ps.clearKeyFlag(0);
	}

	/** Pausing the MIDlet (a call comes in) shows the pause screen; a stray FIRE on it does not keep Back from resuming. */
	@Test
	public void j4p_aStrayKeyOnThePauseScreenDoesNotLockIt() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		access.pauseApp();
		access.startApp();
		assertTrue("the pause screen", waitUntil(() -> screen() == 3, 3000));
		press(FIRE);
		press(SOFT2);
		assertTrue("back on the map", waitUntil(() -> onMap(), 3000));
	}

	/**
	 * Job 8: the opening's party join, story flag and ferry stop; the boatman's ferry menu of the
	 * visited maps and his exchange menu (1000 money for 100 reputation).
	 */
	@Test
	public void j5_scriptCommandsOfTheData() throws Exception {
		PlayerState ps = PlayerState.getInstance();
		assertTrue("the opening put member 0 in the party", ps.getMemberInPartyFlags()[0]);
		assertEquals("the opening's story flag", 7, ps.getBagCounts()[0]);
		assertEquals("the opening's ferry stops", 1, ps.getSlot(0));
		assertEquals(2, ps.getSlot(1));
		talkToBoatman();
		press(FIRE);
		assertTrue("the ferry menu", waitUntil(() -> map().phase == 16, 3000));
		String[][] stops = (String[][]) field(field(field(map(), "choiceMenu"), "list"), "itemGroups");
		assertArrayEquals(new String[] {GameData.getMapName(1), GameData.getMapName(2)}, stops[0]);
		press(SOFT2);
		assertTrue("back on the map", waitUntil(() -> onMap(), 3000));
		ps.addMoney(1000);
		int money = ps.getMoney();
		int reputation = ps.getExp();
		talkToBoatman();
		press(DOWN);
		press(FIRE);
		assertTrue("the exchange menu", waitUntil(() -> map().phase == 14, 3000));
		press(FIRE);
		assertTrue(waitUntil(() -> reputation + 100 == ps.getExp(), 3000));
		assertEquals(money - 1000, ps.getMoney());
		Thread.sleep(500);
		assertNotNull("\"换取成功!\" stays until FIRE", field(map(), "messageBox"));
		press(FIRE);
		Thread.sleep(500);
		assertTrue("one FIRE closes it and starts no talk", onMap());
	}

	/**
	 * The ferry's stop map 2: the hero lands at 28,31; the master's match there is lost and ends back on map 2; the
	 * pier at 27..29,32 leads back to map 0.
	 */
	@Test
	public void j5f_theFerryToMap2ALostMatchAndThePierBack() throws Exception {
		talkToBoatman();
		press(FIRE);
		assertTrue("the ferry menu", waitUntil(() -> map().phase == 16, 3000));
		press(DOWN);
		press(FIRE);
		assertTrue("map 2", waitUntil(() -> map().mapIndex == 2 && onMap(), 20000));
		assertEquals(28, tileX());
		assertEquals(31, tileY());
		ActorState master = map().findActor(1);
		assertTrue(seek(1, () -> master.isTouchingPlayer(), 5000));
		press(FIRE);
		assertTrue("the master asks", waitUntil(() -> field(map(), "choiceMenu") != null, 3000));
		press(FIRE);
		assertTrue("the match", waitUntil(() -> screen() == 2, 10000));
		for (int i = 0; i < 80 && screen() == 2; i++) {
			press(FIRE);
		}
		assertTrue("the lost match ends on map 2", waitUntil(() -> screen() == 1 && map().mapIndex == 2, 20000));
		closeDialogs();
		goTo(28, 31);
		holdUntil(DOWN, () -> map().mapIndex == 0);
		assertTrue(waitUntil(() -> onMap(), 15000));
		// The lost match left the hero at 1 HP: rest him, as the elder would, for the fights to come.
		PlayerState.getInstance().getMember(0).resetHp();
	}

	/**
	 * Job 5: the door at 10,22 leads to map 1 at 3,3 with its name and music, the door at 3,1 back
	 * to map 0 at 10,20; the done events of map 0 stay done after it loads again.
	 */
	@Test
	public void j6_doorToMap1AndBack() throws Exception {
		toMap1();
		assertEquals(3, tileX());
		assertEquals(3, tileY());
		assertEquals(GameData.getMapName(1), field(map(), "logText"));
		assertEquals(GameData.getMapMusicId(1), intField(BasicUtil.class, "musicId"));
		holdUntil(UP, () -> map().mapIndex == 0);
		assertTrue(waitUntil(() -> onMap(), 15000));
		assertEquals(10, tileX());
		assertEquals(20, tileY());
		assertEquals(GameData.getMapName(0), field(map(), "logText"));
		assertFalse("the chest stays open", map().getEvent(0).isActive());
		assertFalse("the opening does not run again", EventManager.getInstance().isRunning());
	}

	/** Job 2 on map 1 (two blocks): the actors of each half come and go with the camera. */
	@Test
	public void j7_actorsComeAndGoWithTheirBlocks() throws Exception {
		toMap1();
		goTo(3, 5);
		assertNotNull(map().findActor(1));
		assertEquals(null, map().findActor(3));
		holdUntil(RIGHT, () -> map().currentBlock == 1);
		assertEquals(null, map().findActor(1));
		assertEquals(null, map().findActor(2));
		assertNotNull("the bandit chief of the right half", map().findActor(3));
		goTo(28, 21);
		holdUntil(LEFT, () -> map().currentBlock == 0);
		assertNotNull(map().findActor(1));
		assertNotNull(map().findActor(2));
		assertEquals(null, map().findActor(3));
	}

	/** Job 7: the wandering hazard (type 71, back at its start in the left half) stuns the hero for a moment. */
	@Test
	public void j8_theHazardStunsTheHero() throws Exception {
		ActorState hazard = map().findActor(2);
		assertEquals(71, hazard.getKind());
		Check stunned = () -> (Boolean) field(hero(), "stunned");
		// The hero keeps beside the hazard, within the left half (where it is loaded), until it strikes. Once it has
		// wandered beyond, a walk into the right half and back loads it at its start again.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && !stunned.holds()) {
			hazard = map().findActor(2);
			if (hazard == null || hazard.posX >> 10 >= 420) {
				holdUntil(RIGHT, () -> map().currentBlock == 1);
				holdUntil(LEFT, () -> map().currentBlock == 0);
				continue;
			}
			int dx = (hazard.posX - hero().posX) >> 10;
			if (Math.abs(dx) > 16) {
				hold(dx > 0 ? RIGHT : LEFT, Math.abs(dx) > 60 ? 250 : 60);
			} else {
				Thread.sleep(100);
			}
		}
		assertTrue("stunned", stunned.holds());
		assertTrue(waitUntil(() -> (hero().state & 0xFFFF) == 14, 1000));
		assertTrue("the stun ends", waitUntil(() -> !(Boolean) field(hero(), "stunned"), 30000));
	}

	/**
	 * Job 6: touching the roaming enemy opens the battle with enemies of its encounter group
	 * (data.bin table 9); when the battle ends the map comes back, without the enemy.
	 */
	@Test
	public void j9_theRoamingEnemyStartsABattle() throws Exception {
		ActorState enemy = map().findActor(1);
		assertTrue("the battle screen", seek(1, () -> screen() == 2, 20000));
		int[] group = RecordDatabase.getInstance().getRecord(9, 0).getIntArray(0);
		PartyFormation party = PartyFormation.getInstance();
		int count = intField(party, "count");
		assertTrue("1 or 2 enemies for a party of one", count == 1 || count == 2);
		for (int i = 0; i < count; ++i) {
			int id = party.getSlot(i);
			assertTrue(id + " is in group 0", Arrays.stream(group).anyMatch(g -> g == id));
		}
		for (int i = 0; i < 300 && screen() == 2; ++i) {
			press(FIRE);
		}
		assertTrue("the map comes back", waitUntil(() -> onMap(), 10000));
		assertEquals(1, map().mapIndex);
		assertFalse("the enemy does not fight again", enemy.isEnabled());
	}

	// ---- helpers ----

	static MapScene map() {
		return MapScene.getInstance();
	}

	static ActorState hero() {
		return map().getPlayer();
	}

	static int tileX() {
		return (hero().posX >> 10) >> 4;
	}

	static int tileY() {
		return (hero().posY >> 10) >> 4;
	}

	/** Taps the arrow keys until the hero stands on tile tx,ty. */
	static void goTo(int tx, int ty) throws Exception {
		for (int i = 0; i < 80; ++i) {
			int dx = (hero().posX >> 10) - tx * 16 - 8;
			int dy = (hero().posY >> 10) - ty * 16 - 8;
			if (Math.abs(dx) <= 6 && Math.abs(dy) <= 6) {
				return;
			}
			int d = Math.abs(dx) > 6 ? dx : dy;
			int key = Math.abs(dx) > 6 ? (dx < 0 ? RIGHT : LEFT) : (dy < 0 ? DOWN : UP);
			hold(key, Math.abs(d) > 40 ? 150 : 30);
		}
		throw new AssertionError("the hero did not reach " + tx + "," + ty);
	}

	/** Holds a key in short taps until the check holds. */
	static void holdUntil(int key, Check check) throws Exception {
		for (int i = 0; i < 100 && !check.holds(); ++i) {
			hold(key, 60);
		}
		assertTrue(check.holds());
	}

	/** Walks toward actor id until the check holds; false when it did not in the time. */
	static boolean seek(int id, Check check, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && !check.holds()) {
			ActorState a = map().findActor(id);
			if (screen() != 1 || a == null) {
				break;
			}
			int dx = (a.posX - hero().posX) >> 10;
			int dy = (a.posY - hero().posY) >> 10;
			int d = Math.max(Math.abs(dx), Math.abs(dy));
			hold(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP), d > 60 ? 250 : 60);
		}
		return check.holds();
	}

	/** Clicks through the speech (FIRE) and declines any further question (right soft key) until the hero walks freely again. */
	static void closeDialogs() throws Exception {
		for (int i = 0; i < 20 && !waitUntil(() -> onMap(), 400); ++i) {
			press(field(map(), "choiceMenu") != null ? SOFT2 : FIRE);
		}
		assertTrue("back on the map", onMap());
	}

	/**
	 * Walks up to the elder (actor 1 at 6,8) from below, presses FIRE and clicks on to his yes/no
	 * question. From below, the elder acts before the hero in a frame.
	 */
	static void talkToElder() throws Exception {
		goTo(1, 10);
		goTo(6, 10);
		ActorState elder = map().findActor(1);
		assertTrue(seek(1, () -> elder.isTouchingPlayer(), 5000));
		press(FIRE);
		assertTrue("the elder speaks", waitUntil(() -> EventManager.getInstance().isRunning(), 3000));
		for (int i = 0; i < 6 && field(map(), "choiceMenu") == null; ++i) {
			press(FIRE);
		}
		assertNotNull("the yes/no question", field(map(), "choiceMenu"));
	}

	/** Walks up to the boatman (actor 4 at 14,18) from above and opens his question. */
	static void talkToBoatman() throws Exception {
		goTo(13, 16);
		ActorState boatman = map().findActor(4);
		assertTrue(seek(4, () -> boatman.isTouchingPlayer(), 5000));
		press(FIRE);
		assertTrue("the boatman asks", waitUntil(() -> field(map(), "choiceMenu") != null, 3000));
	}

	/** From map 0 through the door at 10,22; returns when the hero walks map 1. */
	static void toMap1() throws Exception {
		if (map().mapIndex == 1) {
			return;
		}
		goTo(10, 21);
		holdUntil(DOWN, () -> map().mapIndex == 1);
		assertTrue(waitUntil(() -> onMap(), 15000));
	}
}
