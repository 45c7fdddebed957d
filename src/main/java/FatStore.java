/*
 * Persists named Vectors of Persistable objects in record streams, with the "FAT" record store
 * mapping each list name to a short list id. The singleton's constructor loads that mapping into
 * idsByName and moves nextId past the highest id found. openOutputStream assigns and records a
 * fresh id the first time a name is saved. saveList writes a count, then for each element an int
 * marker followed by the element's own data, and loadList reads the same layout back, building
 * each element from the given class. Failures are printed and swallowed, so callers get no
 * exception.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Stores named lists of records, indexed by the "FAT" record store.
 */
public final class FatStore {
    /**
     * Created eagerly when the class loads, so the FAT scan runs once before any save or load.
     */
    private static final FatStore instance = new FatStore();
    /**
     * Next list id to hand out; starts at 1 and is raised by the constructor and by
     * openOutputStream. For example, stored ids 1 and 4 leave it at 5.
     */
    private short nextId = 1;
    /**
     * Maps each list name to its Short list id, and is the lookup both openInputStream and
     * openOutputStream consult.
     */
    private Hashtable idsByName = new Hashtable();
    private FatStore() {
        RecordStore fat = null;
        RecordEnumeration re = null;
        try {
            fat = RecordStore.openRecordStore("FAT", true);
            // Each FAT record holds a UTF list name followed by a short list id.
            if(fat.getNumRecords() > 0) {
                re = fat.enumerateRecords(null, null, false);
                while(re.hasNextElement()) {
                    byte[] rec = re.nextRecord();
                    ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                    DataInputStream dis = new DataInputStream(bais);
                    String name = dis.readUTF();
                    short listId = dis.readShort();
                    dis.close();
                    bais.close();
                    
                    idsByName.put(name, new Short(listId));
                    // The ID counter moves to just above the stored ID when that ID is not below
                    // it, so nextId ends above every ID read.
                    if(listId >= nextId) {
                        nextId = (short) (listId + 1);
                    }
                }
                re.destroy();
                re = null;
            }
            fat.closeRecordStore();
        } catch(Exception e) {
            e.printStackTrace();
          closeQuietly(fat);
          closeQuietly(re);
        }
    }
    
    /**
     * Closes any of the listed resource kinds and discards every Throwable, so cleanup inside
     * catch blocks cannot throw; null and other types are left alone.
     */
    static void closeQuietly(Object o) {
        try {
            if(o != null) {
                if(o instanceof RecordStore) {
                    ((RecordStore) o).closeRecordStore();
                }
                if(o instanceof RecordEnumeration) {
                    ((RecordEnumeration) o).destroy();
                }
                if(o instanceof InputStream) {
                    ((InputStream) o).close();
                }
                if(o instanceof OutputStream) {
                    ((OutputStream) o).close();
                }
                if(o instanceof Connection) {
                    ((Connection) o).close();
                }
            }
        } catch(Throwable t) {
        }
    }
    
    public static FatStore getInstance() {
        return instance;
    }
    
    /**
     * Layout is an int count, then for each element an int 1 followed by the element's write
     * output. Each element must be Persistable, or the cast fails and the save ends in the catch.
     */
    public final void saveList(String name, Vector v) {
        OutputStream out = null;
        DataOutputStream os = null;
        try {
            out = openOutputStream(name);
            os = new DataOutputStream(out);
            int count = v.size();
            os.writeInt(count);
            for (int i = 0; i < count; i++) {
                Persistable t = (Persistable) v.elementAt(i);
                os.writeInt(1);
                t.write(os);
            }
            os.close();
            out.close();
        } catch(Exception e) {
            e.printStackTrace();
            closeQuietly(out);
            closeQuietly(os);
        }
    }
    
    /**
     * For a new name the FAT record is added before the stream is created, and nextId is
     * incremented only after its value is written, so the stored id matches the one in idsByName.
     * For example, nextId 3 stores (name, 3) and leaves nextId at 4.
     */
    private OutputStream openOutputStream(String name) {
        RecordStore fat = null;
        RecordOutputStream out = null;
        try {
            Short listId = (Short) idsByName.get(name);
            if(listId == null) {
                listId = new Short(nextId);
                idsByName.put(name, listId);
                fat = RecordStore.openRecordStore("FAT", true);
                // header record: list name and its list id
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream os = new DataOutputStream(baos);
                os.writeUTF(name);
                os.writeShort(nextId);
                os.close();
                baos.close();
                byte[] rec = baos.toByteArray();
                nextId++;
                fat.addRecord(rec, 0, rec.length);
                fat.closeRecordStore();
                fat = null;
            }
            out = new RecordOutputStream(listId);
            return out;
        } catch(Exception e) {
            e.printStackTrace();
            closeQuietly(fat);
            closeQuietly(out);
            closeQuietly(null);
        }
        return null;
    }
    
    /**
     * Returns null for a name never saved, which loadList turns into an empty list.
     */
    private InputStream openInputStream(String name) {
        Short listId = (Short) idsByName.get(name);
        if(listId == null) {
            return null;
        }
        try {
            return new RecordInputStream(listId);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes a boolean presence flag and, only when it is true, the UTF string; readOptionalString
     * reads the same pair and yields null when the flag is false.
     */
    public static void writeOptionalString(String s, DataOutputStream os) throws IOException {
        if(s == null) {
            os.writeBoolean(false);
        } else {
            os.writeBoolean(true);
            os.writeUTF(s);
        }
    }
    
    public static String readOptionalString(DataInputStream is) throws IOException {
        return is.readBoolean() ? is.readUTF() : null;
    }

    /**
     * cls needs a no-argument constructor that newInstance can call, and must implement
     * Persistable. If an error occurs, the elements read so far are returned.
     */
    public final Vector loadList(String name, Class cls) {
        Vector v = new Vector();
        InputStream in = null;
        DataInputStream is = null;
        try {
            in = openInputStream(name);
            if(in != null) {
                is = new DataInputStream(in);
                int count = is.readInt();
                while(--count >= 0) {
                    Persistable t = (Persistable) cls.newInstance();
                    // Consumes the per-element int that saveList writes, keeping the stream in
                    // step before the element reads its own data.
                    int version = is.readInt();
                    t.read(is);
                    v.addElement(t);
                }
                in.close();
                is.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
            closeQuietly(in);
            closeQuietly(is);
        }
        return v;
    }
}
