package rpg.basic.info;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Events already triggered, as InfoEntry groups by group id. Saved as: int groups; per group
 * {int group; int n; n x (int index, int value)}.
 */
public class InfoStore implements GameInfo {
	private Hashtable groups = new Hashtable();

	public InfoStore() {
	}

	/**
	 * The InfoEntry of group, or null.
	 */
	public Object get(int group) {
		return this.groups.get(new Integer(group));
	}

	public void put(int group, InfoEntry entry) {
		this.groups.put(new Integer(group), entry);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(this.groups.size());
		for (Enumeration e = this.groups.keys(); e.hasMoreElements();) {
			Integer group = (Integer) e.nextElement();
			Hashtable values = ((InfoEntry) this.groups.get(group)).values;
			out.writeInt(group.intValue());
			out.writeInt(values.size());
			for (Enumeration v = values.keys(); v.hasMoreElements();) {
				Integer index = (Integer) v.nextElement();
				out.writeInt(index.intValue());
				out.writeInt(((Integer) values.get(index)).intValue());
			}
		}
	}

	public void read(DataInputStream in) throws IOException {
		this.groups.clear();
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			int group = in.readInt();
			int count = in.readInt();
			InfoEntry entry = new InfoEntry();
			for (int j = 0; j < count; j++) {
				int index = in.readInt();
				entry.put(index, in.readInt());
			}
			put(group, entry);
		}
	}
}
