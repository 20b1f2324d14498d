/*
 * Walks the hero on map 0 of one new game to the shopkeeper, the elder and the smith, talks
 * through their choices by keys, and checks the money, counts and popups each trade leaves. walkTo
 * and talk move and face the hero by holding direction keys, answer and readOn step through the
 * map's messageBox and choiceMenu, and openedScreen waits for the menu layer to show the trade
 * panel. The tests share PlayerState and run in name order, so goods bought or crafted earlier
 * stay in the bag; backOnTheMap closes anything left open before each test.
 */
package rpg.extend.gameUI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rpg.extend.GameRunner.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import module.ekernel.container.AppContainer;
import rpg.basic.actor.ActorState;
import rpg.extend.game.MapScene;
import rpg.extend.game.PlayerState;

/**
 * The shops of map 0 as a player reaches them: walk to the shopkeeper, the elder or the smith, talk, answer their
 * questions and trade. Money and badges are handed over first, as a player would have earned them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	static PlayerState ps;

	@BeforeClass
	public static void startOnTheMap() throws Exception {
		toTitle();
		newGame();
		ps = PlayerState.getInstance();
	}

	@Before
	public void backOnTheMap() throws Exception {
		for (int i = 0; i < 6 && !onMap(); i++) {
			press(SOFT2);
		}
		assertTrue(waitUntil(() -> onMap(), 2000));
	}

	/**
	 * Positions are fixed point: shifting by 10 gives pixels and by 4 more gives 16-pixel tiles,
	 * so posX 229376 is 224 px, which is tile 14.
	 */
	static int tileX() {
		return (MapScene.getInstance().getPlayer().posX >> 10) >> 4;
	}

	static int tileY() {
		return (MapScene.getInstance().getPlayer().posY >> 10) >> 4;
	}

	/** Walks to a tile, across first, then along. */
	static void walkTo(int x, int y) throws Exception {
		// Each pass holds one key for 50 ms, moving along x until it matches and only then along
		// y; after 200 passes the assertion reports where the hero stopped.
		for (int i = 0; i < 200 && (tileX() != x || tileY() != y); i++) {
			hold(tileX() != x ? (x > tileX() ? RIGHT : LEFT) : (y > tileY() ? DOWN : UP), 50);
		}
		assertEquals(x + "," + y, tileX() + "," + tileY());
	}

	/** Faces the NPC, holding the key for frames that read it, and talks; reads through the speech until the first question or screen comes. */
	static void talk(int faceKey) throws Exception {
		hold(faceKey, 3 * AppContainer.FRAME_TIME);
		press(FIRE);
		readOn();
	}

	static void readOn() throws Exception {
		MapScene map = MapScene.getInstance();
		// Waits for speech, a choice or the menu screen, then presses FIRE through at most ten
		// speech boxes, stopping once a choiceMenu appears or the box closes.
		waitUntil(() -> field(map, "messageBox") != null || field(map, "choiceMenu") != null || screen() == 4, 2000);
		for (int i = 0; i < 10 && field(map, "messageBox") != null && field(map, "choiceMenu") == null; i++) {
			press(FIRE);
		}
	}

	/** Answers the question on the map with the given choice, then reads on. */
	static void answer(int choice) throws Exception {
		MapScene map = MapScene.getInstance();
		assertTrue(waitUntil(() -> field(map, "choiceMenu") != null, 2000));
		// The choice list starts on its first entry, so choice DOWNs select the wanted one.
		for (int i = 0; i < choice; i++) {
			press(DOWN);
		}
		press(FIRE);
		readOn();
	}

	static Object openedScreen(int slot) throws Exception {
		// Trades open as menu screens: 6 is the buy and sell panel, and 7 and 8 are the smith's
		// two screens.
		assertTrue(waitUntil(() -> screen() == 4 && GameUiManager.currentScreen == slot, 2000));
		return ((Object[]) field(GameUiManager.class, "screens"))[slot];
	}

	/** The shopkeeper stands at 14,7: medicine (0), or arms then common (2) or rare (1) goods. */
	static BuySellPanel shop(int... answers) throws Exception {
		// Going to 14,9 first and then to 14,8 puts the hero right below the shopkeeper, so
		// talking faces UP.
		walkTo(14, 9);
		walkTo(14, 8);
		talk(UP);
		for (int a : answers) {
			answer(a);
		}
		return (BuySellPanel) openedScreen(6);
	}

	/** The smith stands at 4,15, reached from below so that the hero stands level with him: craft (0) or medals (1). */
	static Object smith(int choice) throws Exception {
		walkTo(tileX(), 16);
		walkTo(5, 16);
		walkTo(5, 15);
		talk(LEFT);
		answer(choice);
		return openedScreen(choice == 0 ? 7 : 8);
	}

	/** Moves the craft screen's focus to a button: 0 equipment, 1 gem, 2 craft. */
	static void toSlot(Object panel, int slot) throws Exception {
		for (int i = 0; i < 3 && intField(panel, "selectedSlot") != slot; i++) {
			press(RIGHT);
		}
		assertEquals(slot, intField(panel, "selectedSlot"));
	}

	static String popup() throws Exception {
		return (String) field(field(rpg.extend.gameUtils.DialogBox.class, "instance"), "popupText");
	}

	@Test
	public void j09a_buyAndSellAtTheShopkeeper() throws Exception {
		// At 30 each, 100 money stops the count at 3; the fourth RIGHT shows the refusal popup,
		// and buying leaves 10.
		ps.addMoney(100);
		BuySellPanel panel = shop(0);
		press(FIRE);
		assertEquals("金创药", ((String[][]) field(panel, "names"))[0][0]);
		press(FIRE);
		for (int i = 0; i < 4; i++) {
			press(RIGHT);
		}
		assertEquals("100 buys three at 30", 3, intField(panel, "tradeCount"));
		assertEquals("钱不够或已到最大购买量", popup());
		press(FIRE);
		press(FIRE);
		assertEquals(10, ps.getMoney());
		assertEquals(3, ps.getCounter(0));
		press(SOFT2);
		assertTrue(waitUntil(() -> onMap(), 2000));
		shop(0);
		// DOWN picks selling; two RIGHTs set two of the three medicines, each sold for 15, so the
		// money goes from 10 to 40.
		press(DOWN);
		press(FIRE);
		press(FIRE);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		assertEquals(10 + 2 * 15, ps.getMoney());
		assertEquals(1, ps.getCounter(0));
	}

	@Test
	public void j09b_rareGoodsListTheGemsAtTheEndOfTheTable() throws Exception {
		ps.addMoney(1000);
		BuySellPanel panel = shop(1, 1);
		press(FIRE);
		assertArrayEquals(new String[] { "皮甲", "护腕", "灵石", "宝石" }, ((String[][]) field(panel, "names"))[0]);
		// UP from the top row lands on the table's last entry, and buying it gives one of item
		// 100, the gem the craft test later uses.
		press(UP);
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		assertEquals(1, ps.getItemCount(100));
	}

	@Test
	public void j09c_theEldersNewsAreSoldOnceEach() throws Exception {
		int money = ps.getMoney();
		// The elder is reached by row 10, then column 6, then by holding UP for 300 ms before
		// talking.
		walkTo(tileX(), 10);
		walkTo(6, 10);
		hold(UP, 300);
		talk(UP);
		// Answers 1 then 0 open the elder's news for sale on the same panel.
		answer(1);
		answer(0);
		BuySellPanel panel = (BuySellPanel) openedScreen(6);
		assertEquals("藏宝秘闻", ((String[][]) field(panel, "names"))[0][0]);
		press(FIRE);
		press(RIGHT);
		press(RIGHT);
		// Each piece of news sells once, so two RIGHTs still give a count of 1; buying costs 30
		// and unlocks intel 1, after which the count is 0.
		assertEquals(1, intField(panel, "tradeCount"));
		press(FIRE);
		press(FIRE);
		assertEquals(money - 30, ps.getMoney());
		assertArrayEquals(new int[] { 1 }, ps.getUnlockList());
		press(FIRE);
		press(RIGHT);
		assertEquals("bought already: none more", 0, intField(panel, "tradeCount"));
	}

	@Test
	public void j09r_buyLimitIsTheSmallerOfMoneyAndRoomUnder99() throws Exception {
		BagItemList goods = new BagItemList();
		goods.loadItems(0);
		// Money and counter 1 are adjusted by differences, so the totals are exactly 100000 and 90
		// whatever earlier tests left.
		ps.addMoney(100000 - ps.getMoney());
		ps.addCounters(1, 90 - ps.getCounter(1));
		assertEquals("held 90: nine more", 9, goods.getMaxCount(0, 1));
		ps.spendMoney(100000 - 120);
		assertEquals("120 money at 40", 3, goods.getMaxCount(0, 1));
	}

	@Test
	public void j10_craftWithAGemConsumesWhatEachOutcomeSays() throws Exception {
		// Sixteen more swords and gems topped up to 16 allow up to 16 crafts; the loop ends once
		// both a success and a failure have been seen.
		ps.addItems(0, 16);
		ps.addItems(100, 16 - ps.getItemCount(100));
		Object panel = smith(0);
		boolean success = false;
		boolean failure = false;
		for (int i = 0; i < 16 && !(success && failure); i++) {
			int swords = ps.getItemCount(0);
			int gems = ps.getItemCount(100);
			int made = ps.getItemCount(3);
			// In slots 0 and 1, two FIREs place the first offered sword and gem; FIRE on button 2
			// then crafts.
			for (int slot = 0; slot < 2; slot++) {
				toSlot(panel, slot);
				press(FIRE);
				press(FIRE);
			}
			toSlot(panel, 2);
			press(FIRE);
			assertEquals("the gem goes either way", gems - 1, ps.getItemCount(100));
			if (ps.getItemCount(3) == made + 1) {
				success = true;
				assertEquals("合成成功", popup());
				assertEquals(swords - 1, ps.getItemCount(0));
			} else {
				failure = true;
				assertEquals("合成失败", popup());
				assertEquals("a failure keeps the sword", swords, ps.getItemCount(0));
			}
			assertTrue(waitUntil(() -> field(panel, "dialog") == null, 3000));
		}
		assertTrue(success && failure);
	}

	@Test
	public void j10r_craftWithoutAGemIsRefused() throws Exception {
		// With every gem removed, the sword alone goes into slot 0, and the craft is refused
		// without taking it.
		ps.removeItems(100, ps.getItemCount(100));
		Object panel = smith(0);
		int swords = ps.getItemCount(0);
		toSlot(panel, 0);
		press(FIRE);
		press(FIRE);
		assertEquals(0, ((int[]) field(panel, "slotIds"))[0]);
		toSlot(panel, 2);
		press(FIRE);
		assertEquals("缺少合成材料", popup());
		assertEquals(swords, ps.getItemCount(0));
		assertTrue(waitUntil(() -> field(panel, "dialog") == null, 3000));
	}

	@Test
	public void j11_medalsBuyAnItemAndTooFewAreRefused() throws Exception {
		// One medal is short of the item; after the refusal, two more make three, and buying item
		// 5 leaves one, so it costs two.
		ps.addScore(1);
		Object panel = smith(1);
		assertArrayEquals(new String[] { "铜环" }, (String[]) field(panel, "itemNames"));
		press(FIRE);
		press(FIRE);
		assertEquals("您的高级徽章数量不够，继续努力搜集吧", popup());
		assertEquals(0, ps.getItemCount(5));
		assertEquals(1, ps.getScore());
		assertTrue(waitUntil(() -> field(panel, "messageDialog") == null, 3000));
		ps.addScore(2);
		press(FIRE);
		press(FIRE);
		assertEquals(1, ps.getItemCount(5));
		assertEquals(1, ps.getScore());
	}
}
