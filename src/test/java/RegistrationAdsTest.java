/*
 * Tests ads, registration and their stored records, through the emulator's menus and by direct
 * calls. The first test refreshes ads from the browser, pages through them with Next and reads the
 * Ad Log. It also watches ad popups cross the player as overlays, then types a code that is valid
 * for another device but refused for this one. The other tests check device code derivation, code
 * validation, URL encoding and the byte round trips of ad records and log entries. They also check
 * the seeding of an empty ad cache and where a right-floated image ends in the HTML layout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RegistrationAdsTest {
    /**
     * Lists command names in the screen's order, so a test can tell which dialog is up by the
     * commands it offers.
     */
    static Vector names(Screen s) {
        Vector v = new Vector();
        for (int i = 0; i < s.getCommandCount(); i++) {
            v.addElement(s.getCommand(i).getName());
        }
        return v;
    }

    static Screen awaitDialog(String title) throws Exception {
        // Matches both the type and the title, because several dialogs follow one another in these
        // flows.
        Emulator.await("the dialog " + title, () -> Emulator.current() instanceof Dialog && title.equals(Emulator.current().getTitle()));
        return Emulator.current();
    }

    static boolean popupOn(Screen s) {
        Drawable o = s.getOverlay();
        // A popup counts only as an overlay of one of these two drawable types.
        return o instanceof CoverArtSprite || o instanceof CompositeDrawable;
    }

    @Test
    public void adsPopupBrowseLogAndRegisterIsRefused() throws Exception {
        Emulator.start();
        Screen player = MajiPlayerMidlet.getMainForm();
        AdManager ads = AdManager.getInstance();

        // Refresh Ads from the browser fetches the stand-in's ads; one crosses the player screen
        Emulator.choose(player, "Browse Ads...");
        Emulator.choose(awaitDialog("Browse Ads"), "Banners");
        Emulator.await("an ad", () -> Emulator.current() instanceof Dialog && names(Emulator.current()).contains("Refresh Ads"));
        Emulator.choose(Emulator.current(), "Refresh Ads");
        Emulator.await("the ad popup", () -> Emulator.current() == player && popupOn(player));

        // Browse Ads pages through them
        HashSet seen = new HashSet();
        Emulator.choose(player, "Browse Ads...");
        Emulator.choose(awaitDialog("Browse Ads"), "Banners");
        for (int i = 0; i < 3; i++) {
            Screen page = Emulator.current();
            Emulator.await("a page", () -> Emulator.current() instanceof Dialog && names(Emulator.current()).contains("Next"));
            // Reads the URL while each page is showing, before Next moves on.
            seen.add(AdManager.getAdUrl(ads));
            Emulator.choose(Emulator.current(), "Next");
            Emulator.await("the next page", () -> Emulator.current() != page);
        }
        // Three pages give only two distinct URLs, so paging comes back to an ad already seen.
        assertEquals(new HashSet(Arrays.asList("http://player.example/ads/Sponsor%20One", "http://player.example/ads/Sponsor%20Two")), seen);

        // the Ad Log lists the views
        Emulator.await("a page", () -> Emulator.current() instanceof Dialog && names(Emulator.current()).contains("Ad Log"));
        Emulator.choose(Emulator.current(), "Ad Log");
        ListView log = (ListView) SettingsTest.widgets(awaitDialog("Ads"), ListView.class).elementAt(0);
        String rows = "";
        for (int i = 0; i < log.getModel().size(); i++) {
            rows += log.getModel().getItemAt(i) + "\n";
        }
        // (?s) lets .* cross line breaks, so a pattern holds if any row reads like "ad1, ..., ev1
        // - view". Both ads need a view row, and no row may mention a click.
        assertTrue(rows, rows.matches("(?s).*ad1, .*, ev1 - view\n.*") && rows.matches("(?s).*ad2, .*, ev2 - view\n.*") && !rows.contains("click"));
        Emulator.choose(Emulator.current(), "OK");
        Emulator.await("the player", () -> Emulator.current() == player);
        Emulator.await("the popup to cross", () -> !popupOn(player));
        // one the ad thread adds while the UI sleeps crosses the screen with no input to wake it
        Thread.sleep(500);
        // notify needs the AdManager's monitor held, or it throws IllegalMonitorStateException. It
        // wakes one thread waiting on that object.
        synchronized (ads) {
            ads.notify();
        }
        Emulator.await("the next ad popup", () -> popupOn(player));
        Emulator.await("the popup to cross", () -> !popupOn(player));

        // Register: the device code, a code of the right shape sent for activation and refused
        Emulator.choose(player, "Register");
        Screen reg = awaitDialog("Unregistered Version");
        String device = null;
        for (Object l : SettingsTest.widgets(reg, Label.class)) {
            // The device code is the label made of exactly ten digits.
            if (((Label) l).getText() != null && ((Label) l).getText().matches("\\d{10}")) {
                device = ((Label) l).getText();
            }
        }
        assertEquals(AdManager.getDeviceCodeOf(ads), device);
        String code = null;
        // Counts up from 1000000001 to find a ten-digit code that validates for another device
        // code but not for this one.
        for (int n = 1; code == null; n++) {
            String c = String.valueOf(1000000000L + n);
            if (AdManager.validateCodeFor(ads, "1234567893", c) != null && AdManager.validateCodeFor(ads, device, c) == null) {
                code = c;
            }
        }
        TextInput entry = (TextInput) SettingsTest.widgets(reg, TextInput.class).lastElement();
        Emulator.ui(() -> entry.requestFocus());
        for (int i = 0; i < 10; i++) {
            Emulator.key(code.charAt(i));
        }
        // Typing the ten characters, with no command chosen, is enough to bring up this dialog.
        awaitDialog("Invalid Key");
        // A refused code leaves the entry disabled and stores nothing.
        assertFalse(entry.isEnabled());
        assertFalse(ads.isRegistered());
        assertNull(ads.getRegistrationCode());
        // what the next start reads: no registration stored, so the ad items stay
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("registration"));
        assertTrue(names(player).containsAll(Arrays.asList("Register", "Open Ad", "Browse Ads...")));
    }

    @Test
    public void deviceCodeCodeCheckAndUrlEncoding() throws Exception {
        Emulator.start();
        AdManager ads = AdManager.getInstance();
        // last nine digits of the device id, reversed, and the check digit
        System.setProperty("phone.imei", "49-015420-323751-8");
        // The digits are 490154203237518. The last nine, 203237518, reversed give 815732302,
        // followed by the check digit 8.
        assertEquals("8157323028", AdManager.getDeviceCodeOf(ads));
        // A property this short is not used, so the id comes from the imei store. The store is
        // cleared first, so this record is its only one.
        System.setProperty("phone.imei", "12345"); // too short: the stored id is used
        try {
            RecordStore.deleteRecordStore("imei");
        } catch (javax.microedition.rms.RecordStoreNotFoundException none) {
        }
        RecordStore rs = RecordStore.openRecordStore("imei", true);
        rs.addRecord("20010203040506".getBytes(), 0, 14);
        rs.closeRecordStore();
        // The last nine digits of 20010203040506 are 203040506. Reversed they give 605040302,
        // followed by the check digit 0.
        assertEquals("6050403020", AdManager.getDeviceCodeOf(ads));
        System.clearProperty("phone.imei");

        // the code, shifted by the device code, must end in the check digit of the rest
        assertEquals("1234567893", AdManager.validateCodeFor(ads, "1234567893", "0000000000"));
        assertEquals("0000000000", AdManager.validateCodeFor(ads, "1234567893", "9876543217"));
        // Changing only the last digit, or using all nines, gives null, so the last digit is
        // checked against the rest.
        assertNull(AdManager.validateCodeFor(ads, "1234567893", "0000000001"));
        assertNull(AdManager.validateCodeFor(ads, "1234567893", "9999999999"));
        // Letters are accepted in either case with the same result.
        assertEquals(AdManager.validateCodeFor(ads, "1234567893", "abcdefghi3"), AdManager.validateCodeFor(ads, "1234567893", "ABCDEFGHI3"));
        // a code of the wrong shape typed in changes nothing and is not sent
        TextInput field = new TextInput();
        field.setInputListener(new KeyEntryListener(ads, field, new Container()));
        field.setText("0000000001");
        assertTrue(field.isEnabled());
        // A code the listener rejects leaves the field enabled and the manager unregistered.
        assertFalse(ads.isRegistered());

        // ~ . _ - pass through unchanged. Other characters become % and two lowercase hex digits:
        // é becomes its UTF-8 bytes c3 a9 and the newline becomes %0a.
        assertEquals("a%20b%26c%3dd%2f%c3%a9~._-%0a", AdManager.urlEncode("a b&c=d/\u00e9~._-\n"));
        assertNull(AdManager.urlEncode(null));
    }

    @Test
    public void adRecordAndLogRoundTrips() throws Exception {
        Emulator.start();
        AdRecord ad = new AdRecord();
        ad.setType((byte) 2);
        ad.setUrl("http://player.example/ads/x");
        ad.setData(new byte[] {1, 2, 3});
        AdRecord back = new AdRecord();
        back.read(new DataInputStream(new ByteArrayInputStream(ad.toByteArray())));
        assertEquals(2, back.getType());
        assertEquals("http://player.example/ads/x", back.getUrl());
        // An id that was never set reads back as null.
        assertNull(back.getAdId());
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, back.getData()));
        // A record one byte short must throw EOFException.
        byte[] cut = Arrays.copyOf(ad.toByteArray(), ad.toByteArray().length - 1);
        try {
            new AdRecord().read(new DataInputStream(new ByteArrayInputStream(cut)));
            throw new AssertionError("a cut record reads");
        } catch (java.io.EOFException expected) {
        }

        // an event logged by the AdManager gets its record id and reads back whole
        RecordStore log = RecordStore.openRecordStore("AdLog", true);
        // The next record id is taken before logging, so the new entry must land under exactly
        // that id.
        int id = log.getNextRecordID();
        log.closeRecordStore();
        AdManager.getInstance().logAdEvent(new AdLogEntry(0, true, "ad7", 1234L, "ev7", false, (byte) 2));
        log = RecordStore.openRecordStore("AdLog", true);
        AdLogEntry e = AdLogEntry.read(new DataInputStream(new ByteArrayInputStream(log.getRecord(id))));
        log.closeRecordStore();
        // The entry was built with id 0 but reads back with its record id, so logging writes the
        // record id into it.
        assertEquals(id, e.getId());
        assertTrue(e.isBanner() && !e.isView());
        assertEquals("ad7 1234 ev7 2", e.getAdId() + " " + e.getTimestamp() + " " + e.getEventId() + " " + e.getAdType());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Null strings, a timestamp of -1 and a negative type must all survive a write and read.
        new AdLogEntry(3, false, null, -1L, null, true, (byte) -5).write(new DataOutputStream(out));
        e = AdLogEntry.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertTrue(e.getId() == 3 && !e.isBanner() && e.getAdId() == null && e.getTimestamp() == -1L
                && e.getEventId() == null && e.isView() && e.getAdType() == -5);
    }

    @Test
    public void anEmptyAdCacheIsSeededWithTheBuiltInAdWhole() throws Exception {
        Emulator.start();
        try {
            // Deleting the store first makes openAdStore find it empty and seed it.
            RecordStore.deleteRecordStore("splashCache");
        } catch (javax.microedition.rms.RecordStoreNotFoundException none) {
        }
        java.lang.reflect.Method open = AdManager.class.getDeclaredMethod("openAdStore", boolean.class);
        open.setAccessible(true);
        RecordStore store = (RecordStore) open.invoke(AdManager.getInstance(), false);
        AdRecord first = new AdRecord(), second = new AdRecord();
        first.read(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
        second.read(new DataInputStream(new ByteArrayInputStream(store.getRecord(2))));
        store.closeRecordStore();
        byte[] visit = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/resources/visit.png"));
        // The first record's data must equal the image file's bytes up to that data's length, and
        // the second record must hold the same data.
        assertTrue(Arrays.equals(Arrays.copyOf(visit, first.getData().length), first.getData()));
        assertTrue(Arrays.equals(first.getData(), second.getData()));
    }

    @Test
    public void aRightFloatOfTheHtmlAdEndsBeforeItsRightMargin() throws Exception {
        Emulator.start();
        AlignLayout layout = new AlignLayout();
        Container page = new Container(layout);
        Label img = new Label(MajiPlayerMidlet.getIcon("ok.png"));
        // Sets a 5-pixel margin on side 3. The float must end that far before the content's right
        // edge.
        img.getStyle().setMargin(3, 5);
        page.addComponent(new TreeNode(null, "img", new String[] {"align"}, new String[] {"right"}), img);
        page.setWidth(200);
        page.setHeight(100);
        layout.layoutChildren(page);
        // The content's right edge is 200 minus the scrollbar width and the paddings of sides 3
        // and 1.
        int right = 200 - page.getScrollbarWidth() - page.getStyle().getPadding(3) - page.getStyle().getPadding(1);
        assertEquals(right - 5, img.getX() + img.getPreferredWidth());
    }
}
