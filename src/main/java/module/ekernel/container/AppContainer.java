package module.ekernel.container;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import module.ekernel.input.KeyEvent;
import module.ekernel.input.PointerEvent;

/**
 * The full-screen Canvas and the game thread. Each frame the current screen of the
 * ScreenManager renders into the off-screen buffer, which is then flushed to the Canvas. The
 * Canvas has no Commands, so the soft keys arrive as key events.
 */
public class AppContainer extends Canvas implements Runnable {
	/** Time of one frame in milliseconds. */
	public static final int FRAME_TIME = 70;

	private static Display display;

	/** The game thread; a thread that is no longer this one leaves its loop. */
	private volatile Thread thread;

	public AppContainer(MIDlet midlet) {
		display = Display.getDisplay(midlet);
		setFullScreenMode(true);
	}

	/** The display of the running MIDlet. */
	public static Display getDisplay() {
		return display;
	}

	/** Shows the Canvas and starts the game thread if it isn't running. */
	public synchronized void start() {
		display.setCurrent(this);
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/** Stops the game thread after the current frame. */
	public synchronized void stop() {
		thread = null;
	}

	public void run() {
		ScreenManager screens = ScreenManager.getInstance();
		Thread self = Thread.currentThread();
		while (thread == self) {
			long begin = System.currentTimeMillis();
			// A thread stopped by pauseApp may still finish its frame after a restart; the lock
			// keeps the two frames apart.
			synchronized (screens) {
				try {
					KeyEvent.getInstance().nextFrame();
					screens.renderFrame();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			repaint();
			serviceRepaints();
			long wait = FRAME_TIME - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(wait > 10 ? wait : 10);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		g.drawImage(ScreenManager.getBuffer(), 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Key code first, game action second (getGameAction may throw on unknown codes). */
	private int toBit(int keyCode) {
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (Throwable t) {
		}
		return KeyEvent.toBit(keyCode, action);
	}

	protected void keyPressed(int keyCode) {
		KeyEvent.getInstance().keyPressed(toBit(keyCode));
	}

	protected void keyReleased(int keyCode) {
		KeyEvent.getInstance().keyReleased(toBit(keyCode));
	}

	protected void pointerPressed(int x, int y) {
		PointerEvent.getInstance().pointerPressed(x, y);
	}

	protected void pointerReleased(int x, int y) {
		PointerEvent.getInstance().pointerReleased(x, y);
	}

	protected void hideNotify() {
		try {
			ScreenManager.getInstance().pause();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
