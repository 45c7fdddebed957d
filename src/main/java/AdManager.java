/*
 * Runs the ads, the registration check and the album-cover storage from one singleton. The
 * constructor loads the cover index from the record store and, on an unregistered install, starts
 * a worker thread that wakes every 100 seconds or on notify. On each pass the worker uploads
 * logged ad events, fetches ads into the banner and splash caches, and floats an ad over the
 * current screen. pickAd and readAdRecord draw ads at random from those caches, and the chosen
 * ad's link and ids go into fields that the static accessors at the end expose. Registration state
 * comes from a code stored on the device, checked against a device code built from the phone id.
 * Covers are kept as one record store per cover plus an index store, with a weak in-memory cache
 * in front.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Extends Command so the same singleton can be added to a screen as the Register menu item, with
 * actionPerformed opening the register dialog; Runnable supplies the ad worker loop.
 */
final class AdManager extends Command implements Runnable {
    /**
     * HTML ad fetched by syncAds. The same record goes into both slots, and pickAd returns it
     * ahead of the cached ads until logAdEvent clears its slot.
     */
    private AdRecord bannerAd;
    private AdRecord splashAd;
    /**
     * Image rendered once from the HTML ad. adToImage hands it out for type 3 ads and drops it
     * after both slots are cleared.
     */
    private Image adImage;
    /**
     * Set by a successful theme-list fetch or by markOnline, and cleared when that fetch fails.
     * The worker syncs ads only while this or refreshPending is set.
     */
    private boolean connected;
    /**
     * Requests one sync with a full cache reload. Set by promptAdDownload and by the Refresh Ads
     * command; cleared at the end of a successful syncAds.
     */
    private boolean refreshPending;
    /**
     * Set by logAdEvent and markCacheStale; makes the next sync reload both ad caches.
     */
    private boolean cacheStale;
    /**
     * Maps a trimmed cover name to the record store holding that cover. Persisted as the single
     * record of the coverIndex store.
     */
    private Hashtable coverStoreNames;
    /**
     * Maps a trimmed cover name to a WeakReference of its image, so decoded covers can be
     * reclaimed by the garbage collector and reloaded from their store.
     */
    private Hashtable coverCache;
    /** Keeps the store names of covers saved in the same millisecond apart. */
    private int coverSerial;
    /**
     * Type of the ad last shown in the ad browser; pickAd does not change it.
     */
    private byte adType;
    /**
     * Link, slot and ids of the ad last chosen by pickAd or shown by browseAds, read back through
     * the static accessors.
     */
    private String adUrl;
    private boolean bannerMode;
    private String adId;
    private String eventId;
    /**
     * Cover returned when none is found. Its size is also the size covers are scaled to, and the
     * size of images rebuilt from 15-bit pixels.
     */
    private Image placeholderImage;
    /**
     * System properties tried in order for the phone id. The first whose value is longer than ten
     * characters is used.
     */
    private static final String[] imeiPropertyNames = {
            "phone.imei", "com.nokia.IMEI", "com.sonyericsson.imei", "com.nokia.mid.imei", "IMEI", "com.motorola.IMEI",
            "com.samsung.imei", "com.siemens.imei" };
    /**
     * Shifted code returned by validateCode, or null. isRegistered counts the install as
     * registered only when this starts with V.
     */
    private String registrationCode;
    /**
     * Makes isRegistered read the registration store once. It is cleared before the read, so a
     * failing read is not retried.
     */
    private boolean needsRegistrationCheck;
    /**
     * Built eagerly, so the cover index is loaded and the worker possibly started when the class
     * is first initialized.
     */
    private static final AdManager INSTANCE = new AdManager();
    /**
     * Codes already sent for activation in this session; created on the first call to
     * activateCode.
     */
    private Vector activatingCodes;

    private AdManager() {
        super("Register", MajiPlayerMidlet.getIcon("about.png"));
        this.connected = false;
        this.needsRegistrationCheck = true;
        this.coverStoreNames = new Hashtable();
        this.coverCache = new Hashtable();
        this.placeholderImage = MajiPlayerMidlet.getIcon("music-note.png");
        RecordStore store = null;
        RecordEnumeration records = null;
        try {
            // Opened with create set, so a first run gets an empty store and skips the load.
            store = RecordStore.openRecordStore("coverIndex", true);
            if(store != null && store.getNumRecords() > 0) {
                records = store.enumerateRecords(null, null, false);
                if(records.hasNextElement()) {
                    // The index is one record: an int count, then that many pairs of UTF strings
                    // (cover name, then store name), as saveCover writes it.
                    byte[] recordBytes = records.nextRecord();
                    DataInputStream dis;
                    int count = (dis = new DataInputStream(new ByteArrayInputStream(recordBytes))).readInt();
                    for(int x = 0; x < count; x++) {
                        this.coverStoreNames.put(dis.readUTF(), dis.readUTF());
                    }
                    dis.close();
                }
                records.destroy();
            }
            store.closeRecordStore();
        }
        catch(Throwable t2) {
            t2.printStackTrace();
            closeQuietly(records);
            closeQuietly(store);
        }
        // Only the constructor starts the worker, so registered installs never sync or show ads.
        if(!this.isRegistered()) {
            new Thread(this).start();
        }
    }

    /**
     * Makes the next sync reload both caches. The worker still needs connected or refreshPending
     * set before it syncs, and this does not wake it.
     */
    public final void markCacheStale() {
        this.cacheStale = true;
    }

    /**
     * Lets the worker sync on its next pass; it does not wake the worker.
     */
    public final void markOnline() {
        this.connected = true;
    }

    /**
     * Loops forever. Each pass waits up to 100 seconds, or less when promptAdDownload,
     * fetchThemeList or the Refresh Ads command calls notify. An exception from a pass is printed
     * and the loop goes on.
     */
    public final void run() {
        while(true) {
            try {
                synchronized(this) {
                    this.wait(100000L);
                }
                if(!this.isRegistered()) {
                    // countAds goes through openAdStore, which seeds an empty banner cache with
                    // built-in ads, so a zero count here comes from failing to open the store.
                    if(this.countAds(true) == 0) {
                        // Runs before the sync check, so a refresh it requests is carried out in
                        // the same pass.
                        this.promptAdDownload();
                    }
                    if(this.connected || this.refreshPending) {
                        this.syncAds();
                    }
                    // Rechecked after the network work, since registration can complete on the
                    // user-interface thread in the meantime.
                    if(!this.isRegistered()) {
                        AdRecord ad;
                        Screen current;
                        // The floating ad is skipped when no ad is picked, no screen is shown, or
                        // a dialog is on top.
                        if((ad = this.pickAd(true, 0)) != null
                                && (current = AppManager.getInstance().getCurrentScreen()) != null
                                && !(current instanceof Dialog)) {
                            new CoverArtSprite(this, ad, current);
                        }
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the logged ad events, fetches a fresh HTML ad when none is
     * loaded and refreshes the ad caches when they are stale.
     */
    private void syncAds() {
        RecordStore store = null;
        HttpConnection connection = null;
        try {
            // All record ids are collected first, so deleting each uploaded record does not
            // disturb an open enumeration.
            int[] ids = new int[(store = RecordStore.openRecordStore("AdLog", true)).getNumRecords()];
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            for(int i = 0; i < ids.length; i++) {
                ids[i] = records.nextRecordId();
            }
            records.destroy();
            for(int i = 0; i < ids.length; i++) {
                ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(ids[i]));
                DataInputStream dis;
                AdLogEntry entry;
                String action;
                // Each log entry is sent as one GET request and the reply string is read and
                // ignored. The record is deleted only after that read succeeds, so a failure
                // leaves the current entry and all later ones for the next pass.
                if((entry = AdLogEntry.read(dis = new DataInputStream(bais))).isView()) {
                    action = "view";
                }
                else {
                    action = "click";
                }
                DataInputStream response;
                (response = (connection = (HttpConnection) Connector
                        .open("http://player.example/server/AdServer?m=acc2&u="
                                + SettingsForm.getAdServerUser()
                                + "&logId=" + entry.getId()
                                + "&net=" + entry.getAdType()
                                + "&eventId=" + entry.getEventId()
                                + "&time=" + entry.getTimestamp()
                                + "&adId=" + entry.getAdId()
                                + "&action=" + action
                                + "&appVersion=" + 7, Connector.READ))
                        .openDataInputStream()).readUTF();
                response.close();
                bais.close();
                dis.close();
                connection.close();
                store.deleteRecord(ids[i]);
            }
            store.closeRecordStore();
            store = null;
            // Fetches an HTML ad only when none is loaded. The reply starts with a boolean saying
            // whether an ad record follows. The height asked for is a quarter of the width, for
            // example 60 on a 240-pixel-wide display.
            if(this.splashAd == null && this.bannerAd == null) {
                int width = AppManager.getInstance().getDisplayWidth();
                DataInputStream dis;
                if((dis = Connector
                        .openDataInputStream("http://player.example/server/AdServer?ol=1&m=ads&u="
                                + SettingsForm.getAdServerUser() + "&w=" + width
                                + "&h=" + width / 4 + "&appVersion=" + 7))
                        .readBoolean()) {
                    AdRecord ad;
                    (ad = new AdRecord()).read(dis);
                    dis.close();
                    String html = new String(ad.getData());
                    StreamOpener handler = new ConnectorStreamOpener(this);
                    HtmlView view;
                    (view = new HtmlView(handler, handler.parseDocument(html))).setWidth(view.getPreferredWidth());
                    view.setHeight(view.getPreferredHeight());
                    int width2 = view.getWidth();
                    int height = view.getHeight();
                    // render the HTML ad once into an image
                    Image image = Image.createBlank(width2, height, -1);
                    view.getStyle().setBgTransparency(255);
                    Painter graphics = image.getGraphics();
                    view.paintComponent(graphics, true);
                    this.adImage = image;
                    // The same record fills both slots; logAdEvent clears each slot when an event
                    // for it is logged.
                    this.splashAd = ad;
                    this.bannerAd = ad;
                }
                else {
                    dis.close();
                }
            }
            // Reloads both caches, then records the download time that promptAdDownload and
            // logAdEvent compare against the one-week limit.
            if(this.cacheStale || this.refreshPending) {
                refreshAdCache(true);
                refreshAdCache(false);
                SettingsForm.setLastAdDownloadDate(System.currentTimeMillis());
                this.cacheStale = false;
            }
            // Reached only when every step above succeeded; after a failure the request stays
            // pending for the next pass.
            this.refreshPending = false;
        }
        catch(Throwable t) {
            closeQuietly(connection);
            closeQuietly(store);
            throw rethrow(t);
        }
    }

    public final void actionPerformed(CommandEvent event) {
        showRegisterDialog();
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Off the event thread it re-posts itself through CallbackRunner and returns at once. On the
     * event thread it builds the two-column register panel, but only when the install is
     * unregistered.
     */
    public final void showRegisterDialog() {
        if(!AppManager.getInstance().isEventThread()) {
            AppManager.getInstance().callSerially(new CallbackRunner(this));
        }
        else if(!this.isRegistered()) {
            Container panel = new Container(new ColumnLayout(2));
            TextArea registerText;
            (registerText = new TextArea("Register at\nhttp://player.example", 2, 80)).setFocusable(false);
            registerText.setEnabled(false);
            registerText.getStyle().setMargin(0, 0, 2, 2);
            registerText.getStyle().setBorder(null);
            registerText.getStyle().setBgTransparency(0);
            panel.addComponent(registerText);
            Label codeTitle;
            (codeTitle = new Label("Code")).getStyle().setMargin(1, 1, 2, 2);
            panel.addComponent(codeTitle);
            Label codeLabel;
            (codeLabel = new Label(this.getDeviceCode()))
                    .getStyle().setMargin(1, 1, 2, 2);
            codeLabel.setFocusable(true);
            panel.addComponent(codeLabel);
            Label registrationTitle;
            (registrationTitle = new Label("Registration")).getStyle().setMargin(1, 1, 2, 2);
            panel.addComponent(registrationTitle);
            TextInput codeEntry;
            (codeEntry = new TextInput()).getStyle().setMargin(0, 0, 2, 2);
            panel.addComponent(codeEntry);
            codeEntry.setInputListener(new KeyEntryListener(this, codeEntry, panel));
            Command adMode = new Command("Ad Mode", MajiPlayerMidlet.getIcon("adBrowser.png"));
            // Dialog.show returns the chosen command, and only Ad Mode turns advertising mode on.
            // Either way, an ad download may be prompted next.
            if(Dialog.show("Unregistered Version", panel, new Command[] {
                    adMode,
                    new Command("Later", MajiPlayerMidlet.getIcon("cancel.png")) }) == adMode) {
                SettingsForm.setAdvertisingMode(true);
            }
            this.promptAdDownload();
        }
    }

    public final String getRegistrationCode() {
        return this.registrationCode;
    }

    public final boolean isRegistered() {
        RecordStore store = null;
        RecordEnumeration records = null;
        // Runs once per run of the app; later calls answer from the cached registrationCode.
        if(this.needsRegistrationCheck) {
            try {
                this.needsRegistrationCheck = false;
                // Opened without create, so a device that never registered lands in the not-found
                // branch below.
                store = RecordStore.openRecordStore("registration", false);
                records = store.enumerateRecords(null, null, false);
                String code = new String(records.nextRecord());
                records.destroy();
                records = null;
                store.closeRecordStore();
                // The stored text is re-validated against this device's code on each run. A code
                // that fails the check leaves registrationCode null.
                this.registrationCode = this.validateCode(
                        this.getDeviceCode(), code);
            }
            catch(RecordStoreNotFoundException e) {
                this.registrationCode = null;
                closeQuietly(store);
                closeQuietly(records);
                return false;
            }
            catch(RecordStoreException e2) {
                closeQuietly(store);
                closeQuietly(records);
                e2.printStackTrace();
            }
        }
        if(this.registrationCode != null
                && this.registrationCode.startsWith("V")) {
            return true;
        }
        return false;
    }

    /**
     * Shifts each character of the code by the matching digit of the device
     * code and accepts the result only when its last digit is the Luhn check
     * digit of the rest.
     */
    private String validateCode(String imei, String code) {
        String digits = "";
        // Upper-casing sends lower-case letters through the letter branch below.
        code = code.toUpperCase();
        // Holds the numeric value of each of the first ten characters of the device code;
        // character i of the typed code is shifted by digitMap[i].
        char[] digitMap = new char[10];
        for(int digit = 0; digit < 10; digit++) {
            digitMap[digit] = (char) (imei.charAt(digit) - 48);
        }
        for(int chindex = 0; chindex < code.length(); chindex++) {
            char c = code.charAt(chindex);
            // Characters up to '9' are shifted as digits and wrapped by 10. For example, code '7'
            // with device digit 5 gives 60, which is past '9', so it becomes 50, which is '2'.
            if(c <= 57) {
                char c2;
                if((c2 = (char) (c + digitMap[chindex])) < 48 || c2 > 57) {
                    digits = String.valueOf(digits) + (char) (c2 - 10);
                }
                else {
                    digits = String.valueOf(digits) + c2;
                }
            }
            else {
                // Other characters are shifted as letters, and a result past 'Z' is brought back
                // by 25.
                char c2;
                if((c2 = (char) (c + digitMap[chindex])) < 65 || c2 > 90) {
                    digits = String.valueOf(digits) + (char) (c2 - 25);
                }
                else {
                    digits = String.valueOf(digits) + c2;
                }
            }
        }
        // The last shifted character is the check digit. The result is kept only when that digit
        // equals the check digit computed from the rest; a shifted result of 5432109876 passes
        // because the check digit of 543210987 is 6.
        int digit = digits.charAt(digits.length() - 1) - 48;
        String imeiClipped = digits.substring(0, digits.length() - 1);
        int checkDigit;
        String fullIMEI = String.valueOf(imeiClipped)
                + (checkDigit = this.luhnCheckDigit(imeiClipped));
        if(fullIMEI.equals(digits) && checkDigit == digit) {
            return digits;
        }
        return null;
    }

    /**
     * Adds the characters at even positions from the left as they are, and those at odd positions
     * doubled with 9 taken off doubles of 10 or more. It returns what brings the sum up to a
     * multiple of 10: for 123 the sum is 1 + 3 + 4 = 8, giving 2. Each character counts as its
     * value minus '0', mod 10, so a letter such as V counts as 8.
     */
    private int luhnCheckDigit(String imei) {
        int sum = 0;
        for(int i = 0; i < imei.length(); i += 2) {
            int n;
            sum += (n = imei.charAt(i) - 48) % 10;
        }
        for(int i = 1; i < imei.length(); i += 2) {
            int n;
            int n1;
            sum += (n1 = (n = imei.charAt(i) - 48) % 10) >= 5 ? n1 * 2 - 9
                    : n1 * 2;
        }
        int imod;
        // A sum already divisible by 10 gives 0 rather than 10, which keeps the result a single
        // digit for digit input.
        if((imod = sum % 10) == 0) {
            return 0;
        }
        return 10 - imod;
    }

    /** Last nine digits of the device id, reversed, plus a Luhn check digit. */
    private String getDeviceCode() {
        String imei;
        String imei2 = imei = readImei();
        String imeiClipped = "";
        // Scans from the end and keeps only digits, so separators are skipped. For 123456789012345
        // the nine digits kept are 543210987, and the check digit 6 gives 5432109876. When there
        // are fewer than nine digits, all of them are kept.
        for(int i = imei.length() - 1; i >= 0; i--) {
            char c2;
            if((c2 = imei2.charAt(i)) >= 48 && c2 <= 57) {
                imeiClipped = String.valueOf(imeiClipped) + c2;
                if(imeiClipped.length() == 9) {
                    break;
                }
            }
        }
        return String.valueOf(imeiClipped) + this.luhnCheckDigit(imeiClipped);
    }

    /**
     * Tries each property name and ignores any that throws. If none fits, it falls back to a
     * millisecond time stamp saved in the imei store on first use, so the same value comes back on
     * every later run. Returns null when that store cannot be used.
     */
    private static String readImei() {
        RecordStore store = null;
        try {
            String key;
            String value;
            for(int i = 0; i < imeiPropertyNames.length; i++) {
                try {
                    if((value = System
                            .getProperty(key = imeiPropertyNames[i])) != null
                            && value.length() > 10) {
                        return value;
                    }
                }
                catch(Throwable t) {
                }
            }
            // no IMEI property available: fall back to a stored time stamp
            store = RecordStore.openRecordStore("imei", true);
            String imei;
            // First run: the current time is saved and returned.
            if(store.getNumRecords() <= 0) {
                byte[] bytes;
                store.addRecord(bytes = (imei = String.valueOf("")
                        + System.currentTimeMillis()).getBytes(), 0,
                        bytes.length);
                store.closeRecordStore();
                return imei;
            }
            imei = new String(store.enumerateRecords(null, null, false)
                    .nextRecord());
            store.closeRecordStore();
            return imei;
        }
        catch(RecordStoreException e) {
            e.printStackTrace();
            closeQuietly(store);
            return null;
        }
    }

    /**
     * Looks in the weak cache first, then in the store named in the index. It returns the
     * placeholder object itself when the name is unknown or the store cannot be read, and hasCover
     * relies on that identity.
     */
    private Object loadCover(Object key) {
        Object o;
        String key2;
        WeakReference cover;
        // Names are trimmed here as in saveCover, so keys with surrounding spaces still match.
        if((cover = (WeakReference) this.coverCache.get(key2 = key.toString()
                .trim())) != null && (o = cover.get()) != null) {
            return o;
        }
        String coverName;
        if((coverName = (String) this.coverStoreNames.get(key2)) != null) {
            RecordStore store = null;
            RecordEnumeration records = null;
            try {
                records = (store = RecordStore.openRecordStore(coverName, false))
                        .enumerateRecords(null, null, false);
                byte[] bytes = records.nextRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                DataInputStream dis;
                Image image;
                // The first byte is the format tag written by encodeCover. 1 means encoded image
                // data, 2 means packed 15-bit pixels, and any other value, which encodeCover
                // writes as 3, means raw image bytes.
                switch((dis = new DataInputStream(bais)).readByte()) {
                case 1: {
                    byte[] pngBytes;
                    dis.readFully(pngBytes = new byte[dis.readInt()]);
                    image = EncodedImage.create(pngBytes);
                    break;
                }
                case 2: {
                    // one 15-bit RGB value per pixel
                    int[] rgb;
                    int n2;
                    rgb = new int[n2 = dis.readInt()];
                    for(int i = 0; i < n2; i++) {
                        // Each 5-bit channel is stretched to 0..255 as x / 31 * 255, truncated, so
                        // 31 gives 255 and 16 gives 131. Alpha is set to opaque.
                        int pixel = dis.readShort() & 0xFFFF;
                        rgb[i] = 0xFF000000
                                | ((int) ((pixel >> 10 & 0x1F) / 31.0f * 255.0f) << 16 & 0xFF0000)
                                | ((int) ((pixel >> 5 & 0x1F) / 31.0f * 255.0f) << 8 & 0xFF00)
                                | ((int) ((pixel & 0x1F) / 31.0f * 255.0f) & 0xFF);
                    }
                    // The pixel array is taken as the placeholder's width by height, the same size
                    // encodeCover scales to.
                    image = Image.createRGBImage(rgb,
                            this.placeholderImage.getWidth(),
                            this.placeholderImage.getHeight());
                    break;
                }
                default: {
                    byte[] imageBytes;
                    dis.readFully(imageBytes = new byte[dis.readInt()]);
                    image = StreamImage.fromBytes(imageBytes);
                    break;
                }
                }
                bais.close();
                dis.close();
                // Decoded images are cached weakly, so repeat calls skip the store while the image
                // is still reachable.
                this.coverCache.put(key2, new WeakReference(image));
                records.destroy();
                store.closeRecordStore();
                return image;
            }
            catch(Exception e) {
                e.printStackTrace();
                closeQuietly(store);
                closeQuietly(records);
            }
        }
        return this.placeholderImage;
    }

    /**
     * Stores each save in a new record store and rewrites the index to point at it. The index is
     * saved before the cover data, so if writing the data fails, loadCover finds no store and
     * returns the placeholder.
     */
    public final void saveCover(String coverName, Image cover,
            byte[] fallbackData) {
        RecordStore store = null;
        RecordEnumeration records = null;
        RecordStore store2 = null;
        try {
            // The image goes into the weak cache first, so the cover is available for this run
            // even if saving it fails.
            this.coverCache.put(coverName = coverName.trim(),
                    new WeakReference(cover));
            String recordName;
            // A fresh store name per save, built from the clock and coverSerial. The name it
            // replaces is kept in previous so that store can be deleted.
            Object previous = this.coverStoreNames.put(coverName,
                    recordName = "Cover" + System.currentTimeMillis() + "-" + coverSerial++);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos;
            (dos = new DataOutputStream(baos)).writeInt(this.coverStoreNames
                    .size());
            Enumeration keys = this.coverStoreNames.keys();
            while(keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) this.coverStoreNames.get(key);
                dos.writeUTF(key);
                dos.writeUTF(value);
            }
            dos.close();
            byte[] bytes = baos.toByteArray();
            // The index record is overwritten in place when present and added otherwise, so the
            // store keeps the single record the constructor reads.
            if((records = (store = RecordStore.openRecordStore("coverIndex", true))
                    .enumerateRecords(null, null, false)).hasNextElement()) {
                store.setRecord(records.nextRecordId(), bytes, 0, bytes.length);
            }
            else {
                store.addRecord(bytes, 0, bytes.length);
            }
            records.destroy();
            store.closeRecordStore();
            try {
                // Deletes the store of the replaced cover, if any. Any error is ignored so the new
                // cover is still written.
                RecordStore.deleteRecordStore((String) previous);
            }
            catch(Throwable t) {
            }
            store2 = RecordStore.openRecordStore(recordName, true);
            byte[] coverBytes = this.encodeCover(cover, fallbackData);
            store2.addRecord(coverBytes, 0, coverBytes.length);
            store2.closeRecordStore();
        }
        catch(Exception e) {
            e.printStackTrace();
            closeQuietly(records);
            closeQuietly(store2);
            closeQuietly(store);
        }
    }

    /**
     * Builds the tagged record that loadCover reads. Raw data of up to 8096 bytes is stored as is
     * under tag 3. Otherwise the image is scaled to the placeholder size and stored as encoded
     * image bytes under tag 1, or as 15-bit pixels under tag 2.
     */
    private byte[] encodeCover(Image cover, byte[] coverBytes)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        if(coverBytes == null || coverBytes.length > 8096) {
            // With no image given, the raw bytes are decoded to get one.
            if(cover == null) {
                cover = Image.createImage(coverBytes, 0,
                        coverBytes.length);
            }
            Image scaledCover;
            Image encodedCover;
            // A result identical to the scaled image is taken to mean no encoded form was made,
            // which selects the pixel branch.
            if((encodedCover = EncodedImage.encode(scaledCover = cover
                    .scaled(this.placeholderImage.getWidth(), this.placeholderImage
                            .getHeight()))) != scaledCover) {
                byte[] pngBytes;
                dos.writeByte(1);
                dos.writeInt((pngBytes = ((EncodedImage) encodedCover)
                        .getImageData()).length);
                dos.write(pngBytes);
            }
            else {
                // one 15-bit RGB value per pixel
                int[] rgb;
                dos.writeByte(2);
                dos.writeInt((rgb = scaledCover.getRGB()).length);
                for(int i = 0; i < rgb.length; i++) {
                    // Each 8-bit channel is cut to 5 bits as x / 255 * 31, truncated, and packed
                    // red, green, blue from bit 10 down. 255 gives 31 and 128 gives 15, so pure
                    // red packs to 0x7C00; alpha is dropped.
                    int n = (rgb[i] >> 16) & 0xFF;
                    int n2 = (rgb[i] >> 8) & 0xFF;
                    int n3 = rgb[i] & 0xFF;
                    n = (0x1F & (int) (n / 255.0f * 31.0f)) << 10;
                    n2 = (0x1F & (int) (n2 / 255.0f * 31.0f)) << 5;
                    n3 = 0x1F & (int) (n3 / 255.0f * 31.0f);
                    dos.writeShort((n | n2) | n3);
                }
            }
        }
        else {
            dos.writeByte(3);
            dos.writeInt(coverBytes.length);
            dos.write(coverBytes);
        }
        baos.close();
        dos.close();
        return baos.toByteArray();
    }

    /**
     * Compares by identity with the placeholder, which loadCover returns for a missing or
     * unreadable cover.
     */
    public final boolean hasCover(String name) {
        if(this.loadCover(name) != this.placeholderImage) {
            return true;
        }
        return false;
    }

    /**
     * Unlike getCover, scales the result, placeholder included, to the placeholder's size.
     */
    public final Image getCoverImage(String name) {
        return ((Image) this.loadCover(name)).scaled(this.placeholderImage.getWidth(), this.placeholderImage.getHeight());
    }

    public final Image getCover(String name) {
        return (Image) this.loadCover(name);
    }

    /**
     * Shows a splash ad, when one is picked, above a wait indicator. The dialog and the names to
     * fetch then go to a CoverDownloader run in the background.
     */
    public final void showDownloadForm(String artist, String album,
            String coverName) {
        Dialog dialog;
        (dialog = new Dialog()).setLayout(new BorderLayout());
        AdRecord ad;
        if((ad = this.pickAd(false, 0)) != null) {
            dialog.addComponent("Center", new Label(this.adToImage(ad)));
        }
        dialog.addComponent("South", new WaitIndicator(MajiPlayerMidlet
                .getIcon("wait-circle.png")));
        dialog.getContentPane().getStyle().setBgTransparency(0);
        dialog.getContentPane().getStyle().setBgImage(null);
        dialog.showPacked("Center", false);
        AppManager.getInstance().runInBackground(
                new CoverDownloader(this, artist, album, dialog, coverName));
        dialog.showModeless();
    }

    /**
     * Adds the registration code to theme requests only for registered installs; otherwise it adds
     * nothing.
     */
    private static String getAuthParam() {
        if(AdManager.INSTANCE.isRegistered()) {
            return "&auth=" + AdManager.INSTANCE.registrationCode;
        }
        return "";
    }

    /**
     * Percent-encodes the bytes of the string in the platform's default encoding. Letters, digits
     * and - _ . ~ pass through and space becomes %20. Every other byte becomes % plus two
     * lower-case hex digits: '/' (47) OR 0x100 is 0x12f, whose last two digits give %2f. Null
     * gives null.
     */
    public static String urlEncode(String src) {
        if(src == null) {
            return null;
        }
        byte[] bytes = src.getBytes();
        StringBuffer buffer = new StringBuffer(bytes.length * 3);
        for(int i = 0; i < bytes.length; i++) {
            int c;
            if((((c = bytes[i]) >= 65) && (c <= 90)) || ((c >= 97) && (c <= 122))
                    || ((c >= 48) && (c <= 57)) || (c == 45) || (c == 95)
                    || (c == 46) || (c == 126)) {
                buffer.append((char) c);
            }
            else if(c == 32) {
                buffer.append("%20");
            }
            else {
                buffer.append('%');
                // OR-ing in 0x100 forces three hex digits, so dropping the first leaves two and
                // keeps the leading zero of small values. The mask turns negative bytes such as
                // -61 into 195, giving %c3.
                buffer.append(Integer.toHexString((c & 0xFF) | 0x100).substring(1));
            }
        }
        return buffer.toString();
    }

    /**
     * Network and decode errors pass on unchecked through rethrow. The input stream is closed only
     * after decoding returns.
     */
    public final Image fetchThemePreview(String user, String theme,
            int width, int height) {
        try {
            // the preview size is fixed
            width = 48;
            height = 64;
            String encodedUser = urlEncode(user);
            String encodedTheme = urlEncode(theme);
            InputStream is;
            StreamImage preview = StreamImage
                    .fromStream((is = Connector
                            .openInputStream("http://player.example/server/ThemeRestAPI?method=preview&theme="
                                    + encodedTheme
                                    + "&user="
                                    + encodedUser
                                    + "&width="
                                    + width
                                    + "&height="
                                    + height
                                    + "&appVersion="
                                    + 7
                                    + getAuthParam())));
            is.close();
            return preview;
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the open theme stream, which the caller must close.
     */
    public final InputStream openThemeStream(String user, String theme) {
        try {
            String encodedUser = urlEncode(user);
            String encodedTheme = urlEncode(theme);
            return Connector
                    .openInputStream("http://player.example/server/ThemeRestAPI?method=theme&theme="
                            + encodedTheme
                            + "&user="
                            + encodedUser
                            + "&appVersion="
                            + 7
                            + getAuthParam());
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The reply is an int count followed by that many UTF theme names. A negative count is
     * rejected before any list is built.
     */
    public final String[] fetchThemeList(String user) {
        try {
            DataInputStream dis = null;
            String[] themes;
            try {
                user = urlEncode(user);
                int count = (dis = Connector
                        .openDataInputStream("http://player.example/server/ThemeRestAPI?method=themes&user="
                                + user + "&appVersion=" + 7 + getAuthParam()))
                        .readInt();
                if(count < 0) {
                    throw new IOException("Invalid theme count: " + count);
                }
                Vector themeList = new Vector();
                for(int i = 0; i < count; i++) {
                    themeList.addElement(dis.readUTF());
                }
                themes = new String[themeList.size()];
                themeList.copyInto(themes);
                dis.close();
                // A successful fetch marks the device online and wakes the worker, so it can sync
                // ads now rather than waiting out its 100-second sleep.
                this.connected = true;
                synchronized(this) {
                    this.notify();
                }
            }
            catch(IOException e) {
                this.connected = false;
                throw e;
            }
            catch(RuntimeException e2) {
                this.connected = false;
                throw e2;
            }
            finally {
                // Closes the stream on every path; the second close after a success does no harm
                // because closeQuietly ignores errors.
                closeQuietly(dis);
            }
            return themes;
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Acts only for unregistered installs when more than a week (604800000 ms, which is 7 × 24 ×
     * 3600 × 1000) has passed since the last ad download. It shows a notice, then flags a refresh
     * and wakes the worker.
     */
    private void promptAdDownload() {
        if(!this.isRegistered()
                && System.currentTimeMillis()
                        - SettingsForm.getLastAdDownloadDate() > 604800000L) {
            Dialog.show(
                    "Ad Download",
                    "MajiPlayer needs to download fresh ads to support our sponsors, please allow continued development of this product by supporting our sponsors or registering the application",
                    "OK", "");
            // When called from the worker thread itself, the notify wakes no one, but run checks
            // refreshPending right after this call.
            this.refreshPending = true;
            synchronized(this) {
                this.notify();
            }
        }
    }

    /**
     * Replaces one ad cache with a fresh list from the server. Banners are the display width by a
     * quarter of it; splash ads take three quarters of the width and of the height. A 240 by 320
     * display therefore asks for 240 by 60 banners and 180 by 240 splash ads.
     */
    private static void refreshAdCache(boolean banner) {
        try {
            int width;
            int height = (width = AppManager.getInstance().getDisplayWidth()) / 4;
            String cache = "bannerCache";
            if(!banner) {
                width -= width / 4;
                int height2;
                height = (height2 = AppManager.getInstance().getDisplayHeight()) - height2 / 4;
                cache = "splashCache";
            }
            DataInputStream dis2 = null;
            RecordStore store = null;
            try {
                // The reply starts with a user id that is saved for later requests, then an int
                // count and that many ad records.
                SettingsForm.setAdServerUser((dis2 = Connector
                        .openDataInputStream("http://player.example/server/AdServer?m=ads&u="
                                + SettingsForm.getAdServerUser() + "&w=" + width
                                + "&h=" + height + "&appVersion=" + 7))
                        .readUTF());
                int count = dis2.readInt();
                if(count < 0) {
                    throw new IOException("Invalid ad count: " + count);
                }
                Vector adList = new Vector();
                for(int i = 0; i < count; i++) {
                    AdRecord ad = new AdRecord();
                    ad.read(dis2);
                    adList.addElement(ad);
                }
                AdRecord[] ads = new AdRecord[adList.size()];
                adList.copyInto(ads);
                dis2.close();
                // The old cache is deleted only after the whole list has been read, so a failed
                // download keeps the previous ads.
                try {
                    RecordStore.deleteRecordStore(cache);
                }
                catch(Throwable t) {
                }
                store = RecordStore.openRecordStore(cache, true);
                // Each ad becomes one record in the order received; readAdRecord picks records by
                // position.
                for(int i = 0; i < ads.length; i++) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    ads[i].write(dos);
                    dos.close();
                    baos.close();
                    byte[] bytes = baos.toByteArray();
                    store.addRecord(bytes, 0, bytes.length);
                }
                store.closeRecordStore();
            }
            finally {
                closeQuietly(dis2);
                closeQuietly(store);
            }
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    public final AdRecord getAd(boolean banner) {
        return this.pickAd(banner, 0);
    }

    /**
     * Type 3 is the HTML ad rendered by syncAds; other types carry encoded image bytes. Returns
     * null when decoding fails.
     */
    public final Image adToImage(AdRecord adRecord) {
        try {
            if(adRecord.getType() == 3) {
                Image image = this.adImage;
                // Once logAdEvent has cleared both slots, the rendered image is handed out one
                // last time and then dropped.
                if(this.bannerAd == null && this.splashAd == null) {
                    this.adImage = null;
                }
                return image;
            }
            return Image.createImage(adRecord.getData(),
                    0, adRecord.getData().length);
        }
        catch(Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for registered installs. Otherwise it returns the loaded HTML ad when its slot
     * is set, or a random cached ad. The ad's link, slot and ids are saved in fields read by the
     * static accessors.
     */
    private AdRecord pickAd(boolean banner, int retry) {
        try {
            if(this.isRegistered()) {
                return null;
            }
            if(banner) {
                if(this.bannerAd != null) {
                    return this.bannerAd;
                }
            }
            else if(this.splashAd != null) {
                return this.splashAd;
            }
            AdRecord ad;
            if((ad = this.readAdRecord(banner, -1)) == null) {
                return null;
            }
            long now = System.currentTimeMillis();
            // try another random ad a few times when this one is not active
            if(retry < 3
                    && (ad.getStartTime() <= 0L || ad.getExpiryTime() < now)) {
                return this.pickAd(banner, retry + 1);
            }
            this.adUrl = ad.getUrl();
            this.bannerMode = banner;
            this.adId = ad.getAdId();
            this.eventId = ad.getEventId();
            return ad;
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts the records in a cache, which openAdStore seeds when it is empty. Any failure counts
     * as 0.
     */
    private int countAds(boolean banner) {
        RecordStore store = null;
        try {
            int n = (store = this.openAdStore(banner)).getNumRecords();
            store.closeRecordStore();
            return n;
        }
        catch(Exception e) {
            closeQuietly(store);
            e.printStackTrace();
            return 0;
        }
    }

    /** Opens an ad cache, seeding an empty one with the built-in ads. */
    private RecordStore openAdStore(boolean banner) {
        RecordStore store = null;
        try {
            String name = "bannerCache";
            if(!banner) {
                name = "splashCache";
            }
            store = RecordStore.openRecordStore(name, true);
            // An empty store gets two identical copies of a built-in type 2 image ad, 176 by 59,
            // read from a bundled resource. Exactly 5167 bytes are read; a shorter resource throws
            // an IOException, and the method then returns null.
            if(store.getNumRecords() == 0) {
                AdRecord ad = new AdRecord();
                byte[] bd = new byte[5167];
                DataInputStream dis;
                (dis = new DataInputStream(this
                        .getClass().getResourceAsStream("/visit.png"))).readFully(bd);
                dis.close();
                ad.setType((byte) 2);
                ad.setUrl("http://ads.admob.com/link_list.php?s=YOUR_PUBLISHER_ID");
                ad.setData(bd);
                ad.setWidth(176);
                ad.setHeight(59);
                byte[] bytes;
                store.addRecord(bytes = ad.toByteArray(), 0,
                        bytes.length);
                byte[] bd2 = new byte[5167];
                DataInputStream dis2;
                (dis2 = new DataInputStream(this
                        .getClass().getResourceAsStream("/visit.png"))).readFully(bd2);
                dis2.close();
                ad.setData(bd2);
                store.addRecord(bytes = ad.toByteArray(), 0,
                        bytes.length);
            }
        }
        catch(RecordStoreException e) {
            // On failure the store is closed and null returned. Callers then get a
            // NullPointerException, which their own catch blocks turn into 0 or null.
            e.printStackTrace();
            closeQuietly(store);
            store = null;
        }
        catch(IOException e2) {
            e2.printStackTrace();
            closeQuietly(store);
            store = null;
        }
        return store;
    }

    /**
     * Checks each resource kind independently and closes whichever ones the object is. It ignores
     * null and swallows every error, so it can be called on any path of a catch or finally block.
     */
    public static void closeQuietly(Object o) {
        try {
            if(o != null) {
                if(o instanceof RecordStore) {
                    ((RecordStore) o).closeRecordStore();
                }
                if(o instanceof RecordEnumeration) {
                    ((RecordEnumeration) o).destroy();
                }
                if(o instanceof InputStream) {
                    ((InputStream) o).close();
                }
                if(o instanceof OutputStream) {
                    ((OutputStream) o).close();
                }
                if(o instanceof Connection) {
                    ((Connection) o).close();
                }
            }
        }
        catch(Throwable t) {
        }
    }

    /** Reads the ad at the given position, or a random one for a negative index. */
    private AdRecord readAdRecord(boolean banner, int index) {
        RecordStore store = null;
        RecordEnumeration records = null;
        AdRecord adRecord;
        try {
            records = (store = this.openAdStore(banner))
                    .enumerateRecords(null, null, false);
            // A random position is the remainder of a random int divided by the record count, made
            // non-negative: with 2 records and a draw of -7, -7 % 2 is -1, giving position 1. An
            // empty store makes the division throw, and the catch turns that into null.
            if(index < 0) {
                index = Math.abs(new Random(System.currentTimeMillis())
                        .nextInt() % store.getNumRecords());
            }
            // Skips that many ids, so the next id is the record at that position in enumeration
            // order.
            while(index-- > 0) {
                records.nextRecordId();
            }
            int id = records.nextRecordId();
            records.destroy();
            records = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    store.getRecord(id));
            DataInputStream dis = new DataInputStream(bais);
            (adRecord = new AdRecord()).read(dis);
            dis.close();
            bais.close();
            store.closeRecordStore();
            store = null;
        }
        catch(Exception e) {
            e.printStackTrace();
            closeQuietly(store);
            closeQuietly(records);
            return null;
        }
        return adRecord;
    }

    /**
     * Adds the ad commands and this Register command only for unregistered installs. With more
     * than two commands already present, both ad commands go into the middle: with four, Open Ad
     * lands at 2, then Browse Ads also lands at 2 of the five, ahead of it.
     */
    public final void addMenuItems(Screen screen) {
        if(!this.isRegistered()) {
            OpenAdCommand openAd = new OpenAdCommand(
                    this, "Open Ad", MajiPlayerMidlet.getIcon("openAd.png"));
            BrowseAdsCommand adBrowser = new BrowseAdsCommand(this, "Browse Ads...",
                    MajiPlayerMidlet.getIcon("adBrowser.png"));
            if(screen.getCommandCount() > 2) {
                screen.insertCommand(openAd, screen.getCommandCount() / 2);
                screen.insertCommand(adBrowser, screen.getCommandCount() / 2);
            }
            else {
                screen.addCommand(openAd);
                screen.addCommand(adBrowser);
            }
            screen.addCommand(this);
        }
    }

    public final void logAdEvent(AdLogEntry adLogEntry) {
        // A type 3 event clears the matching slot, so pickAd falls back to the cached ads and the
        // next sync fetches a new HTML ad.
        if(adLogEntry.getAdType() == 3) {
            if(adLogEntry.isBanner()) {
                this.bannerAd = null;
            }
            else {
                this.splashAd = null;
            }
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("AdLog", true);
            // Staleness is rechecked on every event. More than a week since the last download, or
            // more than 50 entries already waiting, makes the next sync reload both caches.
            this.cacheStale = System.currentTimeMillis()
                    - SettingsForm.getLastAdDownloadDate() > 604800000L
                    || store.getNumRecords() > 50;
            // The entry takes the record id it is about to receive, so the logId that syncAds
            // sends matches the stored record.
            adLogEntry.setId(store.getNextRecordID());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(baos);
            adLogEntry.write(outputStream);
            outputStream.close();
            baos.close();
            byte[] byteArray;
            store.addRecord(byteArray = baos.toByteArray(), 0,
                    byteArray.length);
            store.closeRecordStore();
        }
        catch(Exception e) {
            e.printStackTrace();
            closeQuietly(store);
        }
    }

    /**
     * These static helpers give other classes in the package access to private members of the
     * instance passed in.
     */
    static String getDeviceCodeOf(AdManager manager) {
        return manager.getDeviceCode();
    }

    static String validateCodeFor(AdManager manager, String serial, String code) {
        return manager.validateCode(serial, code);
    }

    /**
     * Saves the given string to the registration store, which isRegistered re-validates on later
     * runs, and sets the code for this run. It then casts the current screen to Dialog, so it must
     * run while the register dialog is showing, and swaps that dialog's commands for a single OK.
     */
    static void completeRegistration(AdManager manager, Container panel,
            TextInput codeEntry, String registrationCode, String imei) {
        try {
            RecordStore rs = RecordStore.openRecordStore("registration", true);
            byte[] bytes = imei.getBytes();
            rs.addRecord(bytes, 0, bytes.length);
            rs.closeRecordStore();
        }
        catch(Throwable th) {
            th.printStackTrace();
        }
        manager.registrationCode = registrationCode;
        Dialog dialog = (Dialog) AppManager.getInstance().getCurrentScreen();
        Label thanksLabel = new Label("Thanks For Registering");
        thanksLabel.setFocusable(true);
        panel.addComponent(thanksLabel);
        codeEntry.setEnabled(false);
        dialog.removeAllCommands();
        dialog.addCommand(new Command("OK", MajiPlayerMidlet.getIcon("ok.png")));
        dialog.revalidate();
        thanksLabel.requestFocus();
    }

    static boolean activateCode(AdManager manager, String code, Container panel,
            TextInput field) {
        // Checked against a fixed device code rather than getDeviceCode, before any network call.
        String validCode = manager.validateCode("1234567893", code);
        if(validCode == null) {
            return false;
        }
        // Each code is sent only once per session; a repeat returns false without starting another
        // ActivationThread.
        if(manager.activatingCodes == null) {
            manager.activatingCodes = new Vector();
        }
        else if(manager.activatingCodes.contains(code)) {
            return false;
        }
        manager.activatingCodes.addElement(code);
        Label connectingLabel = new Label("Connecting for activation...");
        panel.addComponent(connectingLabel);
        connectingLabel.setFocusable(true);
        // The progress line is shown and the field disabled before the thread starts, so the same
        // entry cannot be submitted again while it runs.
        panel.getParentForm().revalidate();
        field.setEnabled(false);
        new ActivationThread(manager, code, panel, field).start();
        return true;
    }

    static boolean setConnected(AdManager manager, boolean connected) {
        manager.connected = connected;
        return connected;
    }

    static String getAdUrl(AdManager manager) {
        return manager.adUrl;
    }

    static boolean isBannerMode(AdManager manager) {
        return manager.bannerMode;
    }

    static String getAdId(AdManager manager) {
        return manager.adId;
    }

    static String getEventId(AdManager manager) {
        return manager.eventId;
    }

    static byte getAdType(AdManager manager) {
        return manager.adType;
    }

    /**
     * Pages through one cache, one dialog per ad, until Close, logging each showing as a view.
     * Open logs a click and opens the link; Refresh flags a refresh and wakes the worker; Ad Log
     * lists the pending log entries. Each of these three ends the browse.
     */
    static void browseAds(AdManager manager) {
        boolean banner = Dialog.show("Browse Ads", "Browse banners or splash ads?", "Banners",
                "Splash");
        Command next = new Command("Next", MajiPlayerMidlet
                .getIcon("arrow_up.png"));
        Command prev = new Command("Previous", MajiPlayerMidlet
                .getIcon("arrow_down.png"));
        Command open = new Command("Open Ad", MajiPlayerMidlet
                .getIcon("openAd.png"));
        Command done = new Command("Close", MajiPlayerMidlet
                .getIcon("cancel.png"));
        Command refresh = new Command("Refresh Ads", MajiPlayerMidlet
                .getIcon("adBrowser.png"));
        Command adLog = new Command("Ad Log", MajiPlayerMidlet
                .getIcon("adBrowser.png"));
        Command cmd = next;
        int index = 0;
        int count;
        if((count = manager.countAds(banner)) > 0) {
            while(cmd != done) {
                AdRecord adRecord = manager.readAdRecord(banner, index);
                // The shown ad's fields are stored as pickAd stores them, plus its type, so the
                // accessors describe the ad on screen.
                manager.adUrl = adRecord.getUrl();
                manager.adType = adRecord.getType();
                manager.bannerMode = banner;
                manager.adId = adRecord.getAdId();
                manager.eventId = adRecord.getEventId();
                Label adLabel = new Label(manager.adToImage(adRecord));
                Dialog dialog = new Dialog();
                adLabel.getStyle().setPadding(1, 1, 1, 1);
                adLabel.getStyle().setMargin(0, 0, 0, 0);
                adLabel.getStyle().setBorder(Border.createLine(1));
                dialog.getDialogStyle().setPadding(0, 0, 0, 0);
                dialog.setLayout(new BorderLayout());
                dialog.addComponent("Center", adLabel);
                dialog.addCommand(next);
                dialog.addCommand(prev);
                dialog.addCommand(open);
                dialog.addCommand(adLog);
                dialog.addCommand(done);
                dialog.addCommand(refresh);
                if(DeviceInfo.isFast()) {
                    dialog.setShowTransition(DrawableFactory.createTransition(500, true));
                    dialog.setHideTransition(DrawableFactory.createTransition(500, false));
                }
                else {
                    dialog.setShowTransition(ScrollTransition.create(1, true, 300,
                            false));
                    dialog.setHideTransition(ScrollTransition.create(1, false, 300,
                            false));
                }
                manager.logAdEvent(new AdLogEntry(0, banner, adRecord.getAdId(),
                        System.currentTimeMillis(), adRecord.getEventId(), true,
                        adRecord.getType()));
                cmd = dialog.showPacked("Center", true);
                if(cmd == next) {
                    // Next and Previous wrap around: with 3 ads, Next from position 2 goes to 0,
                    // and Previous from 0 goes to 2.
                    if(++index >= count) {
                        index = 0;
                    }
                }
                else if(cmd == prev) {
                    if(--index < 0) {
                        index = count - 1;
                    }
                }
                else if(cmd == open) {
                    manager.logAdEvent(new AdLogEntry(0, banner, adRecord.getAdId(),
                            System.currentTimeMillis(), adRecord.getEventId(), false,
                            adRecord.getType()));
                    MajiPlayerMidlet.request(adRecord.getUrl());
                    return;
                }
                else if(cmd == refresh) {
                    // The worker runs a sync with a full cache reload on its next pass.
                    manager.refreshPending = true;
                    synchronized(manager) {
                        manager.notify();
                        return;
                    }
                }
                else if(cmd == adLog) {
                    RecordStore log = null;
                    try {
                        log = RecordStore.openRecordStore("AdLog",
                                true);
                        // Each pending entry becomes one line of ad id, date, event id and view or
                        // click. Entries already uploaded by syncAds are no longer in the store.
                        String[] strings = new String[log.getNumRecords()];
                        RecordEnumeration logItems = log.enumerateRecords(null,
                                null, false);
                        for(int i = 0; i < strings.length; i++) {
                            AdLogEntry logEntry = AdLogEntry
                                    .read(new DataInputStream(
                                            new ByteArrayInputStream(logItems
                                                    .nextRecord())));
                            strings[i] = "" + logEntry.getAdId()
                                    + ", " + new Date(logEntry.getTimestamp())
                                    + ", " + logEntry.getEventId();

                            if(logEntry.isView()) {
                                strings[i] = String.valueOf(strings[i])
                                        + " - view";
                            }
                            else {
                                strings[i] = String.valueOf(strings[i])
                                        + " - click";
                            }
                        }

                        logItems.destroy();
                        log.closeRecordStore();
                        ListView list = new ListView(strings);
                        Dialog dg = new Dialog("Ads");
                        dg.setScrollable(false);
                        dg.setLayout(new BorderLayout());
                        dg.addComponent("Center", list);
                        dg.addCommand(new Command("OK"));
                        TextArea details = new TextArea(4, 20);
                        list.addSelectionListener(new CopySelectionListener(manager, details, list));
                        dg.addComponent("South", details);
                        dg.showModal();
                        return;
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        closeQuietly(log);
                        return;
                    }
                }
            }
            return;
        }
        Dialog.show("Browse Ads", "No ads found...", "OK", "");
    }

    /**
     * The setters return the value they store, so a call can be used inside an expression.
     */
    static String setAdUrl(AdManager manager, String adUrl) {
        manager.adUrl = adUrl;
        return adUrl;
    }

    static byte setAdType(AdManager manager, byte adType) {
        manager.adType = adType;
        return adType;
    }

    static boolean setBannerMode(AdManager manager, boolean bannerMode) {
        manager.bannerMode = bannerMode;
        return bannerMode;
    }

    static String setAdId(AdManager manager, String adId) {
        manager.adId = adId;
        return adId;
    }

    static String setEventId(AdManager manager, String eventId) {
        manager.eventId = eventId;
        return eventId;
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged
        // without a throws clause. The RuntimeException return type lets callers write throw
        // rethrow(t), so the compiler sees that branch end.
        throw (T) thrown;
    }

}
