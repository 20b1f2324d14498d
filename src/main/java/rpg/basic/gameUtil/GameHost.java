package rpg.basic.gameUtil;

/**
 * Owner of a popup (ConfirmDialog): told of the choice made or of the cancel.
 */
public interface GameHost {
	void onDialogResult(int index);

	void closeDialog();
}
