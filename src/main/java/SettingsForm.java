/*
 * Builds a settings screen and keeps each setting in device record stores. A plain setting lives
 * alone in a store named by its key: booleans as one byte, 1 or 0, and strings as their bytes,
 * with a default returned when the store is empty or fails to open. Built-in themes load from jar
 * resources. Downloaded themes are split over chunk stores named the theme plus an index, and the
 * shared "themes" store holds one entry per theme, the name plus its last index, and one
 * "selected=" record. Package-level static helpers that take a form give listener classes access
 * to its private state and to the setters.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SettingsForm extends Screen {
	
	/**
	 * Built-in theme names, loaded from the resource "/<name>.res" and always listed before stored
	 * themes.
	 */
	private static final String[] defaultThemes = new String[] { "Wood" };
	
	private static String[] transitionNames = {"None", "Slide", "Fade", "Drawer", "Swing In", "Cube", "Rotate", "Fly In"};
	private static String[] shortTransitionNames = {"None", "Slide", "Fade", "Drawer"};
	/**
	 * Set once in the static initializer; the menuTransition byte is used as an index into this
	 * array when the menu is built.
	 */
	private static String[] transitionChoices;
	
	private ListView themeList;
	/**
	 * The theme list and its names are replaced on every buildMenu call, so getThemeList and
	 * getThemeNames return those of the last build.
	 */
	private Vector themeNames;

	public SettingsForm() {
		super("Settings ");
		
		setStyle(new MenuScreenStyle(2));
		
		buildMenu();
		
		addCommand(new DeleteThemeCommand(this, "Delete Theme"));
		addCommand(new ThemeBrowser(this, "More Themes..."));
	}
	
	private void buildMenu() {		
		// Clearing first lets rebuildMenu call this again without adding the components twice.
		removeAll();
		
		final Container themePane = new Container(new BorderLayout());
		Label themeLabel = new Label("Theme");
		themeLabel.getPreferredSize().setWidth(150);

		themePane.addComponent("West", themeLabel);
		
		themeNames = loadThemeNames();
		themeList = new ListView(themeNames);
		// indexOf gives -1 when the stored selection is not among the listed names, and that value
		// is passed on unchanged.
		themeList.setSelectedIndex(themeNames.indexOf(getSelectedTheme()));
		
		ChoiceWidget themeChoicew = new ChoiceWidget(themeList);
		themePane.addComponent("Center", themeChoicew);
		
		themeChoicew.setListener(new ThemeChangeListener(this, themeChoicew));
		
		addComponent(themePane);
		
		final CheckBox autoDownLyrics = new CheckBox("Auto Download Lyrics");
		final CheckBox coverFlow = new CheckBox("3D Album View");
		final CheckBox autoLyricsScroll = new CheckBox("Auto Scroll Lyrics");
		final CheckBox touchEnabled = new CheckBox("Finger Touch");
		
		autoDownLyrics.getPreferredSize().setWidth(150);
		coverFlow.getPreferredSize().setWidth(150);
		autoLyricsScroll.getPreferredSize().setWidth(150);
		touchEnabled.getPreferredSize().setWidth(150);

		autoDownLyrics.setCheckable(true);
		coverFlow.setCheckable(true);
		// Each checkbox reads its own key and is unchecked when no value is stored; the touch box
		// instead defaults to the device's finger-touch flag.
		autoDownLyrics.setSelected(getBooleanSetting("autoDownloadLyrics", false));
		coverFlow.setSelected(getBooleanSetting("coverFlow", false));
		
		autoLyricsScroll.setCheckable(true);
		autoLyricsScroll.setSelected(getBooleanSetting("AutoScrollLyrics", false));
		
		touchEnabled.setCheckable(true);
		touchEnabled.setSelected(isTouchEnabled());
		
		autoDownLyrics.setListener(new AutoLyricsListener(this, autoDownLyrics));

		autoLyricsScroll.setListener(new LyricsScrollListener(this, autoLyricsScroll));
		touchEnabled.setListener(new TouchToggleListener(this, touchEnabled));

		coverFlow.setListener(new CoverFlowListener(this, coverFlow));
		
		final Container fxPanel = new Container(new BorderLayout());
		Label fxLabel = new Label("Menu Fx");
		fxPanel.addComponent("West", fxLabel);
		fxLabel.getPreferredSize().setWidth(150);
		final ChoiceWidget fxChoicew = new ChoiceWidget(transitionChoices);
		// With no saved value the default byte 1 is used, so a first run selects the second
		// choice.
		fxChoicew.setSelectedIndex(loadSettingBytes("menuTransition", new byte[]{1})[0]);
		fxChoicew.setListener(new MenuFxListener(this, fxChoicew));
		fxChoicew.setCyclic(true);
		
		fxPanel.addComponent("Center", fxChoicew);
		
		// Components appear in the order they are added, which differs from the order the
		// checkboxes are created above.
		addComponent(autoDownLyrics);
	
		addComponent(autoLyricsScroll);
		addComponent(coverFlow);
		addComponent(touchEnabled);
		addComponent(fxPanel);
	}
	
	static {
		// Static initializers run in textual order, so both name arrays above already exist here;
		// low-end devices are offered only the first four choices.
		if (!DeviceInfo.isLowEnd()) {
			transitionChoices = transitionNames;
		}
		else {
			transitionChoices = shortTransitionNames;
		}
	}

	
	/**
	 * The stored byte defaults to 1; each case builds a pair of styles, and case 2 reuses one
	 * instance for both slots. Index 0 and any value outside 1..7 reach the end and get an array
	 * of two null entries.
	 */
	public static TransitionStyle[] getMenuTransitions() {
		int transition = loadSettingBytes("menuTransition", new byte[]{1})[0];
		switch(transition) {
		case 1:
			// Cases 1 and 3 differ only in the first argument, 1 versus 0; within each pair, the
			// two styles differ only in the boolean flag.
			return  new TransitionStyle[]{ScrollTransition.create(
					1,
					true, 300, false),
					ScrollTransition.create(
							1,
							false, 300, false)
					};
		case 2:
			TransitionStyle slide = ScrollTransition.create(300);
			return new TransitionStyle[]{slide, slide};
		case 3:
			return new TransitionStyle[]{ScrollTransition.create(
					0,
					true, 300, false),
					ScrollTransition.create(
							0,
							false, 300, false)
					};
		case 4:
			return new TransitionStyle[]{DrawableFactory.createFade(500, false),
					DrawableFactory.createFade(500, false)};
		case 5:
			return new TransitionStyle[]{
					DrawableFactory.createSlide(500, false),
					DrawableFactory.createSlide(500, true)};
		case 6:
			return new TransitionStyle[]{
					DrawableFactory.createSwing(500, true),
					DrawableFactory.createSwing(500, false)};
		case 7:
			return new TransitionStyle[]{
					DrawableFactory.createFlip(400),
					DrawableFactory.createFlip(400)};
		}
		
		return  new TransitionStyle[2];
	}
	
	public static void applyTheme(final ResourceBundle menuBundle) {
		// Only the table of the first key is used; the touch paddings are written into that table
		// before it is applied.
		final Hashtable ht = menuBundle.getTable(menuBundle.getKeys()[0]);
		if (isTouchEnabled()) {
			ht.put("padding", "8,8,6,6");
			ht.put("SoftButton.padding", "8,8,6,6");
		}
		
		ThemeRegistry.getInstance().apply(ht);
	}
	
	/**
	 * Returns the built-in names followed by every stored theme, skipping the selection record and
	 * any duplicates. Each entry loses its last character, the chunk index, so "Dark2" lists as
	 * "Dark". Errors are logged, and whatever was gathered before the error is still returned.
	 */
	private static Vector loadThemeNames() {
		Vector themes = new Vector();
		for (int i = 0; i < defaultThemes.length; i++) {
			themes.addElement(defaultThemes[i]);
		}
		
		try{
			// The third argument, 1, is the value of AUTHMODE_ANY, the mode passed elsewhere by
			// name.
			RecordStore store = RecordStore.openRecordStore("themes", true, 1, true);

			RecordEnumeration e = store.enumerateRecords(null, null, true);
			while (e.hasNextElement()) {
				byte[] r = e.nextRecord();
				String record = new String(r);
				record = record.substring(0, record.length() - 1);
				if (record.indexOf("selected") < 0) {
					if (!themes.contains(record)) {
						themes.addElement(record);
					}
				}
			}

			store.closeRecordStore();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return themes;
	}

	// The theme is split over record stores named theme + index, each filled up to its available size;
	// the "themes" store then gets an entry of the name followed by the last index.
	public static void saveThemeData(String theme, InputStream fis) {
		try {
			RecordStore store = null;
			// ri is the index of the chunk store currently being filled and ends up as the last
			// index written.
			int ri = 0;
			try {
				String themeName = theme + 0;
				store = RecordStore.openRecordStore(themeName, true,
						RecordStore.AUTHMODE_ANY, true);
				int buffSize = store.getSizeAvailable();
				ByteArrayOutputStream bbos = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int rc;
				while ((rc = fis.read(b)) > 0) {
					// The size check runs before a read is buffered. With 3000 bytes available and
					// 1024-byte reads, the third read would make 3072, so 2048 bytes go to store 0
					// and the third read starts store 1.
					if ((bbos.toByteArray().length + rc) > buffSize) {
						store.addRecord(bbos.toByteArray(), 0,
								bbos.toByteArray().length);
						store.closeRecordStore();

						themeName = theme + (++ri);
						store = RecordStore.openRecordStore(themeName, true,
								RecordStore.AUTHMODE_ANY, true);
						buffSize = store.getSizeAvailable();
						bbos.close();
						bbos = new ByteArrayOutputStream();
					}
					bbos.write(b, 0, rc);
				}

				fis.close();
				// After a rollover the buffer always holds the read that caused it, so it is empty
				// here only when the stream gave no bytes; ri then drops to -1.
				if (bbos.toByteArray().length > 0) {
					store.addRecord(bbos.toByteArray(), 0,
							bbos.toByteArray().length);
				} else {
					--ri;
				}
				bbos.close();
				store.closeRecordStore();
				
				// For a theme "Dark" spread over three stores the entry is "Dark2"; readers take
				// the single last character as the index.
				String entry = theme + ri;
				RecordStore themesStore = RecordStore.openRecordStore("themes", true,
						RecordStore.AUTHMODE_ANY, true);
				themesStore.addRecord(entry.getBytes(), 0, entry.getBytes().length);
				themesStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				store.closeRecordStore();
				e.printStackTrace();
			} catch (RecordStoreException e) {
				// Removes the chunk stores 0..ri opened so far, then rethrows.
				AdManager.closeQuietly(store);
				for (int i = 0; i <= ri; ++i) {
					RecordStore.deleteRecordStore(theme + i);
				}
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				AdManager.closeQuietly(store);
				AdManager.closeQuietly(fis);
				throw e;
			}
		} catch (Throwable t) {
			// Any throwable, checked ones included, leaves through sneakyThrow, so callers can
			// receive RecordStoreException or IOException even though none is declared.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Returns the text after the first "=" of the first record containing "selected". If there is
	 * none, it stores "Wood" as the selection and returns it; on any error it returns "Wood"
	 * without storing it.
	 */
	public static String getSelectedTheme() {
		RecordStore store = null;
		RecordEnumeration e = null;
		try{
			store = RecordStore.openRecordStore("themes",
					true, RecordStore.AUTHMODE_ANY, true);
			
			e = store.enumerateRecords(null, null, true);

			while (e.hasNextElement()) {
				byte[] r = e.nextRecord();
				String record = new String(r);
				
				if(record.indexOf("selected") >= 0) {
					record = record.substring(record.indexOf("=") + 1, record.length());
					
					e.destroy();
					store.closeRecordStore();
					
					return record;
				}
				
			}
			e.destroy();
			e = null;
			store.closeRecordStore();
			store = null;
			
			// Both the store and the enumeration are closed and cleared before the write reopens
			// the store, so the catch block does not get them.
			saveSelectedTheme("Wood");
			
			return "Wood";
		}catch(Exception e1){
			e1.printStackTrace();
			AdManager.closeQuietly(e);
			AdManager.closeQuietly(store);
		}
				
		return "Wood";
	}
	
	/**
	 * Keeps a single selection record: the id of the last matching record is deleted and a new one
	 * is added. Errors go to the caller, with the store left open.
	 */
	private static void saveSelectedTheme(String theme) throws RecordStoreException {
		Integer id = null;
		
		RecordStore store = RecordStore.openRecordStore("themes",
				true, RecordStore.AUTHMODE_ANY, true);
		
		RecordEnumeration e = store.enumerateRecords(null, null, true);

		while (e.hasNextElement()) {
			// The id is read separately from the bytes because it is needed later to delete the
			// record.
			int recordId = e.nextRecordId();
			
			String record = new String(store.getRecord(recordId));
			
			if(record.indexOf("selected") >= 0) {
				id = new Integer(recordId);
			}
		}
		
		if(id != null) {
			store.deleteRecord(id.intValue());
		}
		
		String str = "selected=" + theme;
		store.addRecord(str.getBytes(), 0, str.getBytes().length);
		store.closeRecordStore();
	}

	public static boolean isAutoDownloadLyrics() {
		return getBooleanSetting("autoDownloadLyrics", false);
	}

	public static void setAdvertisingMode(boolean b) {
		setBooleanSetting(b, "advertisingMode");
	}
	
	public static boolean isCoverFlow() {
		return getBooleanSetting("coverFlow", false);
	}
	
	public static boolean isAutoScrollLyrics() {
		return getBooleanSetting("AutoScrollLyrics", false);
	}
	
	private static boolean isTouchEnabled() {		
		return getBooleanSetting("Touch", AppManager.getInstance().isFingerTouch());
	}
	
	/**
	 * Only a stored first byte of 1 means true; the default is returned only when the store has no
	 * record or cannot be read.
	 */
	private static boolean getBooleanSetting(String key, boolean bool) {
		byte[] bytes;
		if ((bytes = loadSettingBytes(key, null)) != null) {
			return bytes[0] == 1;
		}
		return bool;
	}
	
	private static void setBooleanSetting(boolean value, String name) {
		if (value) {
			saveSettingBytes(new byte[] { (byte) 1 }, name);
		} else {
			saveSettingBytes(new byte[] { (byte) 0 }, name);
		}
	}
	
	public static String getAdServerUser() {
		return getStringSetting("adServerUser", "");
	}
	
	public static void setAdServerUser(String name) {
		setStringSetting(name, "adServerUser");
	}
	
	public static long getLastAdDownloadDate() {
		// The time is stored as decimal text, and "0" is parsed when nothing is stored.
		return Long.parseLong(getStringSetting("lastAdDownloadDate", "0"));
	}
	
	public static void setLastAdDownloadDate(long date) {
		setStringSetting((date + ""), "lastAdDownloadDate");
	}
	
	private static String getStringSetting(String key, String str) {
		byte[] r;
		if ((r = loadSettingBytes(key, null)) != null) {
			// The bytes are decoded with the platform default encoding, the same one getBytes uses
			// in setStringSetting.
			return new String(r);
		}
		return str;
	}
	
	private static void setStringSetting(String value, String name) {
		saveSettingBytes(value.getBytes(), name);
	}
	
	public static void setMajiMobVersion(byte version) {
		saveSettingBytes(new byte[] { version }, "MajiMobVersion");
	}
	
	/**
	 * Opening with create set to true makes an empty store for an unknown key, which then yields
	 * the given default. The first record enumerated is returned. Locals are set to null after a
	 * normal close, so the finally block gets null for anything already closed.
	 */
	private static byte[] loadSettingBytes(String key, byte[] data) {
		RecordEnumeration e = null;
		RecordStore store = null;
		try {
			if ((store = RecordStore.openRecordStore(key, true,
					RecordStore.AUTHMODE_ANY, true)) != null) {
				if ((e = store.enumerateRecords(null, null, false)) != null) {
					if (e.hasNextElement()) {
						byte[] r = e.nextRecord();
						store.closeRecordStore();
						e.destroy();
						e = null;
						store = null;
						return r;
					}
					e.destroy();
					e = null;
				}
				store.closeRecordStore();
				store = null;
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		} finally {
			AdManager.closeQuietly(e);
			AdManager.closeQuietly(store);
		}
		return data;
	}
	
	/**
	 * Deleting the whole store first leaves it with exactly one record; a failed delete, such as
	 * for a store that does not exist yet, is ignored. Write errors are logged, not rethrown.
	 */
	private static void saveSettingBytes(byte[] data, String key) {
		RecordStore store = null;
		try {
			try {
				RecordStore.deleteRecordStore(key);
			} catch (Throwable e2) {
			}
			store = RecordStore.openRecordStore(key, true,
					RecordStore.AUTHMODE_ANY, true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			store = null;
		} catch (RecordStoreException e1) {
			e1.printStackTrace();
		} finally {
			AdManager.closeQuietly(store);
		}
	}
	
	/**
	 * Built-in names load straight from resources. Otherwise the index is read from the theme's
	 * entry, so "Dark2" reads stores Dark0 to Dark2. When no entry matches, ri stays 0 and only
	 * the store numbered 0 is read. Any error gives null.
	 */
	public static ResourceBundle loadTheme(String theme) {
		try{
			for (int i = 0; i < defaultThemes.length; i++) {
				if(theme.equals(defaultThemes[i])) {
					return ResourceBundle.load(SettingsForm.class.getResourceAsStream("/" + defaultThemes[i] + ".res"));
				}
			}
			
			
			int ri = 0;
			
			RecordStore store = RecordStore.openRecordStore(
					"themes", true, RecordStore.AUTHMODE_ANY, true);
			RecordEnumeration e = store.enumerateRecords(null, null, true);
			while (e.hasNextElement()) {
				String s = new String(e.nextRecord());
				// The entry whose text is the name plus one character and is not the selection
				// entry is used. Its single last character is the chunk index.
				if (s.substring(0, s.length() - 1).equals(theme) && s.indexOf("selected") < 0) {
					// the last character is the index of the last chunk store
					ri = Integer.parseInt("" + s.charAt(s.length() - 1));
					break;
				}
			}
			store.closeRecordStore();

			return loadThemeFromRecords(theme, ri);
		}catch(Exception e){
			e.printStackTrace();
		}
	
		return null;
	}
	
	/**
	 * Concatenates the first record of each store from name+0 to name+ri in index order, which is
	 * the order saveThemeData split the bytes, and then parses the result. Any error gives null.
	 */
	private static ResourceBundle loadThemeFromRecords(String name, int ri) {
		RecordStore store = null;
		RecordEnumeration e = null;
		try {
			ByteArrayOutputStream bbos = new ByteArrayOutputStream();
			for (int p = 0; p <= ri; ++p) {
				store = RecordStore.openRecordStore(
						name + p, true, RecordStore.AUTHMODE_ANY, true);
				e = store.enumerateRecords(null, null, true);
				byte[] b = e.nextRecord();
				bbos.write(b, 0, b.length);
				e.destroy();
				store.closeRecordStore();
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(bbos.toByteArray());
			ResourceBundle rb = ResourceBundle.load(bais);
			bais.close();
			bbos.close();
			
			return rb;
		} catch (Exception e1) {
			e1.printStackTrace();
			AdManager.closeQuietly(e);
			AdManager.closeQuietly(store);
		}
		return null;
	}

	static ListView getThemeList(SettingsForm form) {
		return form.themeList;
	}

	static Vector getThemeNames(SettingsForm form) {
		return form.themeNames;
	}

	/**
	 * The "themes" entry is deleted first, then stores 0..index; only the first matching entry is
	 * handled, and errors are logged.
	 */
	static void deleteTheme(SettingsForm form, String themeName) {
		try {
			RecordStore store = RecordStore.openRecordStore(
					"themes", true, RecordStore.AUTHMODE_ANY, true);
			RecordEnumeration e = store.enumerateRecords(null, null, true);
			while (e.hasNextElement()) {
				int id = e.nextRecordId();
				String s = new String(store.getRecord(id));
				// The entry of the name plus its index is removed, followed by its chunk stores
				// 0..index.
				if (s.substring(0, s.length() - 1).equals(themeName)) {
					store.deleteRecord(id);
					// The index is the single last character of the entry, as written by
					// saveThemeData.
					int ri = Integer.parseInt("" + s.charAt(s.length() - 1));
					for (int i = 0; i <= ri; ++i) {
						RecordStore.deleteRecordStore(themeName + i);
					}
					break;
				}
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	static void selectTheme(SettingsForm form, String themeName) {
		// The bundle is loaded before the selection is saved; a theme that does not load is
		// neither saved nor applied. A failed save is only logged, and the theme is still applied.
		ResourceBundle bundle = loadTheme(themeName);
		if (bundle == null) {
			return;
		}
		try{
			saveSelectedTheme(themeName);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		applyTheme(bundle);
		
		MajiPlayerMidlet.refreshTheme(bundle);
		// After the theme is applied, the current screen and this form are redrawn so they pick up
		// the new styles.
		AppManager.getInstance().getCurrentScreen().updateAll();
		
		form.refresh();
		form.updateAll();
	}

	static void rebuildMenu(SettingsForm form) {
		// Clears the form and re-reads every setting and theme name from the stores.
		form.buildMenu();
	}

	/**
	 * Each setter writes the same key its getter and buildMenu read; keys are case-sensitive, so
	 * "AutoScrollLyrics" must stay spelled exactly so.
	 */
	static void setAutoDownloadLyrics(boolean autoDownloadLyrics) {
		setBooleanSetting(autoDownloadLyrics, "autoDownloadLyrics");
	}

	static void setAutoScrollLyrics(boolean autoScrollLyrics) {
		setBooleanSetting(autoScrollLyrics, "AutoScrollLyrics");
	}

	static void setTouchEnabled(boolean touchEnabled) {
		setBooleanSetting(touchEnabled, "Touch");
	}

	static void setCoverFlow(boolean coverFlow) {
		setBooleanSetting(coverFlow, "coverFlow");
	}

	static void saveSettingRecord(byte[] data,
			String key) {
		// Replaces any earlier value under the key; a "menuTransition" record stored this way is
		// read back as the byte index in buildMenu and getMenuTransitions.
		saveSettingBytes(data, key);
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is erased and unchecked, so the original throwable
		// propagates unchanged; the RuntimeException return type only lets callers write throw
		// sneakyThrow(t).
		throw (T) thrown;
	}

}
