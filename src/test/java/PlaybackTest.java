/*
 * Drives the media player screen through the emulator the way a user would. Each test writes media
 * files into emulated storage and opens them through the soft-key menu and the Open File dialog.
 * It then taps buttons and drags sliders with pointer events sent at absolute screen coordinates,
 * and polls labels, player state and media time until they match. The helpers build on one
 * another: open calls menu to reach the dialog and then picks each path segment from the rows that
 * fileRows returns. The last two tests call the type table, time text, volume rules and slider
 * painting directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class PlaybackTest {
    /** Chooses a command in the current screen's soft key menu, as the user does. */
    static void menu(String name) throws Exception {
        Screen screen = Emulator.current();
        int row = 0;
        // The back command is skipped in the count when it sits at index 0. For example, with the
        // back command at 0 and "Open..." at 2, row ends as 1 and one DOWN press follows.
        while (screen.getCommand(row + (screen.getCommand(0) == screen.getBackCommand() ? 1 : 0)).getName() != name) {
            row++;
        }
        Emulator.key(Emulator.LEFT_SOFT);
        // Waits for the popup so that the DOWN and FIRE presses reach the menu.
        Emulator.await("the menu", () -> Emulator.current() instanceof Popup);
        for (int i = 0; i < row; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
    }

    /** The rows of the Open File dialog's list. */
    static ListView fileRows() throws Exception {
        Emulator.await("the Open File dialog", () -> "Open File".equals(Emulator.current().getTitle()));
        // The rows are the second child of the FileList in slot 0 of the dialog's content pane.
        // Waiting on the title first keeps the casts off the screen that opened the dialog.
        return (ListView) ((FileList) Emulator.current().getContentPane().getComponentAt(0)).getComponentAt(1);
    }

    static void open(String... path) throws Exception {
        menu("Open...");
        for (String name : path) {
            // The list is fetched again for every name, so each folder step waits for the dialog
            // before the next pick. A last name that is a file opens it.
            SyncTest.pick(fileRows(), name, true);
        }
    }

    static void tap(Component c) throws Exception {
        DisplayImpl display = (DisplayImpl) AppManager.getInstance().getDisplay();
        // Aims at the component's centre: a component at absolute x 10 and 40 pixels wide is hit
        // at x 30.
        int x = c.getAbsoluteX() + c.getWidth() / 2, y = c.getAbsoluteY() + c.getHeight() / 2;
        DisplayImpl.onPointerPressed(display, x, y);
        DisplayImpl.onPointerReleased(display, x, y);
        // Gives the UI 150 ms to act on the tap before the caller goes on.
        Thread.sleep(150);
    }

    static byte[] resource(String name) throws Exception {
        InputStream in = PlaybackTest.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /** The text of a message dialog's body. */
    static String message(Screen dialog) throws Exception {
        Object body = dialog.getContentPane().getComponentAt(0);
        // getDeclaredField only sees fields declared by the body's own class, not inherited ones.
        // setAccessible lets the private read pass Java's access checks.
        java.lang.reflect.Field f = body.getClass().getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(body);
    }

    @Test
    public void opensOnlyPlayableFilesAndPlaysThem() throws Exception {
        Emulator.write("play/tone.wav", Emulator.wav(9));
        Emulator.write("play/song.mp3", resource("/song.mp3"));
        Emulator.write("play/notes.txt", "not media".getBytes());
        // The name passes the listing but the contents are junk, so opening it at the end of the
        // test gives the corrupted-media error.
        Emulator.write("play/broken.wav", "RIFF....WAVEjunk".getBytes());
        Emulator.start();
        PlayerScreen screen = MajiPlayerMidlet.getMainFormInstance();
        Emulator.ui(() -> screen.show());

        open("c/", "play/");
        ListView rows = fileRows();
        java.util.Vector names = new java.util.Vector();
        for (int i = 0; i < rows.getModel().size(); i++) {
            names.addElement(rows.getModel().getItemAt(i));
        }
        // broken.wav is listed though its contents are junk, while notes.txt is dropped, so the
        // listing does not judge files by their contents.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("tone.wav", "song.mp3", "broken.wav")));
        assertFalse(names.contains("notes.txt"));
        SyncTest.pick(rows, "tone.wav", true);
        Emulator.await("the player", () -> Emulator.current() == screen);
        Label duration = PlayerScreen.durationLabelOf(screen), elapsed = PlayerScreen.elapsedLabelOf(screen);
        Emulator.await("the WAV's duration", () -> "0:09".equals(duration.getText()));

        java.util.Vector focusables = new java.util.Vector();
        screen.getContentPane().collectFocusables(focusables);
        // In the content pane's focus order the play button is at index 1 and the volume slider is
        // last.
        IconButton play = (IconButton) focusables.elementAt(1);
        // Kept so that the end of media can be recognised later, when the button gets this same
        // icon object back.
        Image playIcon = play.getIcon();
        tap(play);
        Emulator.await("elapsed time to advance", () -> "0:01".equals(elapsed.getText()));
        assertTrue(screen.isPlaying());
        tap(play);
        Emulator.await("the pause", () -> !screen.isPlaying());
        Player player = PlayerScreen.playerOf(screen);
        // While paused, the media time read now must still hold 700 ms later.
        long held = player.getMediaTime();
        Thread.sleep(700);
        assertEquals(held, player.getMediaTime());
        assertEquals("0:01", elapsed.getText());

        // Drag the volume bar to a quarter: the player's control follows.
        Slider volume = (Slider) focusables.lastElement();
        DisplayImpl display = (DisplayImpl) AppManager.getInstance().getDisplay();
        int y = volume.getAbsoluteY() + volume.getHeight() / 2, x0 = volume.getAbsoluteX();
        // Presses near the right end, then drags left to x0 + width * (9 - i) / 36 + 1. For a
        // 144-pixel bar that is 37, 33, ..., 1 past x0, so the level ends below 30.
        DisplayImpl.onPointerPressed(display, x0 + volume.getWidth() - 2, y);
        for (int i = 0; i < 10; i++) {
            DisplayImpl.onPointerDragged(display, x0 + volume.getWidth() * (9 - i) / 36 + 1, y);
        }
        DisplayImpl.onPointerReleased(display, x0 + 1, y);
        // Read from the player itself, which proves the bar's value reached the player.
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        Emulator.await("the volume to drop", () -> control.getLevel() < 30);

        tap(play);
        Emulator.await("playing again", () -> screen.isPlaying());
        // Drag the progress bar right: each step after the first seeks 3 s on, sooner than the media plays that far.
        Slider progress = PlayerScreen.progressBarOf(screen);
        int py = progress.getAbsoluteY() + progress.getHeight() / 2, px = progress.getAbsoluteX();
        // Media time is in microseconds, so a 3 s seek is a jump of 3000000. The wall-clock start
        // separates a seek from plain playback.
        long before = player.getMediaTime(), started = System.currentTimeMillis();
        DisplayImpl.onPointerPressed(display, px + 10, py);
        for (int i = 0; i < 7; i++) {
            DisplayImpl.onPointerDragged(display, px + 10, py); // the first six are dropped, the next sets the start
        }
        // This 10-pixel move after the start point is the step that seeks.
        DisplayImpl.onPointerDragged(display, px + 20, py);
        Emulator.await("a 3 s seek", () -> player.getMediaTime() >= before + 3000000);
        assertTrue(System.currentTimeMillis() - started < 2000);
        DisplayImpl.onPointerDragged(display, px + 30, py);
        DisplayImpl.onPointerReleased(display, px + 30, py);
        // A second step leaves the nine-second clip about 7 s in, so it reaches its end and the
        // play icon comes back within 4 s.
        Emulator.await("the end of media", () -> !screen.isPlaying() && play.getIcon() == playIcon);
        assertTrue(System.currentTimeMillis() - started < 4000);

        // The duration label fetched earlier is reused, so the screen keeps its labels across
        // tracks.
        open("c/", "play/", "song.mp3");
        Emulator.await("the MP3's duration", () -> "0:04".equals(duration.getText()));
        // The title shows "Sample Song", not the file name.
        assertEquals("Sample Song", screen.getTitle());

        open("c/", "play/", "broken.wav");
        Emulator.await("the error", () -> "Error".equals(Emulator.current().getTitle()));
        assertEquals("The media is corrupted or not accessible", message(Emulator.current()));
    }

    @Test
    public void aPlaylistWhoseFirstTrackFailsShowsTheError() throws Exception {
        Emulator.write("pl/broken.wav", "RIFF....WAVEjunk".getBytes());
        Emulator.start();
        PlayerScreen screen = MajiPlayerMidlet.getMainFormInstance();
        Emulator.ui(() -> {
            screen.release(); // no current track, as after a start
            screen.show();
        });
        Playlist list = new Playlist("Broken");
        list.getTracks().addItem(new Track(null, null, null, "file:///c/pl/broken.wav"));
        // Queued with callSerially so that setPlaylist runs on the UI's thread.
        AppManager.getInstance().callSerially(() -> screen.setPlaylist(list));
        Emulator.await("the error", () -> "Error".equals(Emulator.current().getTitle()));
        assertEquals("The media is corrupted or not accessible", message(Emulator.current()));
        // The failed track is removed, leaving the playlist empty.
        assertEquals(0, list.getTracks().size());
        // No key is pressed, so the error dialog must close by itself.
        Emulator.await("the message to close", () -> Emulator.current() == screen);
    }

    /** A 3GP or MP4 file as far as a player reads it: ftyp, and moov with an mvhd of timescale 1000. */
    static byte[] video(String brand, int seconds) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        // ftyp is 16 bytes: its size, type, 4-character brand and a zero minor version. moov is
        // 116: an 8-byte header plus an mvhd of 8 + 12 + 4 + 4 + 80 = 108. A brand of any other
        // length breaks these sizes.
        out.writeInt(16);
        out.writeBytes("ftyp" + brand);
        out.writeInt(0);
        out.writeInt(116);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.write(new byte[12]); // version, flags, creation and modification times
        out.writeInt(1000);
        // With timescale 1000 the duration counts milliseconds, so 20 seconds becomes 20000 and
        // the screen reads "0:20".
        out.writeInt(seconds * 1000);
        out.write(new byte[80]);
        return bytes.toByteArray();
    }

    @Test
    public void playsVideoInItsCardFullscreenAndFromTheVideoTab() throws Exception {
        Emulator.write("video/clip.3gp", video("3gp4", 20));
        Emulator.start();
        PlayerScreen screen = MajiPlayerMidlet.getMainFormInstance();
        Emulator.ui(() -> screen.show());
        open("c/", "video/", "clip.3gp");
        Emulator.await("the player", () -> Emulator.current() == screen);
        Emulator.await("the video's duration", () -> "0:20".equals(PlayerScreen.durationLabelOf(screen).getText()));
        VideoView view = (VideoView) PlayerScreen.contentPanelOf(screen).getComponentAt(0);
        java.util.Vector focusables = new java.util.Vector();
        screen.getContentPane().collectFocusables(focusables);
        tap((IconButton) focusables.elementAt(1));
        Emulator.await("elapsed time to advance", () -> "0:01".equals(PlayerScreen.elapsedLabelOf(screen).getText()));

        // Fullscreen from the menu: right seeks 3 s on, the centre key returns to the card
        menu("Fullscreen");
        // Fullscreen means video mode on and the view selected. In this mode RIGHT seeks 3 s,
        // checked as in the audio test.
        Emulator.await("full screen", () -> PlayerScreen.isVideoMode(screen) && view.isSelected());
        Player player = PlayerScreen.playerOf(screen);
        long before = player.getMediaTime(), started = System.currentTimeMillis();
        Emulator.key(Emulator.RIGHT);
        Emulator.await("a 3 s seek", () -> player.getMediaTime() >= before + 3000000);
        assertTrue(System.currentTimeMillis() - started < 2000);
        Emulator.key(Emulator.FIRE);
        // FIRE returns to the card: the view stays visible but is no longer selected.
        Emulator.await("the card", () -> !PlayerScreen.isVideoMode(screen) && !view.isSelected() && view.isVisible());

        // Find Media... puts it in the Video tab, which plays it and deletes it
        MusicScreen lib = LibraryTest.findMedia("video/", 2);
        Emulator.key(Emulator.RIGHT);
        ListView videos = MusicScreen.getVideoList(lib);
        Emulator.await("the Video tab", () -> videos.isVisible() && videos.getModel().size() == 1);
        Emulator.ui(() -> videos.requestFocus());
        Emulator.key(Emulator.FIRE);
        // A different player object than before shows the clip was opened again from the Video
        // tab.
        Emulator.await("the video played", () -> Emulator.current() == screen && PlayerScreen.playerOf(screen) != player);
        assertEquals("file:///c/video/clip.3gp", PlayerScreen.currentTrackOf(screen).getPath());
        Emulator.choose(screen, "My Music");
        Emulator.await("My Music", () -> Emulator.current() == lib);
        Emulator.choose(lib, "Delete video");
        Emulator.await("the video deleted", () -> videos.getModel().size() == 0);
    }

    @Test
    public void mimeTableDurationTextAndVolumeRules() throws Exception {
        Emulator.start();
        Hashtable types = MajiPlayerMidlet.getMimeTypes();
        assertEquals("audio/mp3", types.get("mp3"));
        assertEquals("audio/x-wav", types.get("wav"));
        assertEquals("video/3gpp", types.get("3gp"));
        assertEquals("video/mp4", types.get("mp4"));
        // Exactly these four extensions, no more.
        assertEquals(4, types.size());
        Method find = MajiPlayerMidlet.class.getDeclaredMethod("findContentType", String[].class, String.class, boolean.class);
        find.setAccessible(true);
        // audio/mp4a-latm comes before audio/mp4 in this list, so the exact-type lookup must not
        // accept an entry that only starts with the type asked for.
        String[] platform = {"audio/x-mp3", "audio/mp4a-latm", "audio/mpeg3", "audio/mp4"};
        assertEquals("audio/x-mp3", find.invoke(null, platform, "mp3", false));
        assertEquals("audio/mp4", find.invoke(null, platform, "audio/mp4", true));
        assertEquals(null, find.invoke(null, platform, "audio/mpeg4", true));

        // Microseconds are cut to whole seconds. 5999999 gives "0:05", 83500000 is 83.5 s and
        // gives "1:23", and 600000000 gives "10:00". Minutes are not padded; seconds always take
        // two digits.
        assertEquals("0:00", ProgressUpdater.timeText(0));
        assertEquals("0:05", ProgressUpdater.timeText(5999999));
        assertEquals("1:23", ProgressUpdater.timeText(83500000));
        assertEquals("10:00", ProgressUpdater.timeText(600000000));

        Emulator.write("rules.wav", Emulator.wav(1));
        Player player = Manager.createPlayer("file:///c/rules.wav");
        player.realize();
        PlayerScreen screen = MajiPlayerMidlet.getMainFormInstance();
        // Returns the previous player, which the finally block puts back before closing this one.
        Player old = PlayerScreen.setPlayer(screen, player);
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        try {
            // Levels are clamped to 0..100: 104 becomes 100, -4 becomes 0, and 42 passes through.
            screen.onInput(1, 104);
            assertEquals(100, control.getLevel());
            screen.onInput(0, -4);
            assertEquals(0, control.getLevel());
            screen.onInput(0, 42);
            assertEquals(42, control.getLevel());
        } finally {
            PlayerScreen.setPlayer(screen, old);
            player.close();
        }
    }

    @Test
    public void volumeBarStepsWithLeftAndRightAndSlidersKeepTheClip() throws Exception {
        Emulator.start();
        PlayerScreen screen = MajiPlayerMidlet.getMainFormInstance();
        Emulator.ui(() -> screen.show());
        java.util.Vector focusables = new java.util.Vector();
        screen.getContentPane().collectFocusables(focusables);
        Slider volume = (Slider) focusables.lastElement();
        java.lang.reflect.Field level = PlayerScreen.class.getDeclaredField("volumeLevel");
        level.setAccessible(true);
        Emulator.ui(() -> {
            volume.setValue((byte) 50);
            volume.requestFocus();
        });
        // Each LEFT or RIGHT on the focused bar moves the stored level by 4: 50 goes to 46, then
        // up twice to 54.
        Emulator.key(Emulator.LEFT);
        Emulator.await("a step down", () -> level.getInt(screen) == 46);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.await("two steps up", () -> level.getInt(screen) == 54);

        Slider slider = new Slider();
        // Switching to vertical and back must restore the horizontal preferred width, which is the
        // display width.
        slider.setVertical(true);
        slider.setVertical(false);
        assertEquals(AppManager.getInstance().getDisplayWidth(), slider.getPreferredWidth());
        slider.setWidth(40);
        slider.setHeight(10);
        Painter g = Image.createBlank(50, 50, 0).getGraphics();
        // Painting must leave the clip it was given, so the top of 7 is unchanged afterwards.
        g.setClip(3, 7, 40, 30);
        slider.paint(g);
        assertEquals(7, g.getClipY());
    }
}
