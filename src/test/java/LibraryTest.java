/*
 * Drives the music library through the running MIDlet and also checks its model classes directly.
 * The long test imports three tagged MP3s through the file browser and builds playlists through
 * the library's dialogs, including the rejected cases. It then plays a track from a playlist and
 * builds a fresh MusicScreen to confirm the stores were written. The other tests cover the track
 * and playlist record formats, album and artist grouping, the playlist cursor and the ID3 reader.
 * Helpers flatten component trees into bracketed strings so one assertEquals checks a whole
 * screen, and changes to widgets run on the UI thread through Emulator.ui.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class LibraryTest {
    /** The texts shown by a component tree (labels, text fields, message bodies). */
    static String text(Component c) throws Exception {
        // Builds the result depth first, putting each text in brackets, so a list of category rows
        // becomes "[All(3)][Albums(2)][Artists(2)]". A null or empty label adds nothing, so blank
        // labels don't show up in the expected strings.
        String texts = "";
        if (c instanceof Label) {
            String label = ((Label) c).getText();
            texts += label == null || label.length() == 0 ? "" : "[" + label + "]";
        } else if (c instanceof TextInput) {
            texts += "[" + ((TextInput) c).getText() + "]";
        } else if (c.getClass().getName().equals("Dialog$TextBody")) {
            Field field = c.getClass().getDeclaredField("text");
            field.setAccessible(true);
            texts += "[" + field.get(c) + "]";
        }
        // A container's own text, if any, comes before its children's text, which keeps the order
        // the same as the tree.
        if (c instanceof Container) {
            for (int i = 0; i < ((Container) c).getComponentCount(); i++) {
                texts += text(((Container) c).getComponentAt(i));
            }
        }
        return texts;
    }

    /**
     * Asks the list's own renderer for each item's cell with selected set to false, so the text
     * doesn't depend on which row is selected.
     */
    static String rows(ListView list) throws Exception {
        String texts = "";
        for (int i = 0; i < list.getModel().size(); i++) {
            texts += text(list.getRenderer().configureCell(list, list.getModel().getItemAt(i), i, false));
        }
        return texts;
    }

    /**
     * Sets the selection and focus on the UI thread and waits for it. The loop doesn't stop at the
     * first match, so the last equal item is the one left selected. The assertion fails if the
     * item isn't in the model.
     */
    static void select(ListView list, Object item) throws Exception {
        Emulator.ui(() -> {
            for (int i = 0; i < list.getModel().size(); i++) {
                if (list.getModel().getItemAt(i).equals(item)) {
                    list.setSelectedIndex(i);
                }
            }
            list.requestFocus();
        });
        assertEquals(item, list.getSelectedItem());
    }

    /** Types a name into the Create PlayList dialog and chooses Ok. */
    static void newPlaylist(MusicScreen lib, String name) throws Exception {
        // The dialog comes from the library's menu command, so the test waits until it becomes the
        // current screen before it touches it.
        Emulator.choose(lib, "New playList");
        Emulator.await("the create dialog", () -> Emulator.current() instanceof Dialog);
        Dialog d = (Dialog) Emulator.current();
        assertEquals("Create PlayList", d.getTitle());
        // The name goes into the first TextInput in the dialog, on the UI thread.
        Emulator.ui(() -> Emulator.find(d.getContentPane(), TextInput.class).setText(name));
        Emulator.choose(d, "Ok");
        // Waits only for the dialog to leave. The next screen is either the library or an Error
        // message, which expectError then handles.
        Emulator.await("the dialog to close", () -> Emulator.current() != d);
    }

    /** Waits for the Error message, checks its text and closes it. */
    static void expectError(String message) throws Exception {
        // The condition reads the current screen twice. Both reads happen inside one poll, so a
        // screen change between them only delays the match to the next poll.
        Emulator.await("an error", () -> Emulator.current() instanceof Dialog && "Error".equals(Emulator.current().getTitle()));
        Dialog d = (Dialog) Emulator.current();
        // The body must hold exactly one text, the message itself, with nothing else in brackets.
        assertEquals("[" + message + "]", text(d.getContentPane()));
        // Closes the message by disposing it on the UI thread, not through a key, and then waits
        // for the library to be current again.
        Emulator.ui(() -> d.dispose());
        Emulator.await("the message to close", () -> Emulator.current() instanceof MusicScreen);
    }

    /** Pixels of row text (the Wood rows' light or selected black text) the screen paints inside the list. */
    static int rowTextPixels(Screen s, ListView list) throws Exception {
        // The blank image is filled with a background colour that is neither of the counted
        // colours, so only pixels the screen paints in those colours are counted.
        Image img = Image.createBlank(s.getWidth(), s.getHeight(), 0x123456);
        Emulator.ui(() -> s.paintComponent(img.getGraphics(), true));
        int[] pixels = img.getRGB();
        int count = 0;
        // Scans only the list's absolute bounds. The index y * width + x assumes the image is
        // exactly as wide as the screen.
        for (int y = list.getAbsoluteY(); y < list.getAbsoluteY() + list.getHeight(); y++) {
            for (int x = list.getAbsoluteX(); x < list.getAbsoluteX() + list.getWidth(); x++) {
                int rgb = pixels[y * s.getWidth() + x] & 0xffffff;
                // The alpha byte is masked off, and only exact colour matches count, so blended
                // edge pixels are not included. The test only needs more than 10 of them.
                count += rgb == 0xfff0d8 || rgb == 0 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * All tests share one MIDlet in the JVM, so an earlier test may have left My Music open. The
     * menu command is only chosen when some other screen is current.
     */
    static MusicScreen openMyMusic() throws Exception {
        Emulator.start();
        if (!(Emulator.current() instanceof MusicScreen)) {
            Emulator.choose(Emulator.current(), "My Music");
            Emulator.await("My Music", () -> Emulator.current() instanceof MusicScreen);
        }
        return (MusicScreen) Emulator.current();
    }

    /** My Music, Find Media..., the roots, file:///c/, music/ (three tagged MP3s), Back: imported. */
    static MusicScreen findMedia() throws Exception {
        // Copies the tagged MP3 resources into the emulator's file root under music/, where the
        // browser will find them.
        for (String n : new String[] {"a1.mp3", "a2.mp3", "b1.mp3"}) {
            Emulator.write("music/" + n, PlaybackTest.resource("/music/" + n));
        }
        // 4 rows means the three files plus the ".." entry.
        return findMedia("music/", 4);
    }

    /** My Music, Find Media..., the roots, file:///c/, the folder (rows with its ".."), Back: imported. */
    static MusicScreen findMedia(String folder, int rows) throws Exception {
        MusicScreen lib = openMyMusic();
        Emulator.choose(lib, "Find Media...");
        Emulator.await("the file browser", () -> Emulator.current() instanceof FileBrowser);
        FileBrowser browser = (FileBrowser) Emulator.current();
        ListView files = Emulator.find(browser.getContentPane(), ListView.class);
        // Each FIRE opens the selected entry: first the root, then the folder inside it.
        select(files, "file:///c/");
        Emulator.key(Emulator.FIRE);
        select(files, folder);
        Emulator.key(Emulator.FIRE);
        // The row count shows that the folder listing has loaded before Back is pressed. Pressing
        // Back earlier would import a different set of files.
        Emulator.await("the folder", () -> files.getModel().size() == rows);
        Emulator.key(Emulator.RIGHT_SOFT);
        // Waits for the same MusicScreen instance, which shows the library was returned to and not
        // rebuilt.
        Emulator.await("My Music again", () -> Emulator.current() == lib);
        return lib;
    }

    @Test
    public void findMediaThenPlaylistRoadPlaysFromSecondTrackAndIsReadBack() throws Exception {
        MusicScreen lib = findMedia();
        PlayerScreen player = MajiPlayerMidlet.getMainFormInstance();
        // Three tracks make up two albums and two artists, going by their tags.
        assertEquals("[All(3)][Albums(2)][Artists(2)]", rows(MusicScreen.getCategoryList(lib)));
        assertTrue("category rows painted", rowTextPixels(lib, MusicScreen.getCategoryList(lib)) > 10);

        // Playlists tab: New playList "Road", kept selected
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        ListView playlists = MusicScreen.getPlaylistList(lib);
        Emulator.await("the Playlists tab", () -> playlists.isVisible());
        newPlaylist(lib, "Road");
        // Two rows means the Default playlist plus the new Road.
        Emulator.await("Road listed", () -> playlists.getModel().size() == 2);
        newPlaylist(lib, "");
        expectError("a PlayList must contain at least 1 character");
        newPlaylist(lib, "Road");
        expectError("a PlayList with this name is already exists");
        assertEquals("[Default (0)][Road (0)]", rows(playlists));
        // Default is the first row and can't be deleted. Road is selected again afterwards because
        // the add command is named after the selected playlist.
        select(playlists, playlists.getModel().getItemAt(0));
        Emulator.choose(lib, "Delete playList");
        expectError("[Default] playlist cannot be deleted");
        Playlist road = (Playlist) playlists.getModel().getItemAt(1);
        select(playlists, road);

        // Music tab, All: add the first and the third track to [Road]
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        select(MusicScreen.getCategoryList(lib), "All");
        Emulator.key(Emulator.FIRE);
        Emulator.await("all tracks", () -> MusicScreen.getTrackList(lib) != null && MusicScreen.getTrackList(lib).isVisible());
        ListView tracks = MusicScreen.getTrackList(lib);
        // Takes the tracks at indices 0 and 2, the first and the third. The name second refers to
        // the track's place in Road, not in All.
        Track first = (Track) tracks.getModel().getItemAt(0), second = (Track) tracks.getModel().getItemAt(2);
        select(tracks, first);
        Emulator.choose(lib, "add to [Road]");
        select(tracks, second);
        Emulator.choose(lib, "add to [Road]");
        // Reads the Playlist object taken from the list model, so this checks the same instance
        // the command changed.
        Emulator.await("two tracks in Road", () -> road.getTracks().size() == 2);

        // Playlists tab: open Road and fire its second track: it plays
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        select(playlists, road);
        Emulator.key(Emulator.FIRE);
        // Opening a playlist swaps the playlist list in the panel for its track list. This is how
        // the test knows Road has opened.
        Emulator.await("Road opened", () -> !MusicScreen.getPlaylistsPanel(lib).contains(playlists));
        Emulator.key(Screen.backKey); // the back key returns to the playlists; Road opens again
        Emulator.await("the playlists again", () -> MusicScreen.getPlaylistsPanel(lib).contains(playlists));
        assertEquals(lib, Emulator.current());
        select(playlists, road);
        Emulator.key(Emulator.FIRE);
        Emulator.await("Road opened again", () -> !MusicScreen.getPlaylistsPanel(lib).contains(playlists));
        // The opened track list is the first ListView in the panel. Its rows follow the order the
        // tracks were added.
        ListView opened = Emulator.find(MusicScreen.getPlaylistsPanel(lib), ListView.class);
        assertEquals("[" + first.getDisplayName() + "][" + second.getDisplayName() + "]", rows(opened));
        select(opened, second);
        Emulator.key(Emulator.FIRE);
        // The player's current track is compared with equals, since the playlist holds its own
        // Track objects.
        Emulator.await("the second track playing", () -> PlayerScreen.currentTrackOf(player) != null && second.equals(PlayerScreen.currentTrackOf(player)));

        // a restart reads the stores again: Default first, then Road with its two tracks
        MusicScreen[] again = new MusicScreen[1];
        // A new MusicScreen reads the stores again. It is built on the UI thread, and the
        // one-element array carries it out of the lambda.
        Emulator.ui(() -> again[0] = new MusicScreen(player));
        assertEquals("[All(3)][Albums(2)][Artists(2)]", rows(MusicScreen.getCategoryList(again[0])));
        assertEquals("[Default (0)][Road (2)]", rows(MusicScreen.getPlaylistList(again[0])));
        Playlist back = (Playlist) MusicScreen.getPlaylistList(again[0]).getModel().getItemAt(1);
        // The reread Track is a different object, so the test compares it by path.
        assertEquals(second.getPath(), ((Track) back.getTracks().getItemAt(1)).getPath());
    }

    @Test
    public void trackAndPlaylistRecordsParseAndSerialize() throws Exception {
        Emulator.start();
        Track t = new Track();
        // The record is the path, title, artist, album, favourite flag and enabled flag, split on
        // '@'.
        t.parse("file:///c/x/a.mp3@Title@Artist@Album@true@false");
        assertEquals("Title/Artist/Album/true/false", t.getTitle() + "/" + t.getArtist() + "/" + t.getAlbum() + "/" + t.isFavorite() + "/" + t.isEnabled());
        assertEquals("file:///c/x/a.mp3@Title@Artist@Album@true@false", t.serialize());
        Track old = new Track();
        // An older record has only five fields. Serialising it appends the enabled flag as true.
        old.parse("file:///c/x/b.mp3@N/A@N/A@N/A@false");
        assertEquals("file:///c/x/b.mp3@N/A@N/A@N/A@false@true", old.serialize());
        // When the title is N/A, the display name falls back to the file name from the path.
        assertEquals("b.mp3", old.getDisplayName());

        // Saving gives each track the record id that the playlist writes out.
        t.save();
        old.save();
        Playlist p = new Playlist("Trip");
        p.addTrack(new Track(t));
        p.addTrack(new Track(old));
        // t is added twice but serialised once, as "Trip;" followed by each distinct record id, so
        // duplicates are not kept.
        p.addTrack(new Track(t));
        assertEquals("Trip;" + t.getRecordId() + ";" + old.getRecordId(), p.serialize());
        Playlist back = new Playlist();
        back.parse(p.serialize());
        assertEquals("Trip", back.getName());
        assertEquals(2, back.getTracks().size());
        assertEquals("Title", ((Track) back.getTracks().getItemAt(0)).getTitle());
        // The cursor starts at 0. next moves to old at index 1, the second next wraps to t at
        // index 0, and previous wraps back to old.
        back.setCurrentIndex(0);
        assertEquals(old, back.nextTrack());
        assertEquals(t, back.nextTrack());
        assertEquals(old, back.previousTrack());

        // Once old's record is deleted, parsing skips its missing id and leaves one track.
        old.delete();
        back = new Playlist();
        back.parse(p.serialize());
        assertEquals(1, back.getTracks().size());
        back = new Playlist();
        // A playlist with no tracks serialises to its name alone and parses back with zero tracks.
        back.parse(new Playlist("Empty").serialize());
        assertEquals("Empty", back.getName());
        assertEquals(0, back.getTracks().size());
        // Deletes t's record so the shared store holds no leftovers from this test.
        t.delete();
    }

    @Test
    public void tracksGroupByAlbumAndArtistAndRegroup() throws Exception {
        // The Track arguments are title, artist, album and path. Albums "Y" and "y" form one
        // group, and artists "A" and "a" form one, counted 2.
        DefaultListModel all = new DefaultListModel();
        all.addItem(new Track("1", "A", "X", "file:///c/1.mp3"));
        all.addItem(new Track("2", "B", "Y", "file:///c/2.mp3"));
        all.addItem(new Track("3", "a", "y", "file:///c/3.mp3"));
        GroupListModel albums = new GroupListModel("albums", all), artists = new GroupListModel("artists", all);
        assertEquals("X 1, Y 2", groups(albums));
        assertEquals("A 2, B 1", groups(artists));
        // Selecting group 1 (Y) exposes its tracks, and the first of them is titled "2".
        albums.setSelectedIndex(1);
        assertEquals("2", ((Track) albums.getTracks().getItemAt(0)).getTitle());
        // After a track with null artist and album is added and track "2" is removed, the groups
        // are rebuilt. The Y group is now named "y" after its only remaining track, and the null
        // values form an "N/A" group at the end.
        all.addItem(new Track("4", null, null, "file:///c/4.mp3"));
        all.removeItem(1);
        assertEquals("X 1, y 1, N/A 1", groups(albums));
        assertEquals("A 2, N/A 1", groups(artists));
    }

    @Test
    public void playlistCursorWrapsFromAnyPlaceAndCopiesKeepTheArtist() throws Exception {
        Playlist p = new Playlist("Loop");
        Track a = new Track("1", "A", "X", "file:///c/1.mp3"), b = new Track("2", "B", "Y", "file:///c/2.mp3");
        p.getTracks().addItem(a);
        p.getTracks().addItem(b);
        // On a fresh cursor, previous wraps to the last track.
        assertEquals(b, p.previousTrack()); // a fresh cursor
        // An index past the end (5 of 2 tracks) still wraps, so next returns the first track.
        p.setCurrentIndex(5);
        assertEquals(a, p.nextTrack());
        // After the current track b at index 1 is removed, next wraps to a.
        p.setCurrentIndex(1);
        p.removeCurrentTrack();
        assertEquals(a, p.nextTrack());
        // The copy constructor keeps the artist.
        assertEquals("A", new Track(a).getArtist());
    }

    /** An ID3v2.3 tag: a UTF-16 picture frame "image/png", then the title, and some audio bytes. */
    static byte[] taggedWithPicture(byte[] picture) throws Exception {
        java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(frames);
        out.writeBytes("APIC");
        // The frame size is 16 bytes of header fields plus the picture: 1 encoding byte, 10 bytes
        // of "image/png\0" and the 5 bytes below.
        out.writeInt(16 + picture.length);
        out.writeShort(0);
        out.write(1); // UTF-16
        out.writeBytes("image/png\0");
        out.write(new byte[] {3, (byte) 0xff, (byte) 0xfe, 0, 0}); // front cover, empty description
        out.write(picture);
        out.writeBytes("TIT2");
        // 11 is the encoding byte plus the 10 characters of "Cover Song".
        out.writeInt(11);
        out.writeShort(0);
        out.writeBytes("\0Cover Song");
        java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
        // The tag size is written in only the last header byte, which holds as long as the frames
        // stay under 128 bytes. Here they are 44 + 21 = 65 bytes for an 18-byte picture.
        file.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) frames.size()});
        frames.writeTo(file);
        // 200 zero bytes follow the tag as the audio.
        file.write(new byte[200]);
        return file.toByteArray();
    }

    @Test
    public void tagReaderReadsAUtf16PictureFrameAndClosesTheFile() throws Exception {
        Emulator.start();
        byte[] picture = "PICTURE-BYTES-1234".getBytes();
        Emulator.write("tags/cover.mp3", taggedWithPicture(picture));
        // The real connection is opened for reading. The proxy forwards every call to it except
        // openDataInputStream, which wraps the real input stream so its close can be recorded.
        javax.microedition.io.file.FileConnection real = (javax.microedition.io.file.FileConnection)
                javax.microedition.io.Connector.open("file:///c/tags/cover.mp3", javax.microedition.io.Connector.READ);
        boolean[] closed = new boolean[1];
        // the connection as the reader sees it, noting when the stream it opened is closed
        javax.microedition.io.file.FileConnection file = (javax.microedition.io.file.FileConnection) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {javax.microedition.io.file.FileConnection.class}, (proxy, m, args) ->
                !m.getName().equals("openDataInputStream") ? m.invoke(real, args) : new java.io.DataInputStream(real.openInputStream()) {
                    public void close() throws java.io.IOException {
                        closed[0] = true;
                        super.close();
                    }
                });
        // The reader is given the proxy and a 65536-byte limit. The real connection is closed by
        // the test afterwards, not by the reader.
        TagInfo tags = new Id3TagReader(null).readTags(file, 65536);
        real.close();
        assertEquals("Cover Song", tags.getTitle());
        // The cover bytes are compared as strings, which checks that exactly the picture bytes
        // were read, with no frame header or padding.
        assertEquals(new String(picture), new String(tags.getCover()));
        // Passes only if the reader itself closed the stream it opened.
        assertTrue("stream closed", closed[0]);
    }

    /**
     * Writes each group as its name and track count, separated by ", ", for example "X 1, Y 2".
     */
    static String groups(GroupListModel model) {
        String text = "";
        for (int i = 0; i < model.size(); i++) {
            text += (i > 0 ? ", " : "") + model.getName(i) + " " + model.getGroup(i).size();
        }
        return text;
    }
}
