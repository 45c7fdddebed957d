/*
 * Checks lyrics on the player screen. A timed LRC file is shown line by line as playback advances,
 * and with auto-scroll off its lines are joined into one paragraph. Delete Lyrics removes the
 * file, and auto-download saves lyrics beside a song or shows a not-found message, with requests
 * going through the HTTP proxy Emulator set up. The second test calls LyricsLoader's private
 * timestamp parser and constructor by reflection. It then checks which line shows at each time and
 * the slide transition on a shown screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

public class LyricsTest {
    /**
     * CRLF endings, a [ti:] tag line and repeated spaces all appear here, and the display expects
     * the spaces collapsed and the tag dropped.
     */
    static final String LRC = "[ti:Tone]\r\n[00:00.00]First line\r\n[00:01.50]Second   line\r\n[00:02.00]Third line\r\n";

    /** The text the lyrics view shows, or "" when it shows none. */
    static String shown(PlayerScreen screen) {
        Container view = PlayerScreen.lyricsViewOf(screen);
        // Returns "" when the view has no child or its first child is empty, which is how the view
        // looks after Delete Lyrics.
        if (view.getComponentCount() == 0 || ((Container) view.getComponentAt(0)).getComponentCount() == 0) {
            return "";
        }
        Component c = ((Container) view.getComponentAt(0)).getComponentAt(0);
        // The line is either a TextArea or a Label, and its text is trimmed before comparing.
        return (c instanceof TextArea ? ((TextArea) c).getText() : ((Label) c).getText()).trim();
    }

    @Test
    public void showsScrollsDeletesAndDownloadsLyrics() throws Exception {
        Emulator.write("lyr/tone.wav", Emulator.wav(3));
        File lrc = Emulator.write("lyr/tone.lrc", LRC.getBytes());
        byte[] mp3 = PlaybackTest.resource("/song.mp3");
        Emulator.write("lyr/song.mp3", mp3);
        // The title is swapped in place for one of the same length in the file's UTF-16 bytes, so
        // the tag sizes stay valid.
        String tags = new String(mp3, "ISO-8859-1").replace("S\0a\0m\0p\0l\0e\0 \0S", "S\0i\0l\0e\0n\0t\0 \0S");
        Emulator.write("lyr/other.mp3", tags.getBytes("ISO-8859-1")); // its title is "Silent Song"
        // Leftover .lrc files from earlier runs are removed so that the download and not-found
        // cases start with no lyrics file.
        new File(Emulator.root(), "lyr/song.lrc").delete();
        new File(Emulator.root(), "lyr/other.lrc").delete();
        Emulator.start();
        PlayerScreen screen = (PlayerScreen) Emulator.current();

        SettingsForm.setAutoScrollLyrics(true);
        PlaybackTest.open("c/", "lyr/", "tone.wav");
        Emulator.await("the first line", () -> "First line".equals(shown(screen)));
        java.util.Vector focusables = new java.util.Vector();
        screen.getContentPane().collectFocusables(focusables);
        // Tapping the second focusable starts playback, so the time advances through the LRC
        // stamps.
        PlaybackTest.tap((Component) focusables.elementAt(1));
        Emulator.await("the second line", () -> "Second line".equals(shown(screen)));
        Emulator.await("the third line", () -> "Third line".equals(shown(screen)));

        SettingsForm.setAutoScrollLyrics(false);
        PlaybackTest.open("c/", "lyr/", "tone.wav");
        // With auto-scroll off, the lines are joined with a blank line between them.
        Emulator.await("one paragraph", () -> "First line\n\nSecond line\n\nThird line".equals(shown(screen)));

        PlaybackTest.menu("Delete Lyrics");
        Emulator.await("the question", () -> "Delete Lyrics".equals(Emulator.current().getTitle()));
        // The left soft key confirms the deletion, and the test waits until the file is gone.
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.await("the file to go", () -> !lrc.exists());
        assertEquals("", shown(screen));

        // song.mp3 has no .lrc file, so its lyrics are downloaded and saved beside it.
        SettingsForm.setAutoDownloadLyrics(true);
        PlaybackTest.open("c/", "lyr/", "song.mp3");
        Emulator.await("downloaded lyrics", () -> shown(screen).startsWith("First line of the sample song"));
        assertTrue(new File(Emulator.root(), "lyr/song.lrc").exists());

        PlaybackTest.open("c/", "lyr/", "other.mp3");
        // The server has no lyrics for the changed title, so a message is shown and no file is
        // written.
        Emulator.await("the not found message", () -> "Lyrics not found on server".equals(shown(screen)));
        assertFalse(new File(Emulator.root(), "lyr/other.lrc").exists());
    }

    @Test
    public void parsesTimestampsAndPicksTheLineForATime() throws Exception {
        Emulator.start();
        Method stamp = LyricsLoader.class.getDeclaredMethod("parseTimestamp", String.class);
        stamp.setAccessible(true);
        // The fraction is dropped, so 1:23.45 gives 83 seconds, or 83000.
        assertEquals(83000, stamp.invoke(null, "1:23.45"));
        assertEquals(2000, stamp.invoke(null, "00:02"));
        assertEquals(600000, stamp.invoke(null, "10:00.99"));

        SettingsForm.setAutoScrollLyrics(true);
        Constructor<LyricsLoader> make = LyricsLoader.class.getDeclaredConstructor(String.class);
        make.setAccessible(true);
        // The [ar:] tag is dropped, the mixed line endings both split lines, and each stored line
        // ends with "\n".
        LyricsLoader loader = make.newInstance("[ar:Someone][00:00.00]First line\r\n[00:01.50]Second   line\n[00:02.00]Third line\n");
        Field lines = LyricsLoader.class.getDeclaredField("lines"), times = LyricsLoader.class.getDeclaredField("times");
        lines.setAccessible(true);
        times.setAccessible(true);
        assertEquals(java.util.Arrays.asList("First line\n", "Second line\n", "Third line\n"),
                java.util.Arrays.asList((String[]) lines.get(loader)));
        // 00:01.50 becomes 1000 because the fraction is dropped.
        assertEquals("[0, 1000, 2000]", java.util.Arrays.toString((int[]) times.get(loader)));

        // The times are the stamps multiplied by 1000. At exactly 1000000 the first line still
        // shows and at 1001000 the second does, so a line takes over only once the time is past
        // its stamp. The first line also shows at 0.
        long[] at = {0, 1000000, 1001000, 2000000, 2001000, 99000000};
        String[] expect = {"First line\n", "First line\n", "Second line\n", "Second line\n", "Third line\n", "Third line\n"};
        for (int i = 0; i < at.length; i++) {
            loader.setTime(at[i]);
            assertEquals("at " + at[i], expect[i], ((TextArea) loader.getComponentAt(0)).getText());
        }

        // on a shown screen the new line is in place at once and slides in over the old one
        Screen shown = Emulator.current();
        // The loader is added to the shown screen so that changing the line starts a transition.
        Emulator.ui(() -> shown.addComponent(loader));
        Component old = loader.getComponentAt(0);
        // Going back from the last line to time 0 changes the line again.
        loader.setTime(0);
        // Reads Container's private transition field to see the slide that is running.
        Field running = Container.class.getDeclaredField("transition");
        running.setAccessible(true);
        TransitionStyle t = (TransitionStyle) running.get(loader);
        assertTrue(t.getSource() == old && t.getDestination() == loader.getComponentAt(0));
        // Both the field and the transition's destination are cleared when the slide ends. The
        // loader is removed afterwards so the shared screen is left as it was.
        Emulator.await("the slide's end", () -> running.get(loader) == null && t.getDestination() == null);
        Emulator.ui(() -> shown.removeComponent(loader));
    }
}
