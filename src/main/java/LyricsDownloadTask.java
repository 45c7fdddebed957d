/*
 * Pulls a track's lyrics over HTTP and stores them beside the track. run builds the query from the
 * URL-encoded artist and title, fetch reads the whole body into memory, save overwrites or creates
 * the file at the track's lyrics path, and then the loader gets the text and its form is
 * revalidated. Any failure goes to the loader's error handler, whether it comes from the network,
 * from the file or from a blank body. In every case the path is removed from the pending-downloads
 * list.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Fetches a track's lyrics from the lyrics service by artist and title, saves them as the .lrc
 * beside the track and shows them in the loader. A 404 or an empty answer means no lyrics; other
 * HTTP answers are a server error.
 */
final class LyricsDownloadTask implements Runnable {
    static final String SERVICE = "http://player.example/server/Lyrics";

    private final LyricsLoader loader;
    private final Track track;

    LyricsDownloadTask(LyricsLoader loader, Track track) {
        this.loader = loader;
        this.track = track;
    }

    public final void run() {
        String path = track.getLyricsPath();
        try {
            byte[] data = fetch(SERVICE + "?artist=" + AdManager.urlEncode(track.getArtist())
                    + "&title=" + AdManager.urlEncode(track.getTitle()));
            // Decoding as UTF-8 serves only the blank-text test and the loader; the raw bytes are
            // what gets saved.
            String text = new String(data, "UTF-8");
            if (text.trim().length() == 0) {
                throw new RuntimeException("Lyrics not found on server");
            }
            // The file is written before checkLyrics and before the loader shows the text, so a
            // failed write skips both and lands in the catch.
            save(path, data);
            track.checkLyrics();
            LyricsLoader.setLyricsText(loader, text);
            Screen frame = loader.getParentForm();
            if (frame != null) {
                frame.revalidate();
            }
        } catch (Throwable t) {
            LyricsLoader.handleDownloadError(loader, t, track);
        } finally {
            // This runs on success and on failure alike.
            LyricsLoader.getPendingDownloads().removeElement(path);
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpConnection http = (HttpConnection) Connector.open(url);
        InputStream in = null;
        try {
            // A 404 and any other non-200 code both throw, as two different exception types, and
            // run's catch handles both.
            int code = http.getResponseCode();
            if (code == HttpConnection.HTTP_NOT_FOUND) {
                throw new RuntimeException("Lyrics not found on server");
            }
            if (code != HttpConnection.HTTP_OK) {
                throw new IllegalArgumentException("Lyrics server answered " + code);
            }
            in = http.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[0x1000];
            // Reads in 4096-byte chunks until read returns -1, so the length comes from the stream
            // itself, not from a header.
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            // Closed in finally, so the connection is released even when the status check throws.
            http.close();
        }
    }

    private static void save(String path, byte[] data) throws IOException {
        FileConnection file = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        try {
            if (file.exists()) {
                // An existing file is cut to zero length first, so a shorter new text leaves no
                // tail of the old one.
                file.truncate(0);
            } else {
                file.create();
            }
            OutputStream out = file.openOutputStream();
            out.write(data);
            out.close();
        } finally {
            file.close();
        }
    }
}
