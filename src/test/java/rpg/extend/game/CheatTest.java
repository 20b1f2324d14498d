package rpg.extend.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rpg.extend.GameRunner.*;

import org.junit.Test;

import rpg.basic.actor.ActorState;

/**
 * Issue 3, job 9: the cheat menu opened on the title menu with DOWN UP UP DOWN UP DOWN DOWN; the
 * values typed in take effect on the new game started after it (a fresh game of its own); row 0 also keeps
 * the in-game menu shut.
 */
public class CheatTest {

	@Test
	public void cheatValuesTakeEffectOnANewGame() throws Exception {
		toTitle();
		for (int key : new int[] {DOWN, UP, UP, DOWN, UP, DOWN, DOWN}) {
			press(key);
		}
		assertTrue("the cheat menu", waitUntil(() -> title() == 30, 2000));
		assertArrayEquals("every row starts at 0", new int[8], GameMainScreen.cheatValues);
		// rows: 0 no encounters, 1 start map, 3 party preset, 4 story stage, 5 hero level, 7 money / 100
		press('1');
		press(SOFT1);
		press('1');
		press(SOFT1);
		press(SOFT1);
		press(LEFT);
		press(SOFT1);
		press(FIRE);
		press(SOFT1);
		press('1');
		press('0');
		press(SOFT1);
		press(SOFT1);
		press('3');
		assertArrayEquals(new int[] {1, 1, 0, 4, 5, 10, 0, 3}, GameMainScreen.cheatValues);
		press(SOFT2);
		assertTrue("back on the title menu", waitUntil(() -> title() == 2, 2000));
		newGame();

		MapScene map = MapScene.getInstance();
		PlayerState ps = PlayerState.getInstance();
		assertEquals("the start map", 1, map.mapIndex);
		assertEquals(300, ps.getMoney());
		boolean[] party = ps.getMemberInPartyFlags();
		assertTrue("preset 4: members 0 and 2", party[0] && !party[1] && party[2]);
		assertEquals("the story stage", 5, ps.getBagCounts()[0]);
		assertEquals(10, ps.getMember(0).getLevel());
		assertEquals(10, ps.getMember(2).getLevel());

		ActorState enemy = map.findActor(1);
		long end = System.currentTimeMillis() + 8000;
		boolean touched = false;
		while (System.currentTimeMillis() < end && screen() == 1) {
			int dx = (enemy.posX - map.getPlayer().posX) >> 10;
			int dy = (enemy.posY - map.getPlayer().posY) >> 10;
			touched |= enemy.isColliding();
			hold(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP), 60);
		}
		assertTrue("the hero walked into the roaming enemy", touched);
		assertEquals("no battle", 1, screen());
		press(SOFT1);
		assertEquals("row 0 keeps the in-game menu shut", 1, screen());
		press(SOFT2);
		assertEquals("and the status screen", 1, screen());
	}
}
