/**
 * Runs on the UI thread once CoverDownloader has the image: stores it as the album's cover, closes
 * the wait dialog and repaints My Music so the album rows show it.
 */
final class CoverApplier implements Runnable {
    private final CoverDownloader downloader;
    private final byte[] artwork;

    CoverApplier(CoverDownloader downloader, byte[] artwork) {
        this.downloader = downloader;
        this.artwork = artwork;
    }

    public final void run() {
        Dialog dialog = CoverDownloader.getDialog(downloader);
        try {
            // A failure to decode or to save closes the wait dialog, then shows the error. Nothing
            // is repainted.
            Image cover = Image.createImage(artwork, 0, artwork.length);
            CoverDownloader.getOwner(downloader).saveCover(CoverDownloader.getCoverName(downloader), cover, artwork);
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dispose();
            Dialog.show("Error", "Downloading a cover failed", "OK", "");
            return;
        }
        dialog.dispose();
        // My Music may not exist yet, and then there is nothing to repaint.
        MusicScreen library = MajiPlayerMidlet.getLibraryScreen();
        if (library != null) {
            library.repaint();
        }
    }
}
