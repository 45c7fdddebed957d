/*
 * Exercises folder sync end to end. Some tests log in through the player's dialogs, walk the local
 * file list and the remote folder tree with simulated keys, and compare the downloaded files with
 * the copies under MUSIC. Others reach private parts by reflection: they build a fresh FatStore or
 * CincopaSyncManager through its hidden constructor, read the private folders field, or call
 * readTree and hasPathElements directly. The helpers poll with Emulator.await and pause briefly
 * after each dialog or chosen command.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class SyncTest {
    /**
     * Each downloaded file has to match its copy here, first in length and then byte for byte.
     */
    static final File MUSIC = new File("stubs/server-data/sync/HomePC/Media/Music");

    /** An empty folder under the file root (the test home outlives a run). */
    static void clean(String dir) {
        File d = new File(Emulator.root(), dir);
        d.mkdirs();
        // Only entries directly inside are deleted, because File.delete fails on a folder that
        // still has content, so nested non-empty folders stay.
        for (File f : d.listFiles()) {
            f.delete();
        }
    }

    static Dialog dialog(String title) throws Exception {
        Dialog d = (Dialog) RegistrationAdsTest.awaitDialog(title);
        Thread.sleep(200);
        return d;
    }

    /** Chooses the screen's command by name through the screen's own dispatch, on the event thread. */
    static void choose(Screen screen, String name) throws Exception {
        Emulator.choose(screen, name);
        Thread.sleep(300);
    }

    static String name(Object row) {
        // Tree rows are Hashtables whose name key is shown. Any other row goes through
        // String.valueOf, so a null row reads as null.
        return String.valueOf(row instanceof Hashtable ? ((Hashtable) row).get("name") : row);
    }

    static String rows(ListView list) {
        Vector v = new Vector();
        for (int i = 0; i < list.getModel().size(); i++) {
            v.addElement(name(list.getModel().getItemAt(i)));
        }
        return v.toString();
    }

    /** Moves the selection onto the row with the keys, and fires it unless only selecting. */
    static void pick(ListView list, String row, boolean fire) throws Exception {
        int[] found = {-1};
        // The scan always runs to the end, so with duplicate names the last matching row is
        // chosen. found stays -1 until the row appears, and the await keeps polling until then.
        Emulator.await(row + " in the list", () -> {
            for (int i = 0; i < list.getModel().size(); i++) {
                found[0] = name(list.getModel().getItemAt(i)).equals(row) ? i : found[0];
            }
            return found[0] >= 0;
        });
        int at = found[0];
        // Each UP or DOWN press moves the selection one row toward the target, and the loop ends
        // once the two indexes meet.
        while (list.getSelectedIndex() != at) {
            Emulator.key(list.getSelectedIndex() < at ? Emulator.DOWN : Emulator.UP);
        }
        if (fire) {
            Emulator.key(Emulator.FIRE);
        }
    }

    static void login(String user) throws Exception {
        Screen player = Emulator.current();
        // The command is found by id 1001 and then chosen through its name. Every command carrying
        // that id is chosen in turn.
        for (int i = 0; i < player.getCommandCount(); i++) {
            if (player.getCommand(i).getId() == 1001) {
                choose(player, player.getCommand(i).getName());
            }
        }
        // OK on the Cincopa dialog leads to Add Folder. Its components at 1 and 3 receive the user
        // name and the text secret.
        choose(dialog("Cincopa"), "OK");
        Dialog add = dialog("Add Folder");
        ((TextInput) add.getContentPane().getComponentAt(1)).setText(user);
        ((TextInput) add.getContentPane().getComponentAt(3)).setText("secret");
        choose(add, "Next");
    }

    /** Opens the stored lists anew, the way the MIDlet's start does. */
    static Vector reopen(String list) throws Exception {
        // Builds a new FatStore through the non-public constructor rather than using the shared
        // getInstance() object. The dw class, looked up by name, is passed as loadList's second
        // argument.
        Constructor<FatStore> c = FatStore.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance().loadList(list, Class.forName("dw"));
    }

    @Test
    public void addsFolderBrowsingRemoteTreeDownloadsItsFilesAndDeletesIt() throws Exception {
        // Starting from an empty Sync folder means the files checked later cannot be leftovers
        // from an earlier run.
        clean("Sync");
        Emulator.start();
        Screen player = Emulator.current();

        // The bob login fails, showing a Failed dialog, and Cancel returns to the player.
        login("bob");
        Dialog failed = dialog("Failed");
        assertTrue(PlaybackTest.message(failed).startsWith("Server Connection failed"));
        choose(failed, "Cancel");
        Emulator.await("the player again", () -> Emulator.current() == player);

        login("demo");
        Dialog dir = dialog("Select a Directory");
        FileList files = Emulator.find(dir.getContentPane(), FileList.class);
        ListView local = Emulator.find(files, ListView.class);
        pick(local, "c/", true);
        pick(local, "Sync/", true);
        assertEquals("file:///c/Sync/", files.getCurrentPath());
        choose(dir, "OK");

        Dialog remote = dialog("Select Remote Folder");
        ListView tree = Emulator.find(remote.getContentPane(), ListView.class);
        // The tree opens at the provider's top level. Entering Media adds a .. row before its
        // children, and firing .. goes back up, so the second entry into Media checks the way up.
        assertEquals("[Media]", rows(tree));
        pick(tree, "Media", true);
        assertEquals("[.., Music]", rows(tree));
        pick(tree, "..", true);
        pick(tree, "Media", true);
        // Music is only selected, not fired, and OK takes the selected row as the remote folder.
        pick(tree, "Music", false);
        choose(remote, "OK");

        for (String f : new String[] {"track1.wav", "track2.wav"}) {
            File got = new File(Emulator.root(), "Sync/" + f);
            // The test waits for each file to reach its full length before comparing bytes, so a
            // partly written file is never compared.
            Emulator.await(f, () -> got.length() == new File(MUSIC, f).length());
            assertArrayEquals(Files.readAllBytes(new File(MUSIC, f).toPath()), Files.readAllBytes(got.toPath()));
        }
        Vector stored = reopen("CincopaManager");
        assertEquals(1, stored.size());
        // The stored remote folder joins the provider id with the tree path: HomePC plus
        // Media/Music gives HomePC/Media/Music.
        assertEquals("HomePC/Media/Music", dw.getRemoteFolder((dw) stored.elementAt(0)));

        choose(player, "Cincopa");
        Dialog folders = dialog("Cincopa");
        ListView list = Emulator.find(folders.getContentPane(), ListView.class);
        assertEquals(1, list.getModel().size());
        assertEquals("Sync", ((Label) list.getRenderer().configureCell(list, list.getModel().getItemAt(0), 0, false)).getText());
        choose(folders, "Delete");
        Emulator.await("the player again", () -> Emulator.current() == player);
        // Delete also empties the stored list, which reopens with no entries.
        assertEquals(0, reopen("CincopaManager").size());
    }

    /** A folder of the demo login that syncs into the given local folder. */
    static dw demoFolder(String local) {
        dw d = new dw();
        dw.setUserName(d, "demo");
        dw.setPassword(d, "pw");
        dw.setInterval(d, 15);
        dw.setLocalFolder(d, local);
        return d;
    }

    /** A sync manager of its own that holds just this folder. */
    static CincopaSyncManager syncing(dw d) throws Exception {
        // The manager built here holds only this one folder and stays apart from the shared
        // getInstance() manager. The folder goes straight into its private folders Vector.
        Constructor<CincopaSyncManager> c = CincopaSyncManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        CincopaSyncManager m = c.newInstance();
        ((Vector) field(m, "folders")).addElement(d);
        return m;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass would not be found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void readsProviderListAndFolderTree() throws Exception {
        Emulator.start();
        CincopaSyncManager m = CincopaSyncManager.getInstance();
        Vector providers = CincopaSyncManager.fetchProviders(m, "demo", "pw");
        assertEquals(1, providers.size());
        assertEquals("HomePC", ((Hashtable) providers.elementAt(0)).get("id"));

        Hashtable root = CincopaSyncManager.fetchTree(m, "demo", "pw", "HomePC");
        Hashtable media = (Hashtable) ((Vector) root.get("children")).elementAt(0);
        Hashtable music = (Hashtable) ((Vector) media.get("children")).elementAt(0);
        assertEquals("Media", media.get("name"));
        // Each parent key holds the very Hashtable one level up, checked by identity, so code can
        // walk from Music back to the root.
        assertTrue(media.get("parent") == root && music.get("parent") == media);
        assertEquals("HomePC/Media/Music", music.get("reference"));
        // Music is a leaf, which means it has no children key at all rather than an empty Vector.
        assertNull(music.get("children"));

        // a nested table (type 2) is read in place; an unknown type stops the reading
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The stream is laid out as a short entry count, then for each entry a UTF key, a type
        // byte and a value. Type 2 is a nested table in the same layout, and type 1 is a UTF
        // string. Two entries are declared here: meta holding k = v, then bad with type 9.
        out.writeShort(2);
        out.writeUTF("meta");
        out.writeByte(2);
        out.writeShort(1);
        out.writeUTF("k");
        out.writeByte(1);
        out.writeUTF("v");
        out.writeUTF("bad");
        out.writeByte(9);
        Method read = CincopaSyncManager.class.getDeclaredMethod("readTree", DataInputStream.class);
        read.setAccessible(true);
        // Method.invoke wraps whatever readTree throws in InvocationTargetException, so the
        // message is read from its cause.
        try {
            read.invoke(m, new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
            throw new AssertionError("type 9 read");
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertEquals("Tree value illegal 9 for key bad", e.getCause().getMessage());
        }
        // Only the buffer is cleared, and the same DataOutputStream writes into it again, this
        // time with a count of 1 so reading stops after meta.
        bytes.reset();
        out.writeShort(1);
        out.writeUTF("meta");
        out.writeByte(2);
        out.writeShort(1);
        out.writeUTF("k");
        out.writeByte(1);
        out.writeUTF("v");
        Hashtable tree = (Hashtable) read.invoke(m, new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("v", ((Hashtable) tree.get("meta")).get("k"));
    }

    @Test
    public void foldersSurviveReopeningAcrossChunksAndShorterListsReplaceLonger() throws Exception {
        Emulator.start();
        Vector v = new Vector();
        StringBuffer path = new StringBuffer("file:///c/");
        // Each local path extends the one before it, so the strings grow: the last one, for i =
        // 59, is 540 characters long, and the whole list spans several records.
        for (int i = 0; i < 60; i++) {
            dw d = new dw();
            dw.setUserName(d, "user" + i);
            dw.setPassword(d, "pw" + i);
            dw.setInterval(d, i);
            dw.setVideoCodec(d, "3gp_lowres");
            // Null image codecs on even rows and a pending file only on row 7 check that nulls and
            // one-off values come back as they went in. The last-sync values exceed the int range.
            dw.setImageCodec(d, i % 2 == 0 ? null : "medium");
            dw.setDataCodec(d, "original");
            dw.setRemoteFolder(d, "HomePC/" + i);
            dw.setLocalFolder(d, path.append("folder").append(i).append('/').toString());
            dw.setLastSync(d, 1234567890123L + i);
            dw.setPendingFile(d, i == 7 ? "file:///c/x.wav" : null);
            v.addElement(d);
        }
        FatStore.getInstance().saveList("SyncTestList", v); // well over 4 KB: several records
        Vector back = reopen("SyncTestList");
        assertEquals(60, back.size());
        for (int i = 0; i < 60; i++) {
            dw saved = (dw) v.elementAt(i), loaded = (dw) back.elementAt(i);
            assertEquals("user" + i, dw.getUserName(loaded));
            assertEquals("pw" + i, dw.getPassword(loaded));
            assertEquals(i, dw.getInterval(loaded));
            assertEquals("3gp_lowres", dw.getVideoCodec(loaded));
            assertEquals(dw.getImageCodec(saved), dw.getImageCodec(loaded));
            assertEquals("original", dw.getDataCodec(loaded));
            assertEquals(dw.getRemoteFolder(saved), dw.getRemoteFolder(loaded));
            assertEquals(dw.getLocalFolder(saved), dw.getLocalFolder(loaded));
            assertEquals(dw.getLastSync(saved), dw.getLastSync(loaded));
            assertEquals(dw.getPendingFile(saved), dw.getPendingFile(loaded));
        }
        // Saving one folder after sixty must leave none of the longer list behind. A list that was
        // never saved reopens as an empty Vector, not null.
        v.setSize(1);
        FatStore.getInstance().saveList("SyncTestList", v);
        assertEquals(1, reopen("SyncTestList").size());
        assertEquals(0, reopen("NoSuchList").size());
    }

    @Test
    public void syncSkipsFilesAlreadyThereAndNamesWithPathParts() throws Exception {
        // A four-byte file named track1.wav is written first, and the sync has to leave it as it
        // is.
        clean("Kept");
        Emulator.write("Kept/track1.wav", "mine".getBytes());
        Emulator.start();
        dw d = demoFolder("file:///c/Kept");
        dw.setRemoteFolder(d, "HomePC/Media/Music");
        CincopaSyncManager m = syncing(d);
        Emulator.spawn(m);
        File got = new File(Emulator.root(), "Kept/track2.wav");
        // A last-sync time above 0 marks the round as finished.
        Emulator.await("track2.wav", () -> got.length() == new File(MUSIC, "track2.wav").length() && dw.getLastSync(d) > 0);
        assertEquals("mine", new String(Files.readAllBytes(new File(Emulator.root(), "Kept/track1.wav").toPath())));

        Method paths = CincopaSyncManager.class.getDeclaredMethod("hasPathElements", String.class);
        paths.setAccessible(true);
        // Parent steps, either kind of slash, a percent-encoded .. and the bare . and .. names all
        // count as path elements. A plain name containing a space does not.
        for (String bad : new String[] {"../x.wav", "a/b.wav", "a\\b.wav", "%2e%2e", ".", ".."}) {
            // The null receiver works because hasPathElements is static.
            assertTrue(bad, (Boolean) paths.invoke(null, bad));
        }
        assertFalse((Boolean) paths.invoke(null, "track 1.wav"));
    }

    @Test
    public void aFileWhoseDownloadFailsLeavesTheOthersToDownload() throws Exception {
        clean("Partly");
        Emulator.start();
        byte[] two = Files.readAllBytes(new File(MUSIC, "track2.wav").toPath());
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (exchange.getRequestURI().getPath().endsWith("CincopaServlet")) { // the list still names a file the server no longer has
                // Each list entry is a count of 2 followed by key and value strings with no type
                // bytes, unlike the stream readTree reads above.
                out.writeShort(2);
                for (String f : new String[] {"gone.wav", "track2.wav"}) {
                    out.writeShort(2);
                    out.writeUTF("filename");
                    out.writeUTF(f);
                    out.writeUTF("content");
                    out.writeUTF("http://sync.example/content/" + f);
                }
            } else if (exchange.getRequestURI().getPath().endsWith("track2.wav")) {
                out.write(two);
            }
            // An empty body, as for gone.wav, is sent as a 404 with length -1, which HttpServer
            // treats as no response body.
            exchange.sendResponseHeaders(bytes.size() > 0 ? 200 : 404, bytes.size() > 0 ? bytes.size() : -1);
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        server.start();
        String proxy = System.getProperty("http.proxyPort");
        // For the length of the round, http.proxyPort names the local server's port. The finally
        // block restores the earlier value and stops the server even if the await fails.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        dw d = demoFolder("file:///c/Partly");
        CincopaSyncManager m = syncing(d);
        try {
            Emulator.spawn(m);
            Emulator.await("the sync round", () -> dw.getLastSync(d) > 0);
        } finally {
            System.setProperty("http.proxyPort", proxy);
            server.stop(0);
        }
        // track2.wav still arrives whole after gone.wav fails, nothing is written for gone.wav,
        // and no pending file is left on the dw.
        assertArrayEquals(two, Files.readAllBytes(new File(Emulator.root(), "Partly/track2.wav").toPath()));
        assertFalse(new File(Emulator.root(), "Partly/gone.wav").exists());
        assertNull(dw.getPendingFile(d));
    }

    @Test
    public void editShowsAndKeepsTheFolderCodecs() throws Exception {
        Emulator.start();
        Screen player = Emulator.current();
        dw d = demoFolder("file:///c/Codecs/");
        // new String produces values equal to the literals but not identical to them, so the Edit
        // dialog has to match codecs by value.
        dw.setVideoCodec(d, new String("original")); // as read back from the store
        dw.setImageCodec(d, new String("large"));
        dw.setLastSync(d, System.currentTimeMillis());
        Vector folders = (Vector) field(CincopaSyncManager.getInstance(), "folders");
        // The folder is inserted at index 0 of the shared manager's folders and removed in the
        // finally block, so other tests see the list unchanged.
        folders.insertElementAt(d, 0);
        try {
            choose(player, "Cincopa");
            choose(dialog("Cincopa"), "Edit");
            Dialog edit = dialog("Edit Folder");
            // The choices at components 7 and 9 have to open on indexes 1 and 2 for the codecs set
            // above.
            assertEquals(1, ((ChoiceWidget) edit.getContentPane().getComponentAt(7)).getSelectedIndex());
            assertEquals(2, ((ChoiceWidget) edit.getContentPane().getComponentAt(9)).getSelectedIndex());
            // Leaving through Next, Cancel and Finish must keep both codecs as they were.
            choose(edit, "Next");
            choose(dialog("Select a Directory"), "Cancel");
            choose(dialog("Cincopa"), "Finish");
            Emulator.await("the player again", () -> Emulator.current() == player);
            assertEquals("original", dw.getVideoCodec(d));
            assertEquals("large", dw.getImageCodec(d));
        } finally {
            folders.removeElement(d);
        }
    }

    @Test
    public void aNewFolderThatCannotBeMadeOffersRetry() throws Exception {
        // clean creates Taken under the file root, which is c/ in the app, so making a new folder
        // named Taken in c/ fails.
        clean("Taken");
        Emulator.start();
        Screen player = Emulator.current();
        login("demo");
        Dialog dir = dialog("Select a Directory");
        pick(Emulator.find(Emulator.find(dir.getContentPane(), FileList.class), ListView.class), "c/", true);
        choose(dir, "New folder");
        Dialog name = dialog("New Folder");
        ((TextInput) name.getContentPane().getComponentAt(0)).setText("Taken");
        choose(name, "OK");
        Dialog error = dialog("Error");
        assertEquals("Could not create folder Taken", PlaybackTest.message(error));
        // Retry returns to Select a Directory rather than ending the flow, and Cancel there leads
        // back to the player.
        choose(error, "Retry");
        choose(dialog("Select a Directory"), "Cancel");
        Emulator.await("the player again", () -> Emulator.current() == player);
    }

    @Test
    public void aFolderRowsMarkerLeavesTheClipAsItFoundIt() throws Exception {
        Emulator.start();
        dw d = new dw();
        dw.setLocalFolder(d, "file:///c/Music/");
        // A renderer for one row, sized 100 by 20, is painted onto a 100 by 40 image whose clip
        // covers the whole image.
        SyncItemRenderer row = new SyncItemRenderer(null, false);
        row.configureCell(new ListView(), d, 0, false);
        row.setWidth(100);
        row.setHeight(20);
        Painter g = Image.createBlank(100, 40, 0).getGraphics();
        g.setClip(0, 0, 100, 40);
        row.paint(g);
        // Any clip set while painting the row has to be put back, so the full 0, 0, 100, 40 clip
        // is read afterwards.
        assertEquals("[0, 0, 100, 40]", java.util.Arrays.toString(new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()}));
    }
}
