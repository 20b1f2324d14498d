package rpg.basic.gameUtil;

/**
 * Owner of the shared message box (DialogBox): told when it closes.
 */
public interface GameUtilListener {
	void closeMessage();
}
