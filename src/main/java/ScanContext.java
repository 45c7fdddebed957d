import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * One import into the library: walks the given folders (file URLs ending in '/'), reads the ID3
 * tags of each media file it finds and saves the tracks the library does not have yet.
 */
final class ScanContext implements Runnable {
    /** Larger embedded covers are skipped. */
    private static final int MAX_COVER_SIZE = 65536;
    private final MusicScreen library;
    private final Vector folders;
    private final Id3TagReader reader;

    ScanContext(MusicScreen library, Vector folders) {
        this.library = library;
        this.folders = folders;
        this.reader = new Id3TagReader(this);
    }

    public final void run() {
        // Folders are scanned in list order; each URL must end in '/' because entry names are
        // appended to it.
        for (int i = 0; i < folders.size(); i++) {
            scan((String) folders.elementAt(i));
        }
    }

    /**
     * Depth first. If opening or listing fails, the names read up to then are still scanned.
     */
    private void scan(String url) {
        Vector names = new Vector();
        try {
            FileConnection dir = (FileConnection) Connector.open(url, Connector.READ);
            Enumeration e = dir.list();
            while (e.hasMoreElements()) {
                names.addElement(e.nextElement());
            }
            dir.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            // Folder entries end in '/', so url + name is again a folder URL.
            if (name.endsWith("/")) {
                scan(url + name);
            } else if (isMedia(name)) {
                addFile(url + name);
            }
        }
    }

    /** Whether the extension is one the device plays (MajiPlayerMidlet.getMimeTypes). */
    static boolean isMedia(String name) {
        int dot = name.lastIndexOf('.');
        // The extension is lowercased before lookup: "Song.MP3" looks up "mp3". A name without a
        // dot is never media.
        return dot >= 0 && MajiPlayerMidlet.getMimeTypes().containsKey(name.substring(dot + 1).toLowerCase());
    }

    /** Adds the file to the library (the Video tab for videos) unless a track has its path. */
    final void addFile(String url) {
        Track track = new Track(null, null, null, url);
        // The duplicate check uses Track.equals against the list the track would join.
        ListModel list = track.isVideo() ? MusicScreen.getVideoList(library).getModel() : MusicScreen.getAllTracks(library);
        for (int i = 0; i < list.size(); i++) {
            if (track.equals(list.getItemAt(i))) {
                return;
            }
        }
        try {
            FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
            TagInfo tags = null;
            try {
                // Any failure while reading tags, including an Error, leaves tags null; the file
                // is still added.
                tags = reader.readTags(file, MAX_COVER_SIZE);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            file.close();
            if (tags != null) {
                // Blank tag fields become null.
                track = new Track(text(tags.getTitle()), text(tags.getArtist()), text(tags.getAlbum()), url);
                // a tag's cover is saved while the album still shows the placeholder
                if (tags.getCover() != null && !track.isAlbumCached()) {
                    AdManager.getInstance().saveCover(track.getAlbum(), null, tags.getCover());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A file whose tags could not be read is saved with null title, artist and album.
        track.save();
        track.close();
        list.addItem(track);
    }

    private static String text(String tag) {
        // Whitespace-only text gives null; "  Abba " gives "Abba".
        return tag == null || tag.trim().length() == 0 ? null : tag.trim();
    }
}
