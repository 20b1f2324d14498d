package module.ekernel.input;

/**
 * Base of the key input: the key bits the game compares against.
 */
public class KeyInput {
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int UP = 4;
	public static final int DOWN = 8;
	public static final int FIRE = 16;
	public static final int NUM0 = 512;
	public static final int NUM1 = 1024;
	public static final int NUM3 = 4096;
	public static final int NUM7 = 32768;
	public static final int NUM9 = 131072;
	public static final int STAR = 32;
	public static final int POUND = 64;
	public static final int SOFT_LEFT = 0x40000;
	public static final int SOFT_RIGHT = 0x80000;
}
