/*
 * A MIDlet that creates the single GameController on the first initGame. registerScenes adds its
 * four scenes under ids 0 to 3, which needs initGame to have run. exit destroys the app, then
 * notifies the platform.
 */
package rpg.extend.game;

import javax.microedition.midlet.MIDletStateChangeException;
import module.ekernel.container.BaseMidlet;
import module.ekernel.container.SceneManager;

public class RPGGameMidlet extends BaseMidlet {
	private static GameController game;

	protected BaseMidlet initGame() {
		if (game == null) {
			game = GameController.create(this);
		}
		return this;
	}

	protected void registerScenes(SceneManager manager) {
		manager.register(0, game.getMainScene());
		manager.register(2, game.getBattle());
		manager.register(1, game.getBattleMap());
		manager.register(3, game.getPauseScene());
	}

	protected void pauseApp() {
		super.pauseApp();
	}

	public void exit() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (MIDletStateChangeException ex) {
			ex.printStackTrace();
		}
	}
}
