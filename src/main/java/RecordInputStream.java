import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads back what a RecordOutputStream stored under the same id: the records of its store, in order.
 */
final class RecordInputStream extends ByteArrayInputStream {
	RecordInputStream(short listId) throws RecordStoreException {
		super(load(listId));
	}

	private static byte[] load(short listId) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(RecordOutputStream.storeName(listId), false);
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int next = rs.getNextRecordID();
			// Ids run from 1 to below getNextRecordID, which is the order RecordOutputStream added
			// its chunks.
			for (int id = 1; id < next; id++) {
				byte[] rec = rs.getRecord(id);
				// An empty list is stored as one zero-length record; getRecord returns null for
				// it, so nothing is added.
				if (rec != null) {
					data.write(rec, 0, rec.length);
				}
			}
			return data.toByteArray();
		} finally {
			rs.closeRecordStore();
		}
	}
}
