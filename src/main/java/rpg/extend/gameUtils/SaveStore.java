package rpg.extend.gameUtils;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Each slot (0 or 1) maps to its own record store holding one record. Any other slot leaves the
 * name null, so the open fails and the method falls into its catch.
 */
public class SaveStore {
	public int getRecordCount(int slot) {
		String recordStoreName = null;
		switch (slot) {
		case 0:
			recordStoreName = "JiangHuWai";
			break;
		case 1:
			recordStoreName = "JiangHuWai1";
			break;
		default:
			break;
		}
		RecordStore rs = null;
		int numRecords = 0;
		try {
			// Creating on open means a missing store reads as 0 records. Any failure also returns
			// 0.
			rs = RecordStore.openRecordStore(recordStoreName, true);
			numRecords = rs.getNumRecords();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			numRecords = 0;
		}
		rs = null;
		return numRecords;
	}

	public final boolean saveRecord(byte[] data, int slot) {
		String recordStoreName = null;
		switch (slot) {
		case 0:
			recordStoreName = "JiangHuWai";
			break;
		case 1:
			recordStoreName = "JiangHuWai1";
			break;
		default:
			break;
		}
		RecordStore rs = null;
		RecordEnumeration re = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, true);
			re = rs.enumerateRecords(null, null, false);

			// Overwriting the first record keeps the store at one record across saves. A failure
			// closes the store and returns false.
			if (re.hasNextElement()) {
				rs.setRecord(re.nextRecordId(), data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			re.destroy();
			rs.closeRecordStore();
			rs = null;
			re = null;
		} catch (Exception e) {
			if (re != null) {
				re.destroy();
			}
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
			}
			return false;
		}
		return true;
	}

	public byte[] loadRecord(int slot) {
		String recordStoreName = null;
		switch (slot) {
		case 0:
			recordStoreName = "JiangHuWai";
			break;
		case 1:
			recordStoreName = "JiangHuWai1";
			break;
		default:
			break;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			byte[] data = null;
			// Returns null both for an empty store and on any failure.
			if (re.hasNextElement()) {
				data = re.nextRecord();
			}
			re.destroy();
			rs.closeRecordStore();
			rs = null;
			re = null;
			return data;
		} catch (Exception e) {
			return null;
		}
	}
}
