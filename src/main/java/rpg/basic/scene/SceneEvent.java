package rpg.basic.scene;

/**
 * One script page: how it is triggered and the nodes it runs. Trigger types: 0 never, 1 facing
 * and touching the hero, 2 touching, 3 always.
 */
public class SceneEvent {
	protected int triggerType;
	protected Object target;
	protected SceneNode[] nodes;

	public SceneEvent() {
	}

	public SceneEvent(int triggerType, Object target, SceneNode[] nodes) {
		this.triggerType = triggerType;
		this.target = target;
		this.nodes = nodes;
	}

	public int getTriggerType() {
		return triggerType;
	}

	/** A move target for the actor holding this page; null in plain data. */
	public Object getTarget() {
		return target;
	}

	public SceneNode[] getNodes() {
		return nodes;
	}
}
