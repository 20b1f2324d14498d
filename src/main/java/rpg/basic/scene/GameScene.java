package rpg.basic.scene;

/**
 * A script page read from a scene file (section loadScripts).
 */
public class GameScene extends SceneEvent {
	public GameScene(int triggerType, SceneNode[] nodes) {
		super(triggerType, null, nodes);
	}
}
