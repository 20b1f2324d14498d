package rpg.basic.db;

/**
 * Read-only view of one database record.
 */
public interface DataRecord {
	int getInt(int field);

	String getString(int field);
}
