import javax.microedition.rms.RecordStore;

/**
 * A record kept as the text of serialize() in one record store ("tracks", "playlists"); the store
 * opened by save, load or delete stays open until close().
 */
public abstract class StoredRecord {
    private final String storeName;
    private RecordStore store;
    /**
     * -1 means the record is not stored yet, so the next save adds it.
     */
    private int recordId = -1;

    protected StoredRecord(String storeName) {
        this.storeName = storeName;
    }

    public abstract String serialize();

    public abstract void parse(String data);

    public final int getRecordId() {
        return recordId;
    }

    public final void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    /** Opened again each time: the host shares one store object, so a close elsewhere closes this one too. */
    private RecordStore open() throws Exception {
        store = RecordStore.openRecordStore(storeName, true);
        return store;
    }

    /** Adds the record the first time, then overwrites it under the same id. */
    public final void save() {
        try {
            // Uses the platform's default encoding; load reads the bytes back with the same
            // default.
            byte[] data = serialize().getBytes();
            if (recordId < 0) {
                // addRecord returns the new id, which later saves overwrite.
                recordId = open().addRecord(data, 0, data.length);
            } else {
                open().setRecord(recordId, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads record id; when it is missing the record id stays -1. */
    public final void load(int id) {
        try {
            parse(new String(open().getRecord(id)));
            // The id is kept only after parse succeeded.
            recordId = id;
        } catch (Exception e) {
            // Any failure, including one in parse, leaves the id at -1, so the next save adds a
            // new record.
            recordId = -1;
        }
        // load closes the store itself; save and delete leave it open until close().
        close();
    }

    public final void delete() {
        try {
            if (recordId >= 0) {
                open().deleteRecord(recordId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset even when the delete failed, so a later save adds a new record.
        recordId = -1;
    }

    public final void close() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        // Cleared even if closing threw.
        store = null;
    }
}
