package rpg.extend.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rpg.extend.GameRunner.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rpg.basic.actor.ActorState;
import rpg.extend.GameRunner;
import rpg.extend.gameUI.GameUiManager;
import rpg.extend.gameUtils.MessageUtil;
import rpg.extend.gameUtils.SaveStore;

/**
 * Saving in the system tab and loading from the title, played through the keys: the slots, the overwrite and "load
 * save?" questions, a load that restores the whole game, the same after quitting and starting again, and an empty
 * slot refused. The tests run in name order, one play-through.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
	static GameMainScreen title;
	/** What slot 1 held when it was saved, and where the hero stood (px). */
	static String saved;
	static int savedX, savedY;
	/** Where this game keeps its record stores: MicroEmulator's file store, under a home of its own. */
	static String home;

	@BeforeClass
	public static void startToTitle() throws Exception {
		home = Files.createTempDirectory("saveload").toString();
		startOnFileStore(home);
		toTitle();
		title = GameController.getInstance().getMainScene();
	}

	/** Starts the game as the README's start command does, on MicroEmulator's file record store under home. */
	static void startOnFileStore(String home) throws Exception {
		System.setProperty("user.home", home);
		System.setProperty("rms", "file");
		start();
	}

	/** The second run of job 5: a new JVM starts the game on the same home and loads slot 1; prints what it shows. */
	public static void main(String[] args) throws Exception {
		try {
			startOnFileStore(args[0]);
			toTitle();
			title = GameController.getInstance().getMainScene();
			String summary = summary();
			openLoadScreen(0);
			press(FIRE);
			press(FIRE);
			waitUntil(GameRunner::onMap, 20000);
			System.out.println("RUN2 " + (summary + "\n" + game()).replace('\n', '|'));
		} finally {
			System.exit(0);
		}
	}

	/** What the title's load screen shows of slot 1: saved or not, party, leader level, map, hh:mm. */
	static String summary() {
		return GameMainScreen.isSaveFlagSet(0) + " " + Arrays.toString(MessageUtil.slotPartyFlags[0]) + " lv "
				+ MessageUtil.slotLeaderLevels[0] + " " + GameData.getMapName(MessageUtil.slotMapIds[0]) + " "
				+ MessageUtil.slotHours[0] + ":" + MessageUtil.slotMinutes[0];
	}

	/** A new game: clicks through the intro and the opening until the hero walks map 0, the story begun. */
	static void throughOpening() throws Exception {
		for (int i = 0; i < 150 && !(onMap() && PlayerState.getInstance().getBagCounts()[0] > 0); i++) {
			press(FIRE);
		}
		assertTrue("the new game reached the map", onMap());
	}

	/**
	 * A game played for a while: down the path through the door to map 1 and a few steps on; party, levels, money,
	 * items, flags, quests and a done event as the game's scripts and menus give them.
	 */
	static void playAWhile() throws Exception {
		hold(DOWN, 1500);
		assertTrue(waitUntil(() -> onMap() && GameController.getInstance().getBattleMap().getMapId() == 1, 10000));
		hold(RIGHT, 500);
		hold(DOWN, 150);
		hold(LEFT, 100);
		PlayerState s = PlayerState.getInstance();
		s.addMember(1);
		s.getMember(0).setLevel(5);
		s.getMember(0).gainExp(40);
		s.getMember(0).learnSkill(7);
		s.addItem(0);
		s.getMember(0).equip(0, 0);
		s.getMember(0).setHp(33);
		s.getMember(0).addBonusPoints(300);
		s.getMember(0).setHonor(20);
		s.getMember(0).getCounters()[2] = 3;
		s.getMember(1).setLevel(3);
		s.addMoney(1234);
		s.addItems(20, 2);
		s.addCounters(1, 5);
		s.setKeyFlag(1);
		s.setCollected(0);
		s.setUnlocked(1);
		s.addExp(1500);
		s.addGold(50);
		s.addScore(4);
		s.addSlot(1);
		s.onAction(3, 2);
		s.getBagCounts()[2] = 5;
		PartyFormation.markInfo(0, 5);
		GameController.getInstance().setPlayTime(new int[] { 1, 23 });
	}

	/** Everything a save must bring back, as text. */
	static String game() throws Exception {
		PlayerState s = PlayerState.getInstance();
		ActorState hero = GameController.getInstance().getBattleMap().getPlayer();
		StringBuilder b = new StringBuilder();
		b.append("map ").append(GameController.getInstance().getBattleMap().getMapId());
		b.append(" at ").append(hero.getPosX()).append(',').append(hero.getPosY()).append(" facing ").append(hero.getDirection());
		b.append(" party ").append(Arrays.toString(s.getMemberInPartyFlags())).append(Arrays.toString(s.getMemberActiveFlags()));
		for (Role r : s.getMembers()) {
			b.append("\nmember lv ").append(r.getLevel()).append(" exp ").append(r.getExp()).append(" hp ").append(r.getHp())
					.append(" mp ").append(r.getMp()).append(" stats ").append(Arrays.toString(r.getStats()))
					.append(" skills ").append(Arrays.toString(r.getSkillIds())).append(" equipped ")
					.append(Arrays.toString(r.getEquipped())).append(" points ").append(r.getBonusPoints()).append('/')
					.append(r.getHonor()).append(" acupoints ").append(Arrays.toString(r.getCounters()));
		}
		b.append("\nmoney ").append(s.getMoney()).append(" reputation ").append(s.getExp()).append('/').append(s.level)
				.append(" dantian ").append(s.getGold()).append(" medals ").append(s.getScore());
		b.append("\nitems ").append(Arrays.deepToString(s.getItemList())).append(" consumables ")
				.append(Arrays.deepToString(s.getCounterList())).append(" key ").append(Arrays.toString(s.getKeyFlagList()))
				.append(" books ").append(Arrays.toString(s.getCollectedList())).append(" intel ")
				.append(Arrays.toString(s.getUnlockList()));
		b.append("\nstory ").append(Arrays.toString(s.getBagCounts())).append(" quests ").append(Arrays.toString(s.getBagSlots()))
				.append(" maps ").append(Arrays.toString(s.getSlots()));
		b.append("\ndone event ").append(PartyFormation.hasInfoEntry(0, 5)).append(" not done ").append(PartyFormation.hasInfoEntry(0, 6));
		b.append(" time ").append(Arrays.toString(GameController.getInstance().getPlayTime()));
		return b.toString();
	}

	/** From the map: the status screen, one tab left to the system tab, into its list. */
	static Object systemTab() throws Exception {
		press(SOFT2);
		assertTrue(waitUntil(() -> screen() == 4, 3000));
		press(LEFT);
		press(FIRE);
		return ((Object[]) field(GameUiManager.class, "screens"))[5];
	}

	/** The system tab's "save": the two slots. */
	static Object openSaveSlots() throws Exception {
		Object menu = systemTab();
		press(DOWN);
		press(FIRE);
		assertEquals("the save slots show", 2, intField(menu, "mode"));
		return menu;
	}

	/** From the system tab's list, on "save" or above: down to "back to the title", yes. */
	static void backToTitle(int from) throws Exception {
		for (int i = from; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		press(FIRE);
		assertTrue(waitUntil(() -> screen() == 0 && title() == 2, 3000));
	}

	/** The title's load screen: the load entry, then slot 1 or 2. */
	static void openLoadScreen(int slot) throws Exception {
		for (int i = 0; i < 7 && intField(title, "cursorIndex") != 1; i++) {
			press(RIGHT);
		}
		press(FIRE);
		assertTrue(waitUntil(() -> title() == 31, 2000));
		if (title.getSelectedIndex() != slot) {
			press(DOWN);
		}
		assertEquals(slot, title.getSelectedIndex());
	}

	static byte[] record(int slot) {
		return new SaveStore().loadRecord(slot);
	}

	@Test
	public void a_emptySlotSavesAtOnceAndShowsTheSummary() throws Exception {
		press(FIRE);
		throughOpening();
		playAWhile();
		ActorState hero = GameController.getInstance().getBattleMap().getPlayer();
		savedX = hero.getX() >> 10;
		savedY = hero.getY() >> 10;
		saved = game();
		Object menu = openSaveSlots();
		assertNull(record(0));
		press(FIRE);
		assertNull("no question on an empty slot", field(menu, "activeDialog"));
		assertNotNull("saved at once", record(0));
		PlayerState s = PlayerState.getInstance();
		assertTrue(GameMainScreen.isSaveFlagSet(0));
		assertArrayEquals("party", s.getMemberInPartyFlags(), MessageUtil.slotPartyFlags[0]);
		assertEquals("leader level", 5, MessageUtil.slotLeaderLevels[0]);
		assertEquals("map name", GameData.getMapName(1), GameData.getMapName(MessageUtil.slotMapIds[0]));
		assertEquals("hours", 1, MessageUtil.slotHours[0]);
		assertEquals("minutes", 23, MessageUtil.slotMinutes[0]);
		// Slot 2's store cannot be written: the slot shows empty after the save, as the store holds it.
		File blocked = new File(storeFile(new File(home), "JiangHuWai.rs").getParentFile(), "JiangHuWai1.rs");
		blocked.delete();
		assertTrue(blocked.mkdir());
		press(DOWN);
		press(FIRE);
		assertFalse("no summary of a save not written", GameMainScreen.isSaveFlagSet(1));
		assertTrue(blocked.delete());
		press(UP);
	}

	/** The file of a record store under dir. */
	static File storeFile(File dir, String name) {
		for (File f : dir.listFiles()) {
			File found = f.isDirectory() ? storeFile(f, name) : f.getName().equals(name) ? f : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void b_usedSlotAsksAndNoKeepsTheOldSave() throws Exception {
		Object menu = ((Object[]) field(GameUiManager.class, "screens"))[5];
		byte[] old = record(0);
		PlayerState.getInstance().addMoney(1);
		press(FIRE);
		assertNotNull("the overwrite question", field(menu, "activeDialog"));
		press(DOWN);
		press(FIRE);
		assertNull(field(menu, "activeDialog"));
		assertArrayEquals("no keeps the old save", old, record(0));
		PlayerState.getInstance().spendMoney(1);
		press(SOFT2);
		backToTitle(1);
	}

	@Test
	public void c_startGameWithASaveAsksNoStartsNewYesGoesToLoad() throws Exception {
		assertEquals(0, intField(title, "cursorIndex"));
		press(FIRE);
		assertTrue("load save?", waitUntil(() -> field(title, "dialog") != null, 2000));
		press(DOWN);
		press(FIRE);
		throughOpening();
		String fresh = game();
		assertTrue("a new game: " + fresh, fresh.startsWith("map 0 ") && fresh.contains("money 0 ") && fresh.contains("member lv 1 ")
				&& fresh.contains("items [] consumables [] key [] books [] intel []") && fresh.contains("done event false"));
		systemTab();
		backToTitle(0);
		press(FIRE);
		assertTrue(waitUntil(() -> field(title, "dialog") != null, 2000));
		press(FIRE);
		assertTrue("yes opens the load screen", waitUntil(() -> title() == 31, 2000));
		press(SOFT2);
		assertTrue(waitUntil(() -> title() == 2, 2000));
	}

	@Test
	public void d_loadRestoresTheSavedGame() throws Exception {
		openLoadScreen(0);
		press(FIRE);
		press(FIRE);
		assertTrue(waitUntil(GameRunner::onMap, 20000));
		assertEquals(saved, game());
		ActorState hero = GameController.getInstance().getBattleMap().getPlayer();
		assertTrue("within half a tile: " + (hero.getX() >> 10) + "," + (hero.getY() >> 10) + " saved " + savedX + ","
				+ savedY, Math.abs((hero.getX() >> 10) - savedX) <= 8 && Math.abs((hero.getY() >> 10) - savedY) <= 8);
	}

	@Test
	public void e_emptySlotIsRefused() throws Exception {
		systemTab();
		backToTitle(0);
		openLoadScreen(1);
		assertFalse(GameMainScreen.isSaveFlagSet(1));
		press(FIRE);
		assertNull("no load question", field(title, "dialog"));
		assertEquals(31, title());
		String before = game();
		assertFalse("refused", MessageUtil.loadSlot(1));
		assertEquals("and the game reset to new-game values", 0, PlayerState.getInstance().getMoney());
		assertFalse(before.equals(game()));
		press(SOFT2);
	}

	@Test
	public void f_theSameAfterQuittingAndStartingAgain() throws Exception {
		String expected = summary() + "\n" + saved;
		Process run2 = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), SaveLoadTest.class.getName(), home)
						.redirectErrorStream(true).start();
		String shown = null;
		for (String line : new String(readAll(run2.getInputStream()), "UTF-8").split("\n")) {
			if (line.startsWith("RUN2 ")) {
				shown = line.substring(5).replace('|', '\n');
			}
		}
		run2.waitFor();
		assertEquals(expected, shown);
	}

	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
