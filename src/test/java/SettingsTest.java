import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {
    static void all(Container c, Class<?> k, Vector out) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component x = c.getComponentAt(i);
            if (k.isInstance(x)) {
                out.addElement(x);
            } else if (x instanceof Container) {
                all((Container) x, k, out);
            }
        }
    }

    static SettingsForm openSettings() throws Exception {
        Screen player = MajiPlayerMidlet.getMainForm();
        Emulator.ui(() -> player.show());
        Emulator.await("the player", () -> Emulator.current() == player);
        Emulator.choose(player, "Settings");
        Emulator.await("the settings", () -> Emulator.current() instanceof SettingsForm);
        return (SettingsForm) Emulator.current();
    }

    static Vector widgets(Screen s, Class<?> k) {
        Vector v = new Vector();
        all(s.getContentPane(), k, v);
        return v;
    }

    /** Focuses the component and presses the key, as the user does. */
    static void press(Component c, int key) throws Exception {
        Emulator.ui(() -> c.requestFocus());
        Emulator.key(key);
    }

    static void pickTheme(String name) throws Exception {
        ChoiceWidget theme = (ChoiceWidget) widgets(Emulator.current(), ChoiceWidget.class).elementAt(0);
        Emulator.spawn(() -> { try { press(theme, Emulator.FIRE); } catch (Exception e) { } });
        Emulator.await("the theme list", () -> Emulator.current() instanceof Dialog);
        ListView list = (ListView) widgets(Emulator.current(), ListView.class).elementAt(0);
        Emulator.ui(() -> list.setSelectedIndex(indexOf(list, name)));
        Emulator.key(Emulator.FIRE);
        Emulator.await(name + " applied", () -> SettingsForm.getSelectedTheme().equals(name));
    }

    static int indexOf(ListView list, Object item) {
        for (int i = 0; i < list.getModel().size(); i++) {
            if (list.getModel().getItemAt(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void togglesAndMenuFxSurviveReopenThemesInstallApplyAndDelete() throws Exception {
        Emulator.start();
        SettingsForm settings = openSettings();
        Vector boxes = widgets(settings, CheckBox.class);
        assertEquals(4, boxes.size());
        boolean[] was = new boolean[4];
        for (int i = 0; i < 4; i++) {
            CheckBox box = (CheckBox) boxes.elementAt(i);
            was[i] = box.isSelected();
            if (box.getText().startsWith("Auto Download")) {
                // it shows a notice when turned on
                Emulator.spawn(() -> { try { press(box, Emulator.FIRE); } catch (Exception e) { } });
                Emulator.await("the notice", () -> Emulator.current() instanceof Dialog);
                Emulator.choose(Emulator.current(), "OK");
                Emulator.await("the settings", () -> Emulator.current() == settings);
            } else {
                press(box, Emulator.FIRE);
            }
            assertTrue(box.getText(), box.isSelected() != was[i]);
        }
        ChoiceWidget fx = (ChoiceWidget) widgets(settings, ChoiceWidget.class).elementAt(1);
        assertEquals(1, fx.getSelectedIndex());
        press(fx, Emulator.RIGHT);
        assertEquals("Fade", fx.getText());

        // what the next start reads
        SettingsForm again = openSettings();
        assertNotSame(settings, again);
        Vector boxes2 = widgets(again, CheckBox.class);
        for (int i = 0; i < 4; i++) {
            assertTrue(((CheckBox) boxes2.elementAt(i)).getText(), ((CheckBox) boxes2.elementAt(i)).isSelected() != was[i]);
        }
        assertEquals("Fade", ((ChoiceWidget) widgets(again, ChoiceWidget.class).elementAt(1)).getText());
        TransitionStyle[] fade = SettingsForm.getMenuTransitions();
        assertNotNull(fade[0]);
        assertSame(fade[0], fade[1]);
        // the soft menus open and close with it: a new screen's through the theme, the player's as
        // refreshMenuTransitions set it; the player keeps its own show transition
        Screen player = MajiPlayerMidlet.getMainForm();
        TransitionStyle playerIn = player.getTransitionIn();
        for (Screen s : new Screen[] {again, player, again}) {
            Emulator.ui(() -> s.show());
            Emulator.await("the screen", () -> Emulator.current() == s);
            Emulator.key(Emulator.LEFT_SOFT);
            Emulator.await("the menu", () -> Emulator.current() instanceof Popup);
            Screen menu = Emulator.current();
            assertTrue(menu.getTransitionIn() != null && menu.getTransitionIn() == menu.getTransitionOut());
            Emulator.key(Emulator.RIGHT_SOFT);
            Emulator.await("the menu closed", () -> Emulator.current() == s);
        }
        assertSame(playerIn, player.getTransitionIn());

        // More Themes...: the stand-in's theme with its preview
        int woodColor = MajiPlayerMidlet.getMainForm().getStyle().getBackgroundColor();
        Emulator.choose(again, "More Themes...");
        Emulator.await("the theme browser", () -> "More Themes".equals(Emulator.current().getTitle()));
        Screen browser = Emulator.current();
        ListView themes = (ListView) widgets(browser, ListView.class).elementAt(0);
        Emulator.await("the themes", () -> themes.getModel().size() == 1);
        NamedImage ocean = (NamedImage) themes.getModel().getItemAt(0);
        assertEquals("Ocean", ocean.getName());
        Emulator.await("the preview", () -> ocean.getImage() != null);
        press(themes, Emulator.FIRE);
        Emulator.await("Ocean applied", () -> SettingsForm.getSelectedTheme().equals("Ocean"));
        Emulator.await("the player's new look", () -> MajiPlayerMidlet.getMainForm().getStyle().getBackgroundColor() != woodColor);

        // installing it twice gives the message
        Emulator.await("the browser again", () -> Emulator.current() == browser);
        Emulator.spawn(() -> { try { press(themes, Emulator.FIRE); } catch (Exception e) { } });
        Emulator.await("the message", () -> Emulator.current() instanceof Dialog);
        assertEquals("The selected theme is already installed", PlaybackTest.message(Emulator.current()));
        Emulator.await("the browser again", () -> Emulator.current() == browser);

        Emulator.choose(browser, "Close");
        Emulator.await("the settings", () -> Emulator.current() == again);
        assertEquals(Arrays.asList("Wood", "Ocean"), SettingsForm.getThemeNames(again));

        pickTheme("Wood");
        assertEquals(woodColor, MajiPlayerMidlet.getMainForm().getStyle().getBackgroundColor());
        pickTheme("Ocean");
        Emulator.choose(Emulator.current(), "Delete Theme");
        Emulator.await("Ocean removed", () -> SettingsForm.getThemeNames(again).size() == 1);
        assertEquals("Wood", SettingsForm.getSelectedTheme());
        assertNull(SettingsForm.loadTheme("Ocean"));
        assertEquals(woodColor, MajiPlayerMidlet.getMainForm().getStyle().getBackgroundColor());
    }

    static String entries(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        String r = "";
        for (javax.microedition.rms.RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();) {
            r += "[" + new String(e.nextRecord()) + "]";
        }
        rs.closeRecordStore();
        return r;
    }

    @Test
    public void themeChunksRoundTripAndSettingsStores() throws Exception {
        Emulator.start();
        byte[] res = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server-data/themes/Ocean.res"));
        SettingsForm.saveThemeData("Sea", new ByteArrayInputStream(res));
        assertTrue(entries("themes"), entries("themes").contains("[Sea0]"));
        ResourceBundle direct = ResourceBundle.load(new ByteArrayInputStream(res));
        ResourceBundle back = SettingsForm.loadTheme("Sea");
        assertArrayEquals(direct.getKeys(), back.getKeys());
        Hashtable a = direct.getTable(direct.getKeys()[0]), b = back.getTable(back.getKeys()[0]);
        assertEquals(a.keySet(), b.keySet());
        assertEquals("0a3050", b.get("bgColor"));
        SettingsForm[] f = new SettingsForm[1];
        Emulator.ui(() -> f[0] = new SettingsForm());
        assertTrue(SettingsForm.getThemeNames(f[0]).contains("Sea"));
        SettingsForm.deleteTheme(f[0], "Sea");
        assertFalse(entries("themes").contains("Sea"));
        assertNull(SettingsForm.loadTheme("Sea"));

        // the selection entry: one, replaced on each choice; Wood when there is none
        SettingsForm.selectTheme(f[0], "Wood");
        SettingsForm.selectTheme(f[0], "Wood");
        assertEquals("[selected=Wood]", entries("themes"));
        RecordStore.deleteRecordStore("themes");
        assertEquals("Wood", SettingsForm.getSelectedTheme());
        assertEquals("[selected=Wood]", entries("themes"));

        // one store per setting, its first record the value; only byte 1 is true
        SettingsForm.setAutoScrollLyrics(true);
        SettingsForm.setAutoScrollLyrics(true);
        assertEquals("[\u0001]", entries("AutoScrollLyrics"));
        SettingsForm.saveSettingRecord(new byte[] {2}, "AutoScrollLyrics");
        assertFalse(SettingsForm.isAutoScrollLyrics());
        assertEquals(0, SettingsForm.getLastAdDownloadDate());
        SettingsForm.setLastAdDownloadDate(1234567890123L);
        assertEquals(1234567890123L, SettingsForm.getLastAdDownloadDate());
    }

    @Test
    public void themesWhoseNamesContainOneAnotherAndOneCutShort() throws Exception {
        Emulator.start();
        byte[] res = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server-data/themes/Ocean.res"));
        // "Bay" in two chunk stores, as a phone with small stores saves it; then "Bay Blue"
        int half = res.length / 2;
        for (int p = 0; p < 2; p++) {
            RecordStore rs = RecordStore.openRecordStore("Bay" + p, true);
            rs.addRecord(res, p * half, p == 0 ? half : res.length - half);
            rs.closeRecordStore();
        }
        RecordStore rs = RecordStore.openRecordStore("themes", true);
        rs.addRecord("Bay1".getBytes(), 0, 4);
        rs.closeRecordStore();
        SettingsForm.saveThemeData("Bay Blue", new ByteArrayInputStream(res));
        ResourceBundle bay = SettingsForm.loadTheme("Bay");
        assertEquals("0a3050", bay.getTable(bay.getKeys()[0]).get("bgColor"));

        // a download cut short: it does not load, so it is neither chosen nor applied
        SettingsForm[] f = new SettingsForm[1];
        Emulator.ui(() -> f[0] = new SettingsForm());
        SettingsForm.selectTheme(f[0], "Wood");
        SettingsForm.saveThemeData("Cove", new ByteArrayInputStream(res, 0, half));
        SettingsForm.selectTheme(f[0], "Cove");
        assertEquals("Wood", SettingsForm.getSelectedTheme());

        // deleting "Bay" while "Bay Blue" is chosen leaves "Bay Blue" and its choice
        SettingsForm.selectTheme(f[0], "Bay Blue");
        SettingsForm.deleteTheme(f[0], "Bay");
        assertEquals("Bay Blue", SettingsForm.getSelectedTheme());
        assertNotNull(SettingsForm.loadTheme("Bay Blue"));
        assertFalse(entries("themes").contains("[Bay1]"));
        SettingsForm.selectTheme(f[0], "Wood");
        SettingsForm.deleteTheme(f[0], "Bay Blue");
        SettingsForm.deleteTheme(f[0], "Cove");
    }

    @Test
    public void themeBrowserClosedMidLoadKeepsItsListUntilTheLoadEnds() throws Exception {
        Emulator.start();
        SettingsForm settings = openSettings();
        java.lang.reflect.Field listeners = ThemeList.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // the list's fetch takes the AdManager's lock once it has read the names: it loads until then
        synchronized (AdManager.getInstance()) {
            Emulator.choose(settings, "More Themes...");
            Emulator.await("the theme browser", () -> "More Themes".equals(Emulator.current().getTitle()));
            ThemeList list = (ThemeList) ((ListView) widgets(Emulator.current(), ListView.class).elementAt(0)).getModel();
            InputListener mine = (type, value) -> { };
            list.addListener(mine);
            Emulator.choose(Emulator.current(), "Close");
            Thread.sleep(300);
            assertTrue(((Vector) listeners.get(list)).contains(mine));
        }
        Emulator.await("the settings", () -> Emulator.current() == settings);
    }

    @Test
    public void menuTransitionChoice() throws Exception {
        Emulator.start();
        RecordStore.deleteRecordStore("menuTransition");
        TransitionStyle[] t = SettingsForm.getMenuTransitions();
        assertTrue(t[0] != null && t[1] != null && t[0] != t[1]);
        for (int b = 0; b <= 8; b++) {
            SettingsForm.saveSettingRecord(new byte[] {(byte) b}, "menuTransition");
            t = SettingsForm.getMenuTransitions();
            assertEquals("choice " + b, b >= 1 && b <= 7, t[0] != null && t[1] != null);
        }
    }

    @Test
    public void aThemeEntryKeepsItsPreview() throws Exception {
        Emulator.start();
        Image preview = MajiPlayerMidlet.getIcon("ok.png");
        assertSame(preview, new NamedImage(null, preview, "Wood").getImage());
    }
}
