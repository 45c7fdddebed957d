/*
 * Holds one synchronized folder's settings and serializes them for a store: write and read handle
 * the fields in one fixed order, and the other members are static get/set pairs that take the
 * record as an argument. A record can only be read back by read if it was written by write with
 * the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A synchronized folder: the Cincopa login, refresh interval in minutes, transcoding choices, the
 * remote folder reference, the local folder URL, the last sync time and the file being downloaded.
 */
public final class dw implements Persistable {
	/**
	 * The login fields start as "" because DataOutputStream.writeUTF throws on null; write sends
	 * them as plain UTF, unlike the fields passed to writeOptionalString.
	 */
	private String userName = "";
	private String password = "";
	private int interval;
	private String videoCodec;
	private String imageCodec;
	private String dataCodec;
	private String remoteFolder;
	private String localFolder;
	private long lastSync;
	private String pendingFile;

	public dw() {
	}

	public void write(DataOutputStream os) throws IOException {
		os.writeUTF(userName);
		os.writeUTF(password);
		os.writeInt(interval);
		FatStore.writeOptionalString(videoCodec, os);
		FatStore.writeOptionalString(imageCodec, os);
		FatStore.writeOptionalString(dataCodec, os);
		FatStore.writeOptionalString(remoteFolder, os);
		FatStore.writeOptionalString(localFolder, os);
		os.writeLong(lastSync);
		FatStore.writeOptionalString(pendingFile, os);
	}

	/**
	 * Must mirror write exactly: each value is read back in the order it was written, so a field
	 * added to one needs the same place in the other, or every later value is misread.
	 */
	public void read(DataInputStream is) throws IOException {
		userName = is.readUTF();
		password = is.readUTF();
		interval = is.readInt();
		videoCodec = FatStore.readOptionalString(is);
		imageCodec = FatStore.readOptionalString(is);
		dataCodec = FatStore.readOptionalString(is);
		remoteFolder = FatStore.readOptionalString(is);
		localFolder = FatStore.readOptionalString(is);
		lastSync = is.readLong();
		pendingFile = FatStore.readOptionalString(is);
	}

	/**
	 * The accessors are static and take the record as their first argument, so callers reach the
	 * private fields through the class.
	 */
	static String getUserName(dw d) {
		return d.userName;
	}

	static void setUserName(dw d, String userName) {
		d.userName = userName;
	}

	static String getPassword(dw d) {
		return d.password;
	}

	static void setPassword(dw d, String password) {
		d.password = password;
	}

	static int getInterval(dw d) {
		return d.interval;
	}

	static void setInterval(dw d, int minutes) {
		d.interval = minutes;
	}

	static String getVideoCodec(dw d) {
		return d.videoCodec;
	}

	static void setVideoCodec(dw d, String codec) {
		d.videoCodec = codec;
	}

	static String getImageCodec(dw d) {
		return d.imageCodec;
	}

	static void setImageCodec(dw d, String codec) {
		d.imageCodec = codec;
	}

	static String getDataCodec(dw d) {
		return d.dataCodec;
	}

	static void setDataCodec(dw d, String codec) {
		d.dataCodec = codec;
	}

	static String getRemoteFolder(dw d) {
		return d.remoteFolder;
	}

	static void setRemoteFolder(dw d, String folder) {
		d.remoteFolder = folder;
	}

	static String getLocalFolder(dw d) {
		return d.localFolder;
	}

	static void setLocalFolder(dw d, String folder) {
		d.localFolder = folder;
	}

	/**
	 * Appends to the stored local folder reference in place, so "a" followed by "/b" gives "a/b".
	 */
	static void appendLocalFolder(dw d, String suffix) {
		d.localFolder += suffix;
	}

	static long getLastSync(dw d) {
		return d.lastSync;
	}

	static void setLastSync(dw d, long time) {
		d.lastSync = time;
	}

	static String getPendingFile(dw d) {
		return d.pendingFile;
	}

	static void setPendingFile(dw d, String file) {
		d.pendingFile = file;
	}
}
