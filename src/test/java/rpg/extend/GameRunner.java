package rpg.extend;

import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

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

	/** Starts the MIDlet once per JVM and waits until its display is up. */
	public static synchronized void start() throws Exception {
		if (display != null) {
			return;
		}
		final String[] args = { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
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
