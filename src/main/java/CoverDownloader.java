/*
 * Finds and downloads cover art for an artist and album on a background thread. run sends the
 * words to an image search service, takes the first thumbnail URL out of the raw JSON text and
 * repairs its escaping. It then downloads that image and queues a CoverApplier holding the bytes
 * with AppManager.callSerially. Success or failure is recorded with AdManager.setConnected. On
 * failure it closes whatever is open, disposes the dialog it was given and shows an error dialog.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class CoverDownloader implements Runnable {
    public final void run() {
        HttpConnection connection = null;
        InputStream input = null;
        ByteArrayOutputStream buffer = null;

        try {
            String searchUrl = "http://ajax.googleapis.com/ajax/services/search/images?v=1.0&q=" + AdManager.urlEncode(this.artist + " " + this.album);
            (connection = (HttpConnection)Connector.open(searchUrl, Connector.READ)).setRequestProperty("Referer", "http://www.examplesoft.example/");
            input = connection.openInputStream();
            byte[] chunk = new byte[2048];
            buffer = new ByteArrayOutputStream();

            // read returns -1 at end of stream, so the loop copies each chunk of at most 2048
            // bytes until the body is used up.
            for (int read = input.read(chunk); read >= 0; read = input.read(chunk)) {
                buffer.write(chunk, 0, read);
            }

            buffer.close();
            connection.close();
            input.close();
            connection = null;
            input = null;
            String response = new String(buffer.toByteArray());
            buffer = null;
            // The response is searched as text, not parsed, and only the first "tbUrl" value is
            // used; adding 9 skips the marker "tbUrl":" itself, so start lands on the URL's first
            // character.
            int start = response.indexOf("\"tbUrl\":\"");
            start += 9;
            String thumbUrl = response.substring(start, response.indexOf("\"", start));
            int escape = thumbUrl.indexOf("\\u003d");
            String imageUrl = thumbUrl.substring(0, escape) + "=" + thumbUrl.substring(escape + 6);

            // percent-encode every colon after the scheme
            for (int colon = imageUrl.indexOf(':', 10); colon >= 0; colon = imageUrl.indexOf(':', colon)) {
                imageUrl = imageUrl.substring(0, colon) + "%3A" + imageUrl.substring(colon + 1);
            }

            System.out.println("Opening URL: " + imageUrl);
            input = (connection = (HttpConnection)Connector.open(imageUrl)).openInputStream();
            buffer = new ByteArrayOutputStream();

            for (int read = input.read(chunk); read >= 0; read = input.read(chunk)) {
                buffer.write(chunk, 0, read);
            }

            connection.close();
            input.close();
            buffer.close();
            connection = null;
            input = null;
            byte[] artwork = buffer.toByteArray();
            buffer = null;
            AppManager.getInstance().callSerially(new CoverApplier(this, artwork));
            AdManager.setConnected(this.owner, true);
            // Only the success path notifies threads that wait on this object.
            synchronized (this) {
                notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdManager.closeQuietly(input);
            AdManager.closeQuietly(connection);
            AdManager.closeQuietly(buffer);
            AdManager.setConnected(this.owner, false);
            this.dialog.dispose();
            if (e instanceof SecurityException) {
                Dialog.show("Permission", "Application is not allowed to access the network.\nPlease exit MajiPlayer and enable network connectivity permissions.", "OK", "");
                return;
            }

            Dialog.show("Error", "Downloading a cover failed", "OK", "");
        }

    }

    CoverDownloader(AdManager owner, String artist, String album, Dialog dialog, String coverName) {
        this.owner = owner;
        this.artist = artist;
        this.album = album;
        this.dialog = dialog;
        this.coverName = coverName;
    }

    static Dialog getDialog(CoverDownloader downloader) {
        return downloader.dialog;
    }

    static String getCoverName(CoverDownloader downloader) {
        return downloader.coverName;
    }

    static AdManager getOwner(CoverDownloader downloader) {
        return downloader.owner;
    }

    private final String artist;
    private final String album;
    private final Dialog dialog;
    private final String coverName;
    private final AdManager owner;
}
