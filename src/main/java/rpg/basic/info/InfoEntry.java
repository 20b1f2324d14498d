package rpg.basic.info;

import java.util.Hashtable;

/**
 * The marked indexes of one group, each with a value.
 */
public class InfoEntry {
	Hashtable values = new Hashtable();

	public InfoEntry() {
	}

	public void put(int index, int value) {
		this.values.put(new Integer(index), new Integer(value));
	}

	/**
	 * The value stored at index, or null when the index was never marked.
	 */
	public Object get(int index) {
		return this.values.get(new Integer(index));
	}
}
