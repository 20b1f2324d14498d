/*
 * Keeps a shop list's rows in parallel arrays indexed by row, with itemCount as the live row
 * count; a subclass fills them in loadItems and does the trade and count limits. The getters read
 * one row directly.
 */
package rpg.basic.other;

/**
 * Rows of a shop list kept in parallel arrays; loadItems in a subclass fills them.
 */
public abstract class TradeList implements ShopData {
	protected int itemCount;
	protected int limit;
	protected int money;
	protected int[] itemIds;
	protected int[] unitPrices;
	protected int[] iconIds;
	protected String[] descriptions;
	protected String[][] labels;
	protected String resultText;

	public abstract void loadItems(int mode);

	public abstract String trade(int mode, int index, int count);

	public abstract int getMaxCount(int mode, int index);

	public int size() {
		return this.itemCount;
	}

	public String[] getNameAndPrice(int i) {
		return this.labels[i];
	}

	public int getIcon(int i) {
		return this.iconIds[i];
	}

	public String getDescription(int i) {
		return this.descriptions[i];
	}

	public int getItemId(int i) {
		// Unlike the other getters, this one checks the index: before any load, or for a row
		// outside 0..itemCount-1, it returns -1 instead of throwing.
		if (this.itemIds == null || i < 0 || i >= this.itemCount) {
			return -1;
		}
		return this.itemIds[i];
	}

	public int getUnitPrice(int i) {
		return this.unitPrices[i];
	}
}
