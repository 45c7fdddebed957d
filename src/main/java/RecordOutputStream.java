/*
 * Keeps the bytes in memory until close, then rewrites the store named from the id so
 * RecordInputStream can join its records back together in id order.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Collects a list's bytes and, on close, replaces the record store of its id with them, cut into chunks.
 */
final class RecordOutputStream extends ByteArrayOutputStream {
	private static final int CHUNK = 4096;
	private final short listId;
	private boolean closed;

	RecordOutputStream(short listId) {
		this.listId = listId;
	}

	static String storeName(short listId) {
		return "FAT" + listId;
	}

	public void close() throws IOException {
		// A second close returns without rewriting the store.
		if (closed) {
			return;
		}
		closed = true;
		String name = storeName(listId);
		try {
			try {
				// Deleting first means no chunks from a longer earlier write are left behind.
				RecordStore.deleteRecordStore(name);
			} catch (RecordStoreNotFoundException e) {
			}
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				// The off == 0 test stores one empty record when nothing was written; 9000 bytes
				// become records of 4096, 4096 and 808.
				for (int off = 0; off < count || off == 0; off += CHUNK) {
					rs.addRecord(buf, off, Math.min(CHUNK, count - off));
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		}
	}
}
