/*
 * Plays the in-game menu through key presses on one new game started in the class setup, checking
 * cursors, modes and lists in the panels' private fields through GameRunner's reflection helpers.
 * The tests share the PlayerState, the hero and member 1, and they run in name order, so items,
 * gold, points and skills given by one test remain for later ones. Before each test, backOnTheMap
 * presses SOFT2 up to six times to close whatever a failed test left open. openTab is the usual
 * way in; tests that open the menu another way wait for it themselves.
 */
package rpg.extend.gameUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rpg.extend.GameRunner.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rpg.basic.util.BasicUtil;
import rpg.extend.game.PlayerState;
import rpg.extend.game.Role;
import rpg.extend.gameUtils.DialogBox;

/**
 * The in-game menu, played from map 0 of a new game through the soft keys: its six tabs, status and equipment,
 * acupoints, skills, the bag, the quest log and the system tab. Member 1 joins first, as a player's party would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * The player's state and its member 0, fetched once; later tests rely on what earlier ones
	 * added to them.
	 */
	static PlayerState ps;
	static Role hero;

	@BeforeClass
	public static void startOnTheMap() throws Exception {
		toTitle();
		newGame();
		ps = PlayerState.getInstance();
		hero = ps.getMember(0);
		// Member 1 joins before any test, so the status and skill tabs have a second member to
		// step to.
		ps.addMember(1);
	}

	/** Every test starts on the map; a failed one may have left a screen open. */
	@Before
	public void backOnTheMap() throws Exception {
		for (int i = 0; i < 6 && !onMap(); i++) {
			press(SOFT2);
		}
		assertTrue(waitUntil(() -> onMap(), 2000));
	}

	/**
	 * The menu's screens array is indexed by the same number that GameUiManager.currentScreen
	 * holds for the open tab.
	 */
	static Object panel(int slot) throws Exception {
		return ((Object[]) field(GameUiManager.class, "screens"))[slot];
	}

	/**
	 * The acupoint panel, slot 1, keeps its step in a field named mode and the others in one named
	 * state, so the field name is chosen by slot.
	 */
	static int state(int slot) throws Exception {
		return intField(panel(slot), slot == 1 ? "mode" : "state");
	}

	/** The right soft key opens the status tab; then RIGHT steps to the given tab. */
	static Object openTab(int tab) throws Exception {
		// SOFT2 on the map opens the menu at tab 0; each RIGHT moves one tab, so tab presses land
		// on the wanted tab, which the assertion checks.
		press(SOFT2);
		assertTrue(waitUntil(() -> screen() == 4 && GameUiManager.currentScreen == 0, 2000));
		for (int i = 0; i < tab; i++) {
			press(RIGHT);
		}
		assertEquals(tab, GameUiManager.currentScreen);
		return panel(tab);
	}

	static String popup() throws Exception {
		return (String) field(field(DialogBox.class, "instance"), "popupText");
	}

	/**
	 * Waits up to three seconds for the named dialog field to clear, so the test goes on only
	 * after the popup has closed by itself.
	 */
	static void waitPopupGone(Object panel, String name) throws Exception {
		assertTrue(waitUntil(() -> field(panel, name) == null, 3000));
	}

	@Test
	public void j01_softKeyOpensTheMenuTabsWrapAndBackClosesIt() throws Exception {
		openTab(0);
		// Five RIGHT presses visit tabs 1 to 5; a sixth wraps to 0, and LEFT from 0 wraps to 5.
		for (int i = 1; i <= 5; i++) {
			press(RIGHT);
			assertEquals(i, GameUiManager.currentScreen);
		}
		press(RIGHT);
		assertEquals(0, GameUiManager.currentScreen);
		press(LEFT);
		assertEquals(5, GameUiManager.currentScreen);
		press(SOFT2);
		assertTrue(waitUntil(() -> onMap(), 2000));
	}

	@Test
	public void j02_statusShowsEachMemberAndItsEquipment() throws Exception {
		// Member 1 gets item 6 in slot 0 before the tab opens, so its first slot name differs from
		// the hero's empty slot.
		ps.addItems(6, 1);
		ps.getMember(1).equip(0, 6);
		Object panel = openTab(0);
		assertEquals(hero, ((Role[]) field(panel, "equips"))[intField(panel, "selectedIndex")]);
		assertEquals(hero.getLevel(), intField(panel, "level"));
		assertEquals("未装备", ((String[]) field(panel, "slotNames"))[0]);
		// FIRE enters the member choice, where RIGHT and LEFT move selectedIndex between the two
		// members.
		press(FIRE);
		press(RIGHT);
		assertEquals(1, intField(panel, "selectedIndex"));
		assertEquals(ps.getMember(1), ((Role[]) field(panel, "equips"))[1]);
		assertEquals("短棍", ((String[]) field(panel, "slotNames"))[0]);
		press(LEFT);
		assertEquals(0, intField(panel, "selectedIndex"));
	}

	/** The lists of the equipment, skill and bag tabs reach down to the description row at the panel's foot. */
	@Test
	public void j02l_listsReachDownToTheDescriptionRow() throws Exception {
		openTab(0);
		for (int tab : new int[] { 0, 2, 3 }) {
			Object p = panel(tab);
			// The foot is the panel's bottom minus its description row; the bag tab names these
			// fields rowHeight and descHeight where the other two use descHeight and listHeight.
			int foot = intField(p, "panelY") + intField(p, "panelHeight") - intField(p, tab == 3 ? "rowHeight" : "descHeight");
			assertEquals("tab " + tab, foot, intField(p, "listY") + intField(p, tab == 3 ? "descHeight" : "listHeight"));
		}
		press(SOFT2);
	}

	@Test
	public void j03_equipAndUnequipASlot() throws Exception {
		ps.addItems(0, 1);
		// The hero's third stat is read before equipping, so the checks hold whatever earlier
		// tests did: equipping item 0 adds 10 and taking it off removes the 10 again.
		int attack = hero.getStats()[2];
		Object panel = openTab(0);
		// Three FIREs reach the item choice, state 2; the fourth equips the first listed item,
		// moving it from the bag into slot 0.
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals(2, state(0));
		press(FIRE);
		assertEquals(0, hero.getEquipped()[0]);
		assertEquals(0, ps.getItemCount(0));
		assertEquals(attack + 10, hero.getStats()[2]);
		// FIRE on the filled slot offers a choice whose second entry takes the item off: slot 0
		// goes back to -1, the bag count to 1 and the panel to state 1.
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals(-1, hero.getEquipped()[0]);
		assertEquals(1, ps.getItemCount(0));
		assertEquals(attack, hero.getStats()[2]);
		assertEquals(1, state(0));
	}

	@Test
	public void j03r_equipRefusesTooLowALevelAndAnotherMembersGear() throws Exception {
		// Item 0 is still in the bag from the previous test's unequip; item 3 is offered but
		// refused for the hero's level, and item 7 is not offered at all.
		ps.addItems(3, 1);
		ps.addItems(7, 1);
		Object panel = openTab(0);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		int[] listed = (int[]) field(panel, "itemIds");
		assertArrayEquals("member 2's hairpin is not offered to member 0", new int[] { 0, 3 }, listed);
		// DOWN selects item 3; the refusal leaves slot 0 empty and the panel still in its item
		// choice.
		press(DOWN);
		press(FIRE);
		assertEquals("5级可用", popup());
		assertEquals(-1, hero.getEquipped()[0]);
		assertEquals(2, state(0));
		waitPopupGone(panel, "tipDialog");
		// Two SOFT2s leave the item and slot choices, and three LEFTs go from tab 0 to 5, 4, and
		// then 3, the bag.
		press(SOFT2);
		press(SOFT2);
		press(LEFT);
		press(LEFT);
		press(LEFT);
		assertEquals(3, GameUiManager.currentScreen);
		Object bag = panel(3);
		press(FIRE);
		// Two RIGHTs step the bag to group 2, its equipment, where the same two items are refused
		// with the bag's own texts.
		press(RIGHT);
		press(RIGHT);
		PagedList list = (PagedList) field(bag, "cursor");
		assertEquals(2, list.getGroupIndex());
		pick(list, 7);
		press(FIRE);
		press(FIRE);
		assertEquals("装备不匹配角色", popup());
		assertEquals(-1, hero.getEquipped()[0]);
		waitPopupGone(bag, "messageBox");
		press(SOFT2);
		pick(list, 3);
		press(FIRE);
		press(FIRE);
		assertEquals("角色等级不够", popup());
		assertEquals(-1, hero.getEquipped()[0]);
		waitPopupGone(bag, "messageBox");
	}

	@Test
	public void j04a_acupointRefusedWithoutCultivationOrDantianRoom() throws Exception {
		// With no bonus points, two FIREs on the acupoint tab change nothing.
		openTab(1);
		press(FIRE);
		press(FIRE);
		assertEquals("no cultivation: nothing paid, nothing opened", 0, hero.getCounters()[0]);
		assertEquals(0, hero.getBonusPoints());
		hero.addBonusPoints(1000);
		press(FIRE);
		assertEquals("the dantian holds 100, the first level costs 300", 0, hero.getCounters()[0]);
		assertEquals(1000, hero.getBonusPoints());
		assertEquals(0, hero.getHonor());
	}

	@Test
	public void j04b_acupointOpensPaysAndRaisesTheStat() throws Exception {
		// With the gold added here, the same presses open level 1 with the 1000 points left by the
		// previous test: 300 leave the bonus points, 1000 to 700, and show up in honor, 0 to 300.
		ps.addGold(1000);
		int mp = hero.getStats()[1];
		openTab(1);
		press(FIRE);
		press(FIRE);
		assertEquals(1, hero.getCounters()[0]);
		assertEquals(700, hero.getBonusPoints());
		assertEquals(300, hero.getHonor());
		press(SOFT2);
		press(LEFT);
		assertEquals(0, GameUiManager.currentScreen);
		assertEquals("气冲 adds 50 to MP", mp + 50, hero.getStats()[1]);
	}

	@Test
	public void j05_fieldSkillHealsAndRefusesANonHealSkill() throws Exception {
		// HP is set to 20 so the heal has room; the heal adds 30% of the first stat by integer
		// division, so a stat of 100 gives 20 + 30 = 50, and it costs 10 MP.
		hero.setHp(20);
		int mp = hero.getMp();
		Object panel = openTab(2);
		press(FIRE);
		// FIRE puts the skill tab in state 10, the skill choice; the refused skill 2 leaves it
		// there.
		assertEquals(10, state(2));
		PagedList list = (PagedList) field(panel, "statBar");
		pickSkill(list, hero, 2);
		press(FIRE);
		assertEquals("无法使用该技能", popup());
		assertEquals(10, state(2));
		waitPopupGone(panel, "tipDialog");
		// Skill 1 moves on to state 2, the target choice, and FIRE there casts it on the hero.
		pickSkill(list, hero, 1);
		press(FIRE);
		assertEquals(2, state(2));
		press(FIRE);
		assertEquals(20 + hero.getStats()[0] * 3 / 10, hero.getHp());
		assertEquals(mp - 10, hero.getMp());
	}

	@Test
	public void j05r_partyHealCastsOnceGivesMpBackWhenNobodyIsHurtAndLetsGo() throws Exception {
		Role second = ps.getMember(1);
		// Both members start at full vitals, so the first cast finds nobody hurt.
		hero.refillVitals();
		second.refillVitals();
		Object panel = openTab(2);
		press(FIRE);
		// RIGHT shows member 1, whose skill 4 is the party heal.
		press(RIGHT);
		assertEquals(1, intField(panel, "selectedIndex"));
		PagedList list = (PagedList) field(panel, "statBar");
		pickSkill(list, second, 4);
		press(FIRE);
		assertEquals(2, state(2));
		press(FIRE);
		assertEquals("nobody was hurt: the MP comes back", second.getStats()[1], second.getMp());
		// Once the hero is hurt, the next FIRE casts once: the hero gains 30% of the first stat,
		// and member 1 pays 20 MP from full.
		hero.setHp(10);
		press(FIRE);
		assertEquals(10 + hero.getStats()[0] * 3 / 10, hero.getHp());
		assertEquals(second.getStats()[1] - 20, second.getMp());
		press(SOFT2);
		assertEquals("back leaves the target choice", 10, state(2));
	}

	@Test
	public void j06_bagUsesMedicineLearnsABookEquipsAndListsKeyItems() throws Exception {
		// Bag group 0 starts on consumable 0, of which two are held; three FIREs use one on the
		// hero, leaving one.
		ps.addCounters(0, 2);
		ps.setCollected(0);
		ps.setKeyFlag(0);
		hero.setHp(20);
		Object panel = openTab(3);
		PagedList list = (PagedList) field(panel, "cursor");
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals(20 + hero.getStats()[0] * 3 / 10, hero.getHp());
		assertEquals(1, ps.getCounter(0));
		press(SOFT2);
		// Group 1 holds the book set by setCollected(0); using it teaches skill 7 and empties the
		// collected list.
		press(RIGHT);
		assertEquals(1, list.getGroupIndex());
		press(FIRE);
		assertEquals("使用技能书获得技能：天外飞仙秘籍", popup());
		assertTrue(contains(hero.getSkillIds(), 7));
		assertEquals(0, ps.getCollectedList().length);
		waitPopupGone(panel, "messageBox");
		// Group 2 is equipment; two FIREs on item 0 equip it to the hero and bring up the stat
		// sheet.
		press(RIGHT);
		pick(list, 0);
		int attack = hero.getStats()[2];
		press(FIRE);
		press(FIRE);
		assertEquals(0, hero.getEquipped()[0]);
		assertEquals(attack + 10, hero.getStats()[2]);
		assertEquals("the stat sheet shows old-->new", 2, ((DialogBox) field(DialogBox.class, "instance")).mode);
		// FIRE closes the sheet; group 3 lists the key item set by setKeyFlag(0), whose
		// description is checked.
		press(FIRE);
		press(RIGHT);
		assertEquals(3, list.getGroupIndex());
		assertEquals("旧地图", ((String[][]) field(panel, "itemDescs"))[3][0]);
	}

	/** Moves the skill list to the given skill of the member shown. */
	static void pickSkill(PagedList list, Role member, int skillId) throws Exception {
		// At most five DOWNs; the list's selected row indexes the member's skill id array.
		for (int i = 0; i < 5 && member.getSkillIds()[list.getSelectedIndex()] != skillId; i++) {
			press(DOWN);
		}
		assertEquals(skillId, member.getSkillIds()[list.getSelectedIndex()]);
	}

	/** Moves the bag's equipment list to the given item. */
	static void pick(PagedList list, int itemId) throws Exception {
		// At most ten DOWNs; the first column of the selected getItemList row is the item id.
		for (int i = 0; i < 10 && PlayerState.getInstance().getItemList()[list.getSelectedIndex()][0] != itemId; i++) {
			press(DOWN);
		}
		assertEquals(itemId, PlayerState.getInstance().getItemList()[list.getSelectedIndex()][0]);
	}

	static boolean contains(int[] a, int v) {
		for (int x : a) {
			if (x == v) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void j07_questLogFromTheLeftSoftKey() throws Exception {
		// Quest 5 set to 1 and intel 0 unlocked give the log a side-quest row and an intel row;
		// SOFT1 opens tab 4 straight from the map.
		ps.onAction(5, 1);
		ps.setUnlocked(0);
		press(SOFT1);
		assertTrue(waitUntil(() -> screen() == 4 && GameUiManager.currentScreen == 4, 2000));
		Object panel = panel(4);
		String[][] labels = (String[][]) field(panel, "labels");
		assertEquals("小莲池试炼", labels[0][0]);
		assertEquals("助人为乐", labels[0][1]);
		assertEquals("江湖传闻", labels[1][0]);
		// DOWN selects the second quest of group 0, and FIRE shows its hint in state 2; after
		// SOFT2, RIGHT switches to group 1.
		press(DOWN);
		press(FIRE);
		assertEquals(2, state(4));
		assertEquals("助人为乐:沿途帮助张大娘寻找张大叔。", field(panel, "hintText"));
		press(SOFT2);
		press(RIGHT);
		press(FIRE);
		assertEquals("城外山贼出没，往来商旅多有受害。", field(panel, "hintText"));
		press(SOFT2);
		press(SOFT2);
		assertTrue("opened from the map, back goes straight to it", waitUntil(() -> onMap(), 2000));
	}

	/** A side quest's two-digit value shows the text of its last digit, the digit the list's filter reads. */
	@Test
	public void j07q_aTwoDigitQuestValueShowsItsLastDigitsText() throws Exception {
		// Quest 5 keeps its row from j07, so the same DOWN reaches it.
		ps.onAction(5, 23);
		press(SOFT1);
		assertTrue(waitUntil(() -> screen() == 4 && GameUiManager.currentScreen == 4, 2000));
		press(DOWN);
		press(FIRE);
		assertEquals(2, state(4));
		assertEquals("助人为乐:把受伤的张大叔送回家。", field(panel(4), "hintText"));
		press(SOFT2);
		press(SOFT2);
	}

	/** From the map, opens the system tab and picks its entry n (0 continue, 2 sound, 4 title, 5 exit). */
	static void systemEntry(int n) throws Exception {
		// From tab 0, LEFT wraps to tab 5, the system tab; FIRE enters its list, and n DOWNs reach
		// the entry.
		openTab(0);
		press(LEFT);
		press(FIRE);
		for (int i = 0; i < n; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	@Test
	public void j08_systemTabContinuesSwitchesSoundAndShowsHelp() throws Exception {
		openTab(0);
		press(LEFT);
		Object panel = panel(5);
		// The first FIRE enters the list, and the second picks entry 0, which returns to the map.
		press(FIRE);
		press(FIRE);
		assertTrue("continue", waitUntil(() -> onMap(), 2000));
		systemEntry(2);
		// Inside the sound entry, DOWN then FIRE switches sound off and two FIREs switch it on;
		// the next DOWN and FIRE open help, mode 2, which SOFT2 leaves back to mode 1.
		press(DOWN);
		press(FIRE);
		assertFalse(BasicUtil.isSoundOn());
		press(FIRE);
		press(FIRE);
		assertTrue(BasicUtil.isSoundOn());
		press(DOWN);
		press(FIRE);
		assertEquals(2, intField(panel, "mode"));
		press(SOFT2);
		assertEquals(1, intField(panel, "mode"));
	}

	@Test
	public void j09_systemTabReturnsToTheTitle() throws Exception {
		systemEntry(4);
		// FIRE answers yes; a new game follows so that later tests still begin on the map.
		press(FIRE);
		assertTrue(waitUntil(() -> screen() == 0 && title() == 2, 3000));
		newGame();
	}

	@Test
	public void j10_systemTabExitAsksNoStaysYesEnds() throws Exception {
		// Exit leaves the map for the title's question state 32, where SOFT2 says no and returns
		// to the map; yes leads to state 34, and SOFT2 there destroys the MIDlet, so this test
		// sorts last.
		systemEntry(5);
		assertTrue(waitUntil(() -> screen() == 0 && title() == 32, 2000));
		press(SOFT2);
		assertTrue("no goes back to the map", waitUntil(() -> onMap(), 2000));
		systemEntry(5);
		assertTrue(waitUntil(() -> title() == 32, 2000));
		press(FIRE);
		assertTrue(waitUntil(() -> title() == 34, 2000));
		press(SOFT2);
		assertTrue(waitUntil(() -> destroyed(), 3000));
	}
}
