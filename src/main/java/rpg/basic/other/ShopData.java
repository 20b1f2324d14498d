package rpg.basic.other;

/**
 * One list of a shop: what is sold (or held) in a mode, and the trade itself.
 */
public interface ShopData {
	void loadItems(int mode);

	int size();

	/** {name, unit price as decimal text} of row i. */
	String[] getNameAndPrice(int i);

	int getIcon(int i);

	String getDescription(int i);

	/** The id of row i, or -1 when there is no such row. */
	int getItemId(int i);

	String trade(int mode, int index, int count);

	int getMaxCount(int mode, int index);
}
