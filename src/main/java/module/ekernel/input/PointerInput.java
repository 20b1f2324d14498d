package module.ekernel.input;

/**
 * Base of the pointer input: the last pointer position and whether it is pressed.
 */
public class PointerInput {
	protected int x;
	protected int y;
	protected boolean pressed;
}
