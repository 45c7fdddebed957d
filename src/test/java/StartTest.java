import static org.junit.Assert.assertEquals;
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
        assertTrue("the menu opens showing its first item, Exit", items.getComponentAt(0).getAbsoluteY() >= items.getAbsoluteY());
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.await("the player again", () -> Emulator.current() == player);
    }
}
