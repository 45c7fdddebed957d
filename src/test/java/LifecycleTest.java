/*
 * Walks the player through Help, About, Tell a Friend and Exit, and checks that each one returns
 * to the same PlayerScreen. Playback of a 20-second generated WAV is started first so it can be
 * seen to continue after declining Exit. The test then hides and shows the display and calls
 * startApp again. Across this it checks that the ticker pauses and resumes, that the screen and
 * its command count stay the same, and that playback goes on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LifecycleTest {
    @Test
    public void helpAboutTellAFriendExitAndResume() throws Exception {
        // Twenty seconds gives the expected duration label "0:20" and keeps the tone playing
        // through the rest of the test.
        Emulator.write("life/tone.wav", Emulator.wav(20));
        MajiPlayerMidlet midlet = Emulator.start();
        PlayerScreen player = (PlayerScreen) Emulator.current();

        PlaybackTest.menu("Help");
        Emulator.await("the help", () -> Emulator.current() instanceof HelpScreen);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.await("the player", () -> Emulator.current() == player);

        PlaybackTest.menu("About");
        Emulator.await("the about box", () -> "About".equals(Emulator.current().getTitle()));
        // The version in the About text comes from the MIDlet-Version application property.
        assertTrue(PlaybackTest.message(Emulator.current()).startsWith("MajiPlayer " + midlet.getAppProperty("MIDlet-Version") + " by examplesoft"));
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.await("the player", () -> Emulator.current() == player);

        PlaybackTest.menu("Tell a Friend");
        Emulator.await("the share screen", () -> Emulator.current() instanceof ShareScreen);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.await("the player", () -> Emulator.current() == player);

        PlaybackTest.open("c/", "life/", "tone.wav");
        Emulator.await("the player", () -> Emulator.current() == player && "0:20".equals(PlayerScreen.durationLabelOf(player).getText()));
        java.util.Vector v = new java.util.Vector();
        player.getContentPane().collectFocusables(v);
        // The second focusable control on the player is tapped to start playback.
        PlaybackTest.tap((Component) v.elementAt(1));
        Emulator.await("playing", () -> player.isPlaying());
        PlaybackTest.menu("Exit");
        Emulator.await("the question", () -> "Message".equals(Emulator.current().getTitle()));
        assertEquals("Are you sure you want to exit MajiPlayer?", PlaybackTest.message(Emulator.current()));
        // The right soft key declines the exit question, so the player comes back still playing.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.await("the player", () -> Emulator.current() == player);
        assertTrue(player.isPlaying());

        // The host hides and shows the MIDlet (a call) and resumes it: the ticker pauses and goes on, nothing is built twice.
        int commands = player.getCommandCount();
        DisplayImpl d = (DisplayImpl) AppManager.getInstance().getDisplay();
        DisplayImpl.onHideNotify(d);
        Emulator.await("the ticker to pause", () -> PlayerScreen.tickerOf(player).isPaused());
        // startApp is called directly, as the host does when it resumes the MIDlet, between the
        // hide and show notifications.
        midlet.startApp();
        DisplayImpl.onShowNotify(d);
        Emulator.await("the ticker to resume", () -> !PlayerScreen.tickerOf(player).isPaused());
        assertSame(player, Emulator.current());
        assertEquals(commands, player.getCommandCount());
        assertTrue(player.isPlaying());
    }
}
