import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A bundle of named resources (the .res format, read with DataInputStream):
 *   int count, then count entries of: byte type, UTF name, and by type
 *   1 image: int length, the encoded image bytes (PNG);
 *   2 font:  int face, int style, int size (a system font);
 *   3 theme table: int n, then n of: UTF key, byte kind, UTF value, where kind 0 is the string
 *     itself, 1 the name of an image and 2 the name of a font of this bundle.
 * The theme tables are the bundle's keys (getKeys), in stream order.
 */
final class ResourceBundle {
    private final Hashtable images = new Hashtable();
    private final Hashtable fonts = new Hashtable();
    private final Hashtable tables = new Hashtable();
    private final Vector keys = new Vector();

    private ResourceBundle() {
    }

    static ResourceBundle load(String resource) throws IOException {
        InputStream in = ResourceBundle.class.getResourceAsStream(resource);
        // getResourceAsStream gives null for a missing resource.
        if (in == null) {
            throw new IOException("Resource not found: " + resource);
        }
        try {
            return load(in);
        } finally {
            in.close();
        }
    }

    static ResourceBundle load(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        ResourceBundle res = new ResourceBundle();
        Vector refs = new Vector();
        // A count of zero or less gives an empty bundle.
        for (int count = in.readInt(); count > 0; count--) {
            int type = in.readByte();
            String name = in.readUTF();
            if (type == 1) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                // Kept encoded; getImage decodes it on every call.
                res.images.put(name, data);
            } else if (type == 2) {
                // Stored in the order Font.create takes them: face, style, size.
                res.fonts.put(name, new int[] { in.readInt(), in.readInt(), in.readInt() });
            } else if (type == 3) {
                Hashtable table = new Hashtable();
                for (int n = in.readInt(); n > 0; n--) {
                    String key = in.readUTF();
                    int kind = in.readByte();
                    String value = in.readUTF();
                    // The name is stored first and swapped for the image or font after the whole
                    // stream is read, because the entry it names may come later in the stream.
                    table.put(key, value);
                    if (kind != 0) {
                        // Kind 1 is resolved as an image; any other non-zero kind is resolved as a
                        // font.
                        refs.addElement(new Object[] { table, key, new Integer(kind) });
                    }
                }
                res.tables.put(name, table);
                // A repeated table name replaces the table but is listed twice in getKeys.
                res.keys.addElement(name);
            } else {
                throw new IOException("Bad resource type " + type);
            }
        }
        // image and font references are resolved once every entry has been read
        for (int i = 0; i < refs.size(); i++) {
            Object[] ref = (Object[]) refs.elementAt(i);
            Hashtable table = (Hashtable) ref[0];
            String value = (String) table.get(ref[1]);
            Object resolved = ((Integer) ref[2]).intValue() == 1 ? res.getImage(value) : res.getFont(value);
            // A reference to a name the bundle lacks is removed from its table rather than left as
            // a string.
            if (resolved == null) {
                table.remove(ref[1]);
            } else {
                table.put(ref[1], resolved);
            }
        }
        return res;
    }

    /** The image of that name, decoded now; null when the bundle has none. */
    Image getImage(String name) {
        byte[] data = (byte[]) images.get(name);
        return data == null ? null : EncodedImage.create(data);
    }

    Font getFont(String name) {
        int[] f = (int[]) fonts.get(name);
        return f == null ? null : Font.create(f[0], f[1], f[2]);
    }

    String[] getKeys() {
        String[] out = new String[keys.size()];
        // A fresh array each call; changing it leaves the bundle as it is.
        keys.copyInto(out);
        return out;
    }

    Hashtable getTable(String name) {
        // null when the bundle has no table of that name.
        return (Hashtable) tables.get(name);
    }
}
