package rpg.basic.scene;

import rpg.basic.util.BasicUtil;

/**
 * Holds the current scene (the map scripts and actors act on) and plays its music.
 */
public class SceneManager {
	private static SceneManager instance;
	private Scene scene;

	public static SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}

	/** Makes scene current; null is ignored, so the last map stays current. */
	public void setScene(Scene scene) {
		if (scene != null) {
			this.scene = scene;
		}
	}

	public Scene getScene() {
		return scene;
	}

	public boolean isMusicEnabled() {
		return BasicUtil.isSoundOn();
	}

	/** Plays music track id, looping. */
	public void playMusic(int id) {
		BasicUtil.playSound(id, -1);
	}
}
