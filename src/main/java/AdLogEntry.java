import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AdLogEntry {
    
    private int id;
    private boolean visible;
    private String name;
    private long timestamp;
    private String source;
    /**
     * Stored as a signed byte, range -128 to 127.
     */
    private byte level;
    private boolean locked;
    
    public AdLogEntry(int id, boolean visible, String name, long timestamp,
        String source, boolean locked, byte level) {
        
        this.id = id;
        this.visible = visible;
        this.name = name;
        this.timestamp = timestamp;
        this.source = source;
        this.locked = locked;
        this.level = level;
    }
    
    public final void setId(int id) {
        this.id = id;
    }
    
    public final int getId() {
        return id;
    }
    
    public final byte getLevel() {
        return level;
    }
    
    public final boolean isVisible() {
        return visible;
    }
    
    public final String getName() {
        return name;
    }
    
    public final long getTimestamp() {
        return timestamp;
    }
    
    public final String getSource() {
        return source;
    }
    
    public final boolean isLocked() {
        return locked;
    }
    
    /**
     * Layout: byte 1, id, visible, name, timestamp, source, locked, level; read must consume the
     * same order.
     */
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeByte(1);
        stream.writeInt(id);
        stream.writeBoolean(visible);
        
        AdRecord.writeString(stream, name);
        
        stream.writeLong(timestamp);
        
        AdRecord.writeString(stream, source);
        
        stream.writeBoolean(locked);
        stream.writeByte(level);
    }
    
    /**
     * A stream that ends early throws IOException, so a partial entry is never built.
     */
    public static AdLogEntry read(DataInputStream in) throws IOException {
        
        // The leading byte is read and discarded; any value is accepted.
        in.readByte();
        int id = in.readInt();
        boolean visible = in.readBoolean();
        String name = AdRecord.readString(in);
        long timestamp = in.readLong();
        String source = AdRecord.readString(in);
        boolean locked = in.readBoolean();
        byte level = in.readByte();
        AdLogEntry entry = new AdLogEntry(id, visible, name, timestamp, source, locked, level);            
        
        return entry;
    }
}
