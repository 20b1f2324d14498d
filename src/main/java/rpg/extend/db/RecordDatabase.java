/*
 * Loads a fixed set of record tables from one packed resource into memory once, then serves
 * records by table index and record id. init creates the singleton, allocates one Hashtable per
 * table and calls loadTable for each index in turn. getInstance runs init with 11 tables on first
 * use. Each table's stream holds a record count byte, then an id byte and a DbRecord body for each
 * record.
 */
package rpg.extend.db;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import module.utils.ResourceLoader;
import rpg.basic.db.DbRecord;

public class RecordDatabase {
	private Hashtable[] tables;
	private static RecordDatabase instance;
	/**
	 * Rows of field codes, chosen by getLayout.
	 */
	public static final int[][] layouts = { { 2, 1, 1, 1, 0 },
			{ 3, 1, 1, 2, 1, 1, 4, 1, 4, 4, 0, 0, 0, 1, 0 },
			{ 3, 0, 0, 0, 0, 3, 0, 0, 1, 1, 4, 0, 4, 4, 4, 4, 0 },
			{ 3, 3, 0, 0, 0, 1, 1, 1, 1, 0 },
			{ 3, 3, 4, 4, 0, 0, 1, 1, 1, 1, 1, 0, 0 }, { 3, 3, 0, 0, 0 },
			{ 3, 3, 0 }, { 4 }, { 3, 3, 3, 2 } };

	/**
	 * Types 0, 1 and 2 share row 0; from type 3 up the row is type - 2, so type 3 gives row 1 and
	 * type 10 gives row 8, the last one. Valid types are therefore 0 to 10.
	 */
	public static int[] getLayout(int type) {
		switch (type) {
		case 0:
		case 1:
		case 2:
			return layouts[0];
		default:
			return layouts[type - 2];
		}
	}

	/**
	 * The id is boxed to match the Integer keys loadTable stores; an id with no record gives null.
	 */
	public DbRecord getRecord(int table, int recordId) {
		Integer key = new Integer(recordId);
		return (DbRecord) tables[table].get(key);
	}

	public int getCount(int table) {
		return tables[table].size();
	}

	public static RecordDatabase getInstance() {
		if (instance == null) {
			init(11);
		}
		return instance;
	}

	/**
	 * Only the first call has any effect, so a later call with another tableNum is ignored.
	 * loadTable catches its own errors, so one failing table leaves its slot null and the loop
	 * still loads the rest.
	 */
	public static void init(int tableNum) {
		if (instance != null) {
			return;
		}
		instance = new RecordDatabase();
		if (instance.tables == null) {
			instance.tables = new Hashtable[tableNum];
		}
		try {
			for (int t = 0; t < tableNum; t++) {
				instance.loadTable(t);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void loadTable(int table) {
		try {
			InputStream is = ResourceLoader.open("/res/data.bin",
					table);
			DataInputStream dis = new DataInputStream(is);
			// record count
			int count = dis.readByte();
			Hashtable ht = new Hashtable();
			for (int i = 0; i < count; i++) {
				try {
					DbRecord record = new DbRecord();
					// record id
					int id = dis.readByte();
					Integer idObj = new Integer(id);
					// A repeated id replaces the earlier record. A record that throws while
					// reading is skipped, and the loop goes on with the next one.
					ht.put(idObj, record.read(dis, table));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (is != null) {
				is.close();
			}
			// The table is published only after every record has been read; if opening the stream
			// fails, the slot keeps its old value.
			this.tables[table] = ht;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
