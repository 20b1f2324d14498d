package rpg.extend;

import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import rpg.extend.game.GameController;
import rpg.extend.game.MapScene;

/**
 * Starts the game as a player's phone does: MicroEmulator's headless device, 240x320, runs RPGGameMidlet, and the tests
 * press its keys. Each test class runs in a JVM of its own (see the pom), so each starts from a fresh game.
 */
public final class GameRunner {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	public interface Check {
		boolean holds() throws Exception;
	}

	private static DisplayAccess display;
	private static MIDlet midlet;

	private GameRunner() {
	}

	/**
	 * Starts the MIDlet once per JVM and waits until its display is up. The record stores are kept in memory, or with
	 * the system property rms=file in MicroEmulator's file store under ${user.home}, as the README's start command does.
	 */
	public static synchronized void start() throws Exception {
		if (display != null) {
			return;
		}
		final String[] args = { "--rms", System.getProperty("rms", "memory"), "--appclassloader", "system", "--resizableDevice", "240", "320",
				"rpg.extend.game.RPGGameMidlet" };
		Thread t = new Thread(() -> org.microemu.app.Headless.main(args));
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 300 && display == null; i++) {
			Thread.sleep(100);
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			if (m != null && MIDletBridge.getMIDletAccess(m) != null) {
				display = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
				midlet = m;
			}
		}
		if (display == null) {
			throw new IllegalStateException("the MIDlet did not start");
		}
	}

	/** Starts the game and answers the start-up sound question; returns when the title menu shows. */
	public static void toTitle() throws Exception {
		start();
		if (!waitUntil(() -> title() == 14, 30000)) {
			throw new IllegalStateException("loading did not reach the sound question");
		}
		press(FIRE);
		if (!waitUntil(() -> title() == 2, 20000)) {
			throw new IllegalStateException("the logo intro did not end on the title menu");
		}
	}

	/** The title screen's state number (2 = the title menu). */
	public static int title() throws Exception {
		GameController game = GameController.getInstance();
		return game == null || game.getMainScene() == null ? -1 : intField(game.getMainScene(), "state");
	}

	/** GameController's state: 0 title, 1 map, 2 battle, 3 pause, 4 in-game menu. */
	public static int screen() throws Exception {
		return intField(GameController.getInstance(), "state");
	}

	/** True while the player walks the map freely: no script, dialog or menu in the way. */
	public static boolean onMap() throws Exception {
		MapScene map = MapScene.getInstance();
		return screen() == 1 && map != null && map.phase <= 1 && map.isInputEnabled();
	}

	/**
	 * From the title menu, starts a new game, skips the intro and clicks through the opening scene; returns when the
	 * hero can walk map 0.
	 */
	public static void newGame() throws Exception {
		press(FIRE);
		// The map is free for a frame before the opening scene starts: click on until it stays free for a second.
		for (int i = 0; i < 120; i++) {
			if (onMap() && !waitUntil(() -> !onMap(), 1000)) {
				return;
			}
			press(FIRE);
		}
		throw new IllegalStateException("the new game did not reach the map");
	}

	/** True once the MIDlet has reported itself destroyed to the phone. */
	public static boolean destroyed() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	/** Presses and releases one key, as a tap on the phone's keypad. */
	public static void press(int keyCode) throws InterruptedException {
		display.keyPressed(keyCode);
		Thread.sleep(150);
		display.keyReleased(keyCode);
		Thread.sleep(150);
	}

	/** Holds a key down for some time, as a player walks. */
	public static void hold(int keyCode, long ms) throws InterruptedException {
		display.keyPressed(keyCode);
		Thread.sleep(ms);
		display.keyReleased(keyCode);
		Thread.sleep(100);
	}

	/** Waits until the check holds; false when it did not within the time. */
	public static boolean waitUntil(Check check, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (check.holds()) {
				return true;
			}
			Thread.sleep(50);
		}
		return check.holds();
	}

	/** Reads a field the game keeps to itself (a screen's state number and the like). */
	public static Object field(Object owner, String name) throws Exception {
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		while (c != null) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner instanceof Class ? null : owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static int intField(Object owner, String name) throws Exception {
		return ((Integer) field(owner, name)).intValue();
	}
}
