// Stand-in for the operator SDK (cmcc.sinaflying.game): only the members the game calls.
package cmcc.sinaflying.game;

/**
 * The game's side of the SDK loading view: it reports which soft key was pressed.
 */
public interface GameListener {
	/** 0x10000 for the left soft key, 0x20000 for the right one, 0 for none. */
	int getSoftKeyAction();
}
