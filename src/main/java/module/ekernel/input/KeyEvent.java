package module.ekernel.input;

import javax.microedition.lcdui.Canvas;

/**
 * Key input singleton, fed by the Canvas key callbacks on the event thread and polled by the
 * screens on the game thread. A press is handed to the screens at the start of the next frame
 * and lasts that frame, unless a screen clears it first; the held state keeps the bits of the
 * keys still down.
 */
public class KeyEvent extends KeyInput {
	private static KeyEvent instance;

	/** Pressed bits of this frame, cleared by the screens. */
	private int keyState;
	/** Bits pressed since this frame began, for the next one. */
	private int pendingKey;
	/** Bits of the keys held down now. */
	private int pressedKey;

	public static synchronized KeyEvent getInstance() {
		if (instance == null) {
			instance = new KeyEvent();
		}
		return instance;
	}

	/**
	 * Maps a key to its bit: the key code first (the keypad digits share the direction and fire
	 * bits), the game action second. Returns 0 for a key the game doesn't use.
	 */
	public static int toBit(int keyCode, int gameAction) {
		switch (keyCode) {
		case -1: return UP;
		case -2: return DOWN;
		case -3: return LEFT;
		case -4: return RIGHT;
		case -5: return FIRE;
		case -6: return SOFT_LEFT;
		case -7: return SOFT_RIGHT;
		case Canvas.KEY_NUM0: return NUM0;
		case Canvas.KEY_NUM1: return NUM1;
		case Canvas.KEY_NUM2: return UP;
		case Canvas.KEY_NUM3: return NUM3;
		case Canvas.KEY_NUM4: return LEFT;
		case Canvas.KEY_NUM5: return FIRE;
		case Canvas.KEY_NUM6: return RIGHT;
		case Canvas.KEY_NUM7: return NUM7;
		case Canvas.KEY_NUM8: return DOWN;
		case Canvas.KEY_NUM9: return NUM9;
		case Canvas.KEY_STAR: return STAR;
		case Canvas.KEY_POUND: return POUND;
		}
		switch (gameAction) {
		case Canvas.UP: return UP;
		case Canvas.DOWN: return DOWN;
		case Canvas.LEFT: return LEFT;
		case Canvas.RIGHT: return RIGHT;
		case Canvas.FIRE: return FIRE;
		}
		return 0;
	}

	/** A key went down. */
	public synchronized void keyPressed(int bit) {
		pendingKey |= bit;
		pressedKey |= bit;
	}

	/** A key came up: only the held state changes. */
	public synchronized void keyReleased(int bit) {
		pressedKey &= ~bit;
	}

	/** Called by the frame loop as a frame begins: the presses since the last one replace its. */
	public synchronized void nextFrame() {
		keyState = pendingKey;
		pendingKey = 0;
	}

	/** Pressed bits of this frame. */
	public synchronized int getKeyState() {
		return keyState;
	}

	public synchronized void clearKeyState() {
		keyState = 0;
	}

	/** Same as getKeyState. */
	public int getKey() {
		return getKeyState();
	}

	/** Same as clearKeyState. */
	public void clearKey() {
		clearKeyState();
	}

	/** Clears the pressed, the pending and the held state. */
	public synchronized void reset() {
		keyState = 0;
		pendingKey = 0;
		pressedKey = 0;
	}

	/** Bits of the keys held down now. */
	public synchronized int getPressedKey() {
		return pressedKey;
	}

	/** Forgets the keys held down now; the pressed state stays. */
	public synchronized void clearPressedKey() {
		pressedKey = 0;
	}
}
