package rpg.basic.scene;

/**
 * One script instruction: an opcode, its integer arguments and an optional text. The opcodes are
 * listed in EventManager.
 */
public class SceneNode {
	public int op;
	public int[] args;
	public String text;

	public SceneNode(int op, int[] args, String text) {
		this.op = op;
		this.args = args;
		this.text = text;
	}

	/** Argument i, or 0 when the node has fewer arguments. */
	public int arg(int i) {
		return args != null && i < args.length ? args[i] : 0;
	}
}
