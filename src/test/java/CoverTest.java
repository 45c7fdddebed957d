/*
 * Tests album covers in the emulator: a cover downloaded from the My Music album list is stored,
 * shown in its row and read back by a freshly built AdManager, a failed download keeps the
 * placeholder, and the 3D album view snaps, relabels and opens albums. Other tests save a small
 * and a large cover and check what a restarted manager returns, and run CoverDownloader against a
 * local HTTP server used as proxy. The static helpers build the restarted manager, find album rows
 * and read a row's cover.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.junit.Test;

public class CoverTest {
    /** An AdManager made the way the MIDlet makes it at start: it reads "coverIndex" again. */
    static AdManager restarted() throws Exception {
        Constructor<AdManager> c = AdManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    static Image placeholder() {
        return MajiPlayerMidlet.getIcon("music-note.png");
    }

    /** The cover a list row shows (the first label with an icon). */
    static Image rowCover(ListView list, int i) {
        Component row = list.getRenderer().configureCell(list, list.getModel().getItemAt(i), i, false);
        return icon(row);
    }

    /**
     * Searches depth-first in child order and returns the first label icon found, or null when no
     * label at or below c has one.
     */
    static Image icon(Component c) {
        if (c instanceof Label && ((Label) c).getIcon() != null) {
            return ((Label) c).getIcon();
        }
        for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
            Image r = icon(((Container) c).getComponentAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    static int albumIndex(ListView albums, String name) {
        GroupListModel m = (GroupListModel) albums.getModel();
        for (int i = 0; i < m.size(); i++) {
            if (m.getName(i).equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Cover Download on the album: the dialog is prefilled with its artist and album, then Search from
     * its soft menu, whose closing transition is still running when a quick failure comes.
     */
    static void coverDownload(MusicScreen lib, ListView albums, String album, String artist) throws Exception {
        int i = albumIndex(albums, album);
        Emulator.ui(() -> albums.setSelectedIndex(i));
        Emulator.choose(lib, "Cover Download");
        Emulator.await("the Download Cover dialog", () -> "Download Cover".equals(Emulator.current().getTitle()));
        Dialog d = (Dialog) Emulator.current();
        // The dialog's content, flattened by LibraryTest.text into bracketed texts, must hold both
        // fields already filled in.
        assertEquals("[Artist][" + artist + "][Album][" + album + "]", LibraryTest.text(d.getContentPane()));
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.key(Emulator.FIRE);
    }

    @Test
    public void coverDownloadStoresAndShowsTheCoverAndThe3DViewFollowsTheSelection() throws Exception {
        MusicScreen lib = LibraryTest.findMedia();
        LibraryTest.select(MusicScreen.getCategoryList(lib), "Albums");
        Emulator.key(Emulator.FIRE);
        Emulator.await("the albums", () -> MusicScreen.getMediaList(lib) != null && MusicScreen.getMediaList(lib).isVisible());
        ListView albums = MusicScreen.getMediaList(lib);
        int sample = albumIndex(albums, "Sample Album");
        // Covers are compared by pixels (getRGB), not by object, so a different Image with the
        // same pixels still counts as the placeholder.
        assertArrayEquals(placeholder().getRGB(), rowCover(albums, sample).getRGB());

        // the stand-in's covers folder has "Sample Album.png": stored, and the row shows it
        coverDownload(lib, albums, "Sample Album", "Artist B");
        Emulator.await("the cover", () -> !Arrays.equals(placeholder().getRGB(), rowCover(albums, sample).getRGB()));
        Emulator.await("My Music again", () -> Emulator.current() == lib);
        // Kept so the restart below can check that the stored cover comes back with the same
        // pixels.
        int[] shown = rowCover(albums, sample).getRGB();

        // no image for "Album X": the failure message, and the placeholder stays
        coverDownload(lib, albums, "Album X", "Artist A");
        Emulator.await("the failure", () -> "Error".equals(Emulator.current().getTitle()));
        assertEquals("[Downloading a cover failed]", LibraryTest.text(Emulator.current().getContentPane()));
        Emulator.key(Emulator.FIRE);
        Emulator.await("My Music shown again", () -> AppManager.getInstance().getDisplay().getCurrent() == lib);
        // The pause gives a stray fire from closing the dialog time to act; the album list still
        // having a parent shows it was not swapped for the tracks.
        Thread.sleep(500);
        assertTrue("the select key that closed the dialog must not open the album", albums.getParent() != null);
        assertArrayEquals(placeholder().getRGB(), rowCover(albums, albumIndex(albums, "Album X")).getRGB());

        // after a restart the stored cover is read back
        AdManager again = restarted();
        assertArrayEquals(shown, again.getCoverImage("Sample Album").getRGB());
        assertFalse(again.hasCover("Album X"));

        // 3D Album View: the covers, with the labels following the selection; fire opens the album
        SettingsForm.setCoverFlow(true);
        Emulator.choose(lib, "Back");
        Emulator.await("the categories", () -> MusicScreen.getMusicPanel(lib).contains(MusicScreen.getCategoryList(lib)));
        LibraryTest.select(MusicScreen.getCategoryList(lib), "Albums");
        Emulator.key(Emulator.FIRE);
        Emulator.await("the 3D view", () -> MusicScreen.getMediaList(lib) instanceof AlbumCoverView);
        AlbumCoverView view = (AlbumCoverView) MusicScreen.getMediaList(lib);
        // a drag back that ends between two albums snaps onto the one behind it
        java.lang.reflect.Field target = CoverFlowView.class.getDeclaredField("targetPosition");
        java.lang.reflect.Field at = CoverFlowView.class.getDeclaredField("currentPosition");
        target.setAccessible(true);
        at.setAccessible(true);
        Emulator.key(Emulator.UP);
        // The test expects one UP to bring currentPosition to 300, a 10-pixel drag back to bring
        // it to 280, and the release to snap both positions to 0, the album behind.
        Emulator.await("one album on", () -> at.getLong(view) == 300);
        Emulator.ui(() -> {
            view.pointerPressed(100, 100);
            view.pointerDragged(90, 100);
        });
        Emulator.await("the drag", () -> at.getLong(view) == 280);
        Emulator.ui(() -> view.pointerReleased(90, 100));
        Emulator.await("the snap", () -> at.getLong(view) == target.getLong(view));
        assertEquals(0, target.getLong(view));
        Container panel = MusicScreen.getMusicPanel(lib);
        String before = LibraryTest.text(panel);
        // Either album may be the selected one after the snap; the panel shows the artist, then
        // the album.
        assertTrue(before, before.equals("[Artist A][Album X]") || before.equals("[Artist B][Sample Album]"));
        int selected = view.getSelectedIndex();
        // At index 0 DOWN is pressed, otherwise UP, so the selection is expected to change either
        // way.
        Emulator.key(selected == 0 ? Emulator.DOWN : Emulator.UP);
        Emulator.await("another album", () -> view.getSelectedIndex() != selected);
        Emulator.await("the labels to follow", () -> !LibraryTest.text(panel).equals(before));
        String name = ((GroupListModel) view.getModel()).getName(view.getSelectedIndex());
        assertTrue(LibraryTest.text(panel), LibraryTest.text(panel).endsWith("[" + name + "]"));
        Emulator.key(Emulator.FIRE);
        Emulator.await("the album's tracks", () -> MusicScreen.getTrackList(lib) != null && MusicScreen.getTrackList(lib).isVisible());
        // Fire must open the album now selected: its first track's album equals that name.
        assertEquals(name, ((Track) MusicScreen.getTrackList(lib).getModel().getItemAt(0)).getAlbum());
    }

    @Test
    public void coversRoundTripThroughTheStores() throws Exception {
        Emulator.start();
        AdManager covers = AdManager.getInstance();
        byte[] small = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server-data/covers/Sample Album.png"));
        java.awt.image.BufferedImage noise = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random r = new java.util.Random(1);
        // Random noise from a fixed seed gives the same 96 by 96 image on each run and compresses
        // poorly, so its PNG is large.
        for (int i = 0; i < 96 * 96; i++) {
            noise.setRGB(i % 96, i / 96, r.nextInt());
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(noise, "png", png);
        byte[] big = png.toByteArray();
        // Guards the test's premise: the generated PNG is above 8096 bytes and the file cover is
        // at or below it.
        assertTrue(big.length > 8096 && small.length <= 8096);
        Image bigImage = Image.createImage(big, 0, big.length);
        covers.saveCover("Small", null, small);
        // Saved with spaces around the name and read back below as "Big"; only this cover also
        // passes an Image.
        covers.saveCover(" Big ", bigImage, big);

        AdManager again = restarted();
        assertArrayEquals(Image.createImage(small, 0, small.length).getRGB(), again.getCover("Small").getRGB());
        // The large cover is expected back scaled to the placeholder's size, so its pixels are
        // compared against bigImage scaled the same way.
        int[] want = bigImage.scaled(placeholder().getWidth(), placeholder().getHeight()).getRGB();
        int[] got = again.getCover("Big").getRGB();
        assertEquals(want.length, got.length);
        for (int i = 0; i < want.length; i++) {
            for (int shift = 0; shift < 24; shift += 8) {
                // Each of the three 8-bit channels may differ by up to 9 from the expected value.
                assertEquals(want[i] >> shift & 0xFF, got[i] >> shift & 0xFF, 9);
            }
        }
        assertTrue(again.hasCover("Small"));
        assertFalse(again.hasCover("Nothing"));
        assertTrue(again.getCover("Nothing") == placeholder());
    }

    @Test
    public void searchResponseGivesTheThumbnailAddress() throws Exception {
        Emulator.start();
        byte[] image = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server-data/covers/Sample Album.png"));
        java.util.Vector asked = new java.util.Vector();
        // Port 0 lets the system pick a free port; the server then serves as the HTTP proxy
        // through http.proxyPort.
        com.sun.net.httpserver.HttpServer search = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        search.createContext("/", x -> {
            asked.addElement(x.getRequestURI().toString());
            byte[] body = "t0.img.example".equals(x.getRequestURI().getHost()) ? image
                    : "{\"responseData\": {\"results\":[{\"tbUrl\":\"http://t0.img.example/images?q\\u003dtbn:AB12\",\"url\":\"x\"}]}}".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        search.start();
        String proxy = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(search.getAddress().getPort()));
        try {
            new CoverDownloader(AdManager.getInstance(), "The Artist", "An Album", new Dialog(), "Parsed").run();
        } finally {
            // The old proxy port is put back and the server stopped even if the download throws.
            System.setProperty("http.proxyPort", proxy);
            search.stop(0);
        }
        assertEquals("http://ajax.googleapis.com/ajax/services/search/images?v=1.0&q=The%20Artist%20An%20Album", asked.elementAt(0));
        // The thumbnail address comes from tbUrl with the JSON escape turned into '=' and ':' sent
        // as %3A.
        assertEquals("http://t0.img.example/images?q=tbn%3AAB12", asked.elementAt(1));
        Emulator.await("the cover stored", () -> AdManager.getInstance().hasCover("Parsed"));
    }
}
