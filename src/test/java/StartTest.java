/*
 * Drives the emulated app through Emulator to check its first screen, its menu and a few core
 * services: the event queue under concurrent posting, the dirty flag, pixel writes and font
 * measurement.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsOnThemedPlayerScreenWhoseMenuOpens() throws Exception {
        Emulator.start();
        Screen player = Emulator.current();
        assertTrue(player instanceof PlayerScreen);
        assertEquals("MajiPlayer", player.getTitle());
        Vector names = RegistrationAdsTest.names(player);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Exit", "Register", "Help", "About", "Tell a Friend",
                "Cincopa", "Settings", "Open...", "My Music", "Open Ad", "Browse Ads...")));

        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.await("the menu", () -> Emulator.current() instanceof Popup);
        Container items = Emulator.current().getContentPane();
        // A first item above the content pane's top edge would mean the menu opened already
        // scrolled past Exit.
        assertTrue("the menu opens showing its first item, Exit", items.getComponentAt(0).getAbsoluteY() >= items.getAbsoluteY());
        Emulator.key(Emulator.RIGHT_SOFT);
        // The identity comparison requires that the same player instance comes back, not a new
        // screen.
        Emulator.await("the player again", () -> Emulator.current() == player);
    }

    @Test
    public void eventQueueDirtyFlagPainterAndFontKeepWhatTheyAreGiven() throws Exception {
        Emulator.start();
        // runnables queued from other threads while the event thread takes its snapshot all run
        java.util.concurrent.atomic.AtomicInteger ran = new java.util.concurrent.atomic.AtomicInteger();
        // Four threads each post 5000 runnables, so the await below needs all 20000 counts, and a
        // single dropped runnable keeps it waiting.
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = Emulator.spawn(() -> {
                for (int i = 0; i < 5000; i++) {
                    AppManager.getInstance().callSerially(() -> ran.incrementAndGet());
                }
            });
        }
        for (Thread t : threads) {
            t.join();
        }
        Emulator.await("every queued runnable", () -> ran.get() == 20000);

        AppManager.getInstance().setDirty(true);
        // The later false has to win over the earlier true.
        AppManager.getInstance().setDirty(false);
        assertFalse(AppManager.getInstance().isDirty());

        Image img = Image.createBlank(1, 1, 0);
        // Reading the source from offset 1 means the one pixel written is the array's second
        // value, not its first.
        img.getGraphics().drawRgbArray(new int[] {0xFFFF0000, 0xFF00FF00}, 1, 0, 0, 1, 1, false);
        assertEquals(0xFF00FF00, img.getRGB()[0]);

        Font font = Font.getDefaultFont();
        // Measuring the two characters from index 2 of iiWW has to give the width of WW alone, so
        // the leading i's add nothing.
        assertEquals(font.stringWidth("WW"), font.prefixWidth("iiWW", 2, 2));
    }
}
