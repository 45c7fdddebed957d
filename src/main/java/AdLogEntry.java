/*
 * Holds one ad event record (id, banner flag, ad id, timestamp, event id, view flag, ad type) and
 * turns it into a fixed binary layout and back through the Data streams. Both string fields go
 * through AdRecord's string helpers. write and read must keep the same field order, because read
 * builds the entry from values in the order it finds them. Only the id can change after
 * construction.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AdLogEntry {
    
    private int id;
    private boolean banner;
    private String adId;
    private long timestamp;
    private String eventId;
    private byte adType;
    private boolean view;
    
    public AdLogEntry(int id, boolean banner, String adId, long timestamp,
        String eventId, boolean view, byte adType) {
        
        this.id = id;
        this.banner = banner;
        this.adId = adId;
        this.timestamp = timestamp;
        this.eventId = eventId;
        this.view = view;
        this.adType = adType;
    }
    
    public final void setId(int id) {
        this.id = id;
    }
    
    public final int getId() {
        return id;
    }
    
    public final byte getAdType() {
        return adType;
    }
    
    public final boolean isBanner() {
        return banner;
    }
    
    public final String getAdId() {
        return adId;
    }
    
    public final long getTimestamp() {
        return timestamp;
    }
    
    public final String getEventId() {
        return eventId;
    }
    
    public final boolean isView() {
        return view;
    }
    
    /**
     * Layout: byte 1, id, banner, adId, timestamp, eventId, view, adType; read must consume the
     * same order.
     */
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeByte(1);
        stream.writeInt(id);
        stream.writeBoolean(banner);
        
        AdRecord.writeString(stream, adId);
        
        stream.writeLong(timestamp);
        
        AdRecord.writeString(stream, eventId);
        
        stream.writeBoolean(view);
        stream.writeByte(adType);
    }
    
    public static AdLogEntry read(DataInputStream in) throws IOException {
        
        // The leading byte that write sets to 1 is read and thrown away without a check, so read
        // accepts any value there.
        in.readByte();
        int id = in.readInt();
        boolean banner = in.readBoolean();
        String adId = AdRecord.readString(in);
        long timestamp = in.readLong();
        String eventId = AdRecord.readString(in);
        boolean view = in.readBoolean();
        byte adType = in.readByte();
        // The constructor takes view before adType, the same order in which write stores them, so
        // the local values line up.
        AdLogEntry entry = new AdLogEntry(id, banner, adId, timestamp, eventId, view, adType);            
        
        return entry;
    }
}
