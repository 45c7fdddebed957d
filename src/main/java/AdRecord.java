import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One ad as the ad service sends it and the ad caches keep it. Type 3 is an HTML ad (the data is
 * the page), other types are images (the data is the encoded image).
 * Layout: byte 1, type, adId, eventId, url (each writeString), width, height (int),
 * startTime, expiryTime (long), data length (int), data.
 */
final class AdRecord {
    private byte type;
    private String adId;
    private String eventId;
    private String url;
    private int width;
    private int height;
    private long startTime;
    private long expiryTime;
    private byte[] data = new byte[0];

    public final byte getType() {
        return type;
    }

    public final void setType(byte type) {
        this.type = type;
    }

    public final String getAdId() {
        return adId;
    }

    public final String getEventId() {
        return eventId;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getExpiryTime() {
        return expiryTime;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Fields are read in exactly the order write puts them, so a change to either method must be
     * made to both.
     */
    public final void read(DataInputStream in) throws IOException {
        // Skips the leading format byte; write always puts 1 there and this reader accepts any
        // value.
        in.readByte();
        type = in.readByte();
        adId = readString(in);
        eventId = readString(in);
        url = readString(in);
        width = in.readInt();
        height = in.readInt();
        startTime = in.readLong();
        expiryTime = in.readLong();
        // Allocates exactly the stored length. A negative length throws
        // NegativeArraySizeException, and readFully throws EOFException if the stream ends early.
        data = new byte[in.readInt()];
        in.readFully(data);
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeByte(1);
        out.writeByte(type);
        writeString(out, adId);
        writeString(out, eventId);
        writeString(out, url);
        out.writeInt(width);
        out.writeInt(height);
        out.writeLong(startTime);
        out.writeLong(expiryTime);
        // The length comes before the bytes so read can allocate the array first; an empty ad
        // writes 0 and no data.
        out.writeInt(data.length);
        out.write(data);
    }

    public final byte[] toByteArray() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        write(dos);
        // Closing flushes the DataOutputStream, so every byte is in the buffer before it is copied
        // out.
        dos.close();
        return baos.toByteArray();
    }

    /** A null string is kept as a false flag; otherwise true and the UTF text (FatStore's layout). */
    static void writeString(DataOutputStream out, String s) throws IOException {
        FatStore.writeOptionalString(s, out);
    }

    static String readString(DataInputStream in) throws IOException {
        return FatStore.readOptionalString(in);
    }
}
