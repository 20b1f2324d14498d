/*
 * Keeps one shared pointer state: the Canvas callbacks overwrite the last position and the pressed
 * flag under this object's lock.
 */
package module.ekernel.input;

/**
 * Pointer input singleton, fed by the Canvas pointer callbacks.
 */
public class PointerEvent extends PointerInput {
	private static PointerEvent instance;

	public static synchronized PointerEvent getInstance() {
		if (instance == null) {
			instance = new PointerEvent();
		}
		return instance;
	}

	public synchronized void pointerPressed(int px, int py) {
		x = px;
		y = py;
		pressed = true;
	}

	/**
	 * A release also moves the position, so x and y always show the latest event.
	 */
	public synchronized void pointerReleased(int px, int py) {
		x = px;
		y = py;
		pressed = false;
	}
}
