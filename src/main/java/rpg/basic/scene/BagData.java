package rpg.basic.scene;

/**
 * Story progress: the story variables (counts[0] is the main story stage) and the stage of each
 * side quest (slots, by quest id).
 */
public class BagData {
	private static BagData instance;
	private int[] counts = new int[8];
	private int[] slots = new int[21];

	public static BagData getInstance() {
		if (instance == null) {
			instance = new BagData();
		}
		return instance;
	}

	/**
	 * A story flag: type 0 sets the main story stage, type n > 0 the stage of side quest n. A
	 * type outside the tables is ignored.
	 */
	public void update(int type, int value) {
		if (type == 0) {
			counts[0] = value;
		} else if (type > 0 && type < slots.length) {
			slots[type] = value;
		}
	}

	public int[] getCounts() {
		return counts;
	}

	public int[] getSlots() {
		return slots;
	}
}
