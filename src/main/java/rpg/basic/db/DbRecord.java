package rpg.basic.db;

import java.io.DataInputStream;
import java.io.IOException;

import rpg.extend.db.RecordDatabase;

/**
 * One record of a /res/data.bin table. Its fields are read in the order of
 * RecordDatabase.getLayout(table): 0 byte, 1 short, 2 int, 3 UTF string, 4 int array (byte n, then
 * n ints).
 */
public class DbRecord implements DataRecord {
	private static final int[] EMPTY = new int[0];

	private Object[] fields;

	public DbRecord() {
	}

	/**
	 * Reads the fields of this record and returns it.
	 */
	public DbRecord read(DataInputStream dis, int table) throws IOException {
		int[] layout = RecordDatabase.getLayout(table);
		this.fields = new Object[layout.length];
		for (int i = 0; i < layout.length; i++) {
			switch (layout[i]) {
			case 0:
				this.fields[i] = new Integer(dis.readByte());
				break;
			case 1:
				this.fields[i] = new Integer(dis.readShort());
				break;
			case 2:
				this.fields[i] = new Integer(dis.readInt());
				break;
			case 3:
				this.fields[i] = dis.readUTF();
				break;
			case 4:
				int n = dis.readByte();
				int[] arr = new int[n < 0 ? 0 : n];
				for (int j = 0; j < arr.length; j++) {
					arr[j] = dis.readInt();
				}
				this.fields[i] = arr;
				break;
			}
		}
		return this;
	}

	/**
	 * A number field; a string field gives its number, or 0 when it holds none.
	 */
	public int getInt(int field) {
		Object o = this.fields[field];
		if (o instanceof Integer) {
			return ((Integer) o).intValue();
		}
		if (o instanceof String) {
			try {
				return Integer.parseInt(((String) o).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public int get(int field) {
		return getInt(field);
	}

	/**
	 * A string field; a number field gives its decimal text.
	 */
	public String getString(int field) {
		Object o = this.fields[field];
		if (o instanceof String) {
			return (String) o;
		}
		if (o instanceof Integer) {
			return o.toString();
		}
		return "";
	}

	/**
	 * An array field; never null (an empty array for any other field).
	 */
	public int[] getIntArray(int field) {
		Object o = this.fields[field];
		if (o instanceof int[]) {
			return (int[]) o;
		}
		return EMPTY;
	}

	public int[] getArray(int field) {
		return getIntArray(field);
	}

	public int[] getInts(int field) {
		return getIntArray(field);
	}
}
