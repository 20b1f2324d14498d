/*
 * Drives the title menu through simulated key presses from a fresh start and checks its cursor and
 * state number after each step. All tests share one title screen fetched in the class setup and
 * run in name order. The exit test is named to sort last, because it ends the MIDlet. Each test
 * first moves the cursor with moveTo, so none depends on where the previous test left it.
 */
package rpg.extend.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rpg.extend.GameRunner.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rpg.basic.util.BasicUtil;

/** The start and the title menu, played through the keys from a fresh start; exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
	static GameMainScreen title;

	@BeforeClass
	public static void startToTitle() throws Exception {
		toTitle();
		title = GameController.getInstance().getMainScene();
	}

	/**
	 * Shorthand for the title's state number as GameRunner reads it; every flow here returns to 2
	 * before the next test.
	 */
	static int state() throws Exception {
		return title();
	}

	/**
	 * Presses RIGHT at most seven times, once around all seven entries, so an entry that never
	 * comes up fails the assertion instead of looping forever.
	 */
	static void moveTo(int entry) throws Exception {
		for (int i = 0; i < 7 && intField(title, "cursorIndex") != entry; i++) {
			press(RIGHT);
		}
		assertEquals(entry, intField(title, "cursorIndex"));
	}

	@Test
	public void leftAndRightWrapOverTheSevenEntries() throws Exception {
		// From entry 0, LEFT wraps to the last entry, 6, and RIGHT then wraps back to 0.
		moveTo(0);
		press(LEFT);
		assertEquals(6, intField(title, "cursorIndex"));
		press(RIGHT);
		assertEquals(0, intField(title, "cursorIndex"));
	}

	@Test
	public void helpAndAboutPagesOpenAndGoBack() throws Exception {
		moveTo(4);
		press(FIRE);
		assertTrue(waitUntil(() -> state() == 10, 2000));
		assertTrue("help text from string.bin", ((String) field(title, "textContent")).length() > 0);
		press(SOFT2);
		assertTrue(waitUntil(() -> state() == 2, 2000));
		moveTo(5);
		press(FIRE);
		assertTrue(waitUntil(() -> state() == 11, 2000));
		press(SOFT2);
		assertTrue(waitUntil(() -> state() == 2, 2000));
	}

	@Test
	public void soundEntrySwitchesSoundOffAndOn() throws Exception {
		moveTo(3);
		// Entry 3 opens a choice where DOWN then FIRE switches the sound off; two more FIREs
		// switch it back on and leave the title at state 2.
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertTrue(waitUntil(() -> !BasicUtil.isSoundOn(), 2000));
		press(FIRE);
		press(FIRE);
		assertTrue(waitUntil(BasicUtil::isSoundOn, 2000));
		assertEquals(2, state());
	}

	@Test
	public void zExitAsksThenEndsTheMidlet() throws Exception {
		moveTo(6);
		press(FIRE);
		assertTrue(waitUntil(() -> state() == 32, 2000));
		press(SOFT2);
		assertTrue("no goes back to the menu", waitUntil(() -> state() == 2, 2000));
		// FIRE on the exit entry asks again; a second FIRE moves on to state 34, where SOFT2
		// destroys the MIDlet, so no test may run after this one.
		press(FIRE);
		assertTrue(waitUntil(() -> state() == 32, 2000));
		press(FIRE);
		assertTrue(waitUntil(() -> state() == 34, 2000));
		press(SOFT2);
		assertTrue("the MIDlet is destroyed", waitUntil(() -> destroyed(), 3000));
	}
}
