package rpg.basic.scene;

/**
 * Loader progress: the number of the next scene-file section to read (0 map ... 4 scripts).
 * GameController sets it back to 0 before each map load.
 */
public class SceneState {
	public static int step;
}
