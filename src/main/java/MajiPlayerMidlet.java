/*
 * Acts as the application's entry point and its shared resource hub. The constructor loads a theme
 * bundle, builds and registers a ThemeStyle with scroll and tab images, and fills the media-type
 * table. startApp builds the player screen and its menu once, then creates the library screen and
 * adds listeners. actionPerformed dispatches menu commands by id. The static helpers resolve
 * images and fonts from the current theme bundle first and from "/r.res" second, holding them
 * through weak references so they reload after collection. refreshTheme swaps the theme and evicts
 * the themed images, and exit and request rely on the instance the constructor stores.
 */
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public class MajiPlayerMidlet extends MIDlet implements PlatformListener
{
    /**
     * Set in the constructor, and exit and request call through it, so they need the constructor
     * to have run first.
     */
    private static MajiPlayerMidlet instance;
                
    /**
     * The single player screen, which startApp checks so the UI is built only once and which
     * destroyApp releases.
     */
    private static PlayerScreen mainForm;
    /**
     * May be null, since Settings on a low-end device drops it and My Music rebuilds it on demand.
     */
    private static MusicScreen libraryScreen;
    /**
     * Weak reference to the current theme bundle; getResources reloads the default theme when it
     * is null or has been cleared.
     */
    private static WeakReference themeRef;
    /**
     * Weak reference to the "/r.res" bundle, the fallback for images and fonts the theme lacks;
     * refreshTheme nulls it so the next lookup loads it again.
     */
    private static WeakReference resourceRef;
    /**
     * Maps a resource name to a WeakReference holding its Image, so an image the collector
     * reclaims is reloaded on the next getImage call.
     */
    private static Hashtable imageCache = new Hashtable();
    
    /**
     * Extension to content-type table, filled in the constructor and returned as is by
     * getMimeTypes once set.
     */
    private static Hashtable mimeTypes;

    /**
     * True when the microedition.platform system property is absent. Then "/Wood.res" is the
     * theme, and the settings-driven transitions and the ad command are skipped.
     */
    public static final boolean RESOURCE_EDITOR = System.getProperty("microedition.platform") == null;
    
    /**
     * Reuses the cached "/r.res" bundle while the weak reference still holds it. On IOException it
     * prints the trace and returns null.
     */
    private static ResourceBundle loadMainResources(){
        ResourceBundle bundle = null;
        try {
            if(resourceRef == null){
                bundle = ResourceBundle.load("/r.res");
                resourceRef = new WeakReference(bundle);
                
            }else{
                bundle = (ResourceBundle)resourceRef.get();
                // The collector may have cleared the reference, so the bundle is loaded again and
                // re-cached.
                if(bundle == null){
                    bundle = ResourceBundle.load("/r.res");
                    resourceRef = new WeakReference(bundle);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bundle;
    }
    
    /**
     * In resource-editor mode it loads "/Wood.res", giving null on IOException. Otherwise it loads
     * the theme that SettingsForm reports as selected.
     */
    private static ResourceBundle loadDefaultResources(){
        ResourceBundle bundle = null;
        if(RESOURCE_EDITOR){
            try {
                bundle = ResourceBundle.load("/Wood.res");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }else{
            String entry = SettingsForm.getSelectedTheme();
            bundle = SettingsForm.loadTheme(entry);
        }
        return bundle;
    }
    
    /**
     * Order matters here: AppManager is initialised first, and the theme is applied before any
     * getImage call so images resolve against it. The ThemeStyle is registered only once fully set
     * up. Any Throwable is printed and not rethrown.
     */
    public MajiPlayerMidlet(){
        try {
            AppManager.initialize(this);
            instance = this;
        
            ResourceBundle bundle = loadDefaultResources();
            
            SettingsForm.applyTheme(bundle);
            
            ThemeStyle theme = new ThemeStyle();
            
            // Each lookup tries the selected theme first and falls back to "/r.res".
            Image scroll = getImage("scroll.png");
            Image scrollBottom = getImage("scroll_bottom.png");
            Image scrollThumb = getImage("scroll_thumb.png");
            Image scrollThumbBottom = getImage("scroll_thumb_bottom.png");
            Image scrollThumbTop = getImage("scroll_thumb_top.png");
            Image scrollTop = getImage("scroll_top.png");
            Image selectedTab = getImage("selected_tab.png");
            Image unselectedTab = getImage("unselected_tab.png");
                    
            theme.setTabImages(selectedTab, unselectedTab);

            if(!RESOURCE_EDITOR){
                // Element 0 is used as the enter transition and element 1 as the exit transition.
                TransitionStyle[] transition = SettingsForm.getMenuTransitions();
                theme.setEnterStyle(transition[0]);
                theme.setExitStyle(transition[1]);
            }
            theme.setScrollImages(scroll, scrollBottom, scrollThumb, scrollThumbBottom, scrollThumbTop, scrollTop);

            Container container = new FormContainer(false);

            theme.setRootComponent(container);
            container.getStyle().setMargin(0, 0, 0, 0);
            
            theme.setIcons(getIcon("ok.png"), getIcon("cancel.png"), getIcon("menu.png"));

            ThemeRegistry.getInstance().register(theme);
            // Storing the table here lets later getMimeTypes calls return it without probing the
            // platform again.
            mimeTypes = getMimeTypes();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    

    /**
     * Returns at once when the main screen exists, so a second startApp call, as on resume, does
     * not rebuild the UI. The command ids chosen below are the ones actionPerformed switches on.
     */
    public void startApp() {
        if(mainForm != null) return;
        
        try {
            mainForm = new PlayerScreen();
            
            // Large screens get DrawableFactory transitions and others get ScrollTransition ones,
            // both built with the value 600.
            if(DeviceInfo.isLargeScreen()){
                mainForm.setShowTransition(DrawableFactory.create(600, true));
                mainForm.setHideTransition(DrawableFactory.create(600, false));
            }else{
                mainForm.setShowTransition(ScrollTransition.create(0, false, 600, false));
                mainForm.setHideTransition(ScrollTransition.create(0, true, 600, false));
            }
            
            mainForm.addCommand(new Command("Exit", getIcon("exit.png"), 1));
            
            if(!RESOURCE_EDITOR){
                // The ad command is added only on a real device and only while the ad manager
                // reports it is not registered.
                if(!AdManager.getInstance().isRegistered()) mainForm.addCommand(AdManager.getInstance());
            }
            
            mainForm.addCommand(new Command("Help", getIcon("help.png"), 2001));
            mainForm.addCommand(new Command("About", getIcon("about.png"), 3001));
            mainForm.addCommand(new Command("Tell a Friend", getIcon("tell.png"), 5));
            mainForm.addCommand(new Command("Cincopa", getIcon("cincopa.png"), 1001));
            
            mainForm.addCommand(new Command("Settings", getIcon("config.png"), 2));
            mainForm.addCommand(new Command("Open...", getIcon("dir.png"), 3));
            mainForm.addCommand(new Command("My Music", getIcon("cd.png"), 4));
            CincopaSyncManager.getInstance().addListener(new PlayerStateListener(this));
            AdManager.getInstance().addMenuItems(mainForm);
            mainForm.addCommandListener(this);
            // Built after mainForm exists, because createLibraryScreen hands mainForm to the
            // MusicScreen.
            libraryScreen = createLibraryScreen();
            
            AppManager.getInstance().addListener(new PlatformEventListener(this));
            mainForm.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    /**
     * Releases the main screen. Both the Exit command and exit() call it just before
     * notifyDestroyed.
     */
    public void destroyApp( boolean unconditional) {
        mainForm.release();
    }
    
    /**
     * Switches on the ids given in startApp: 1 Exit, 2 Settings, 3 Open, 4 My Music, 5 Tell a
     * Friend, 1001 folder sync, 2001 Help and 3001 About. Any other id does nothing. Each event
     * builds one BackCommand, which Settings and Help use.
     */
    public void actionPerformed(CommandEvent evt) {
        Command cmd = evt.getCommand();
        final BackCommand back = new BackCommand(this, "Back", getIcon("bck.png"));
        switch(cmd.getId()) {
            case 3:{ // Open...
                try {
                    // listRoots serves as a permission probe. On SecurityException a dialog
                    // explains this and the method returns before any file UI opens.
                    FileSystemRegistry.listRoots();//will throw security exception if not allowed to access files
                } catch (SecurityException e) {
                    Dialog.show("Permission", "Application is not allowed to access files on the device.\nPlease exit MajiPlayer and enable read/write permissions.", "OK", "");
                    return;
                }
                    
                Dialog dlg = new Dialog("Open File");
                
                dlg.setLayout(new BorderLayout());
                dlg.setDismissable(false);
                
                 // The table keys are file extensions such as "mp3" or "m4a". They are copied into
                 // an array in the Hashtable's enumeration order and passed to the FileList as its
                 // file types.
                 Hashtable table = getMimeTypes();
                
                String[] fileTypes = new String[table.size()];
                Enumeration en = table.keys();
                int idx = 0;
                while(en.hasMoreElements()) fileTypes[idx++] = (String)en.nextElement();
                
                // Browsing starts at "/". The listener gets both the dialog and the list so it can
                // act on a selection.
                final FileList lst = new FileList("/", false, fileTypes);
                
                lst.setSorted(false);
                lst.setListener(new FileSelectListener(this, dlg, lst));
                
                dlg.addComponent("Center", lst);
                
                Command cancel = new Command("Cancel", getIcon("cancel.png"));
                dlg.addCommand(cancel);
                dlg.show();
                break;
            }
            case 4:{ // My Music
                if(libraryScreen == null) libraryScreen = createLibraryScreen();
                libraryScreen.show();
                break;
            }
            case 2:{ // Settings
                // On low-end devices the library screen reference is dropped before Settings
                // opens, and My Music rebuilds it later.
                if(AppManager.getInstance().isLowEndDevice()){
                    if(libraryScreen != null) libraryScreen = null;
                }
                
                SettingsForm settings = new SettingsForm();
                
                // The shared back command is bound at the form's default index and also made its
                // default command.
                settings.setBackCommand(back, settings.getDefaultIndex());
                settings.setDefaultCommand(back);
                
                AdManager.getInstance().addMenuItems(settings);
                
                settings.show();
                
                break;
            }
            case 3001:{ // About
                Dialog.show("About", 
                    "MajiPlayer "+getAppProperty("MIDlet-Version")+
                    " by examplesoft\n for further details please visit http://examplesoft.example on your PC", "OK", "");
                break;  
            }
            case 1001:{ // Cincopa
                try {
                    // Uses the same permission probe as Open before handing over to the sync
                    // manager's folder management.
                    FileSystemRegistry.listRoots();//will throw security exception if not allowed to access files
                } catch (SecurityException e) {
                    Dialog.show("Permission", "Application is not allowed to access files on the device.\nPlease exit MajiPlayer and enable read/write permissions.", "OK", "");
                    return;
                }
                
                CincopaSyncManager.getInstance().manageFolders();
                break;
            }
            case 2001:{ // Help
                HelpScreen helpScreen = new HelpScreen();
                helpScreen.addCommand(back);
                helpScreen.show();
                break;
            }
            case 1:{ // Exit
                // The video is hidden while the confirm dialog is up and shown again if the user
                // stays.
                mainForm.setVideoVisible(false);
                // Confirmation is asked only while media plays or the library screen is locked,
                // and otherwise the app exits at once. Answering No makes the hidden video visible
                // again.
                if(mainForm.isPlaying() || (libraryScreen != null && libraryScreen.isLocked())){
                    boolean answer = Dialog.show("Message", "Are you sure you want to exit MajiPlayer?", "Yes", "No");
                    
                    if(answer){
                        destroyApp(true);
                        notifyDestroyed();
                    }else{
                        mainForm.setVideoVisible(true);
                    }
                }else{
                    destroyApp(true);
                    notifyDestroyed();
                }
                break;
            }
            case 5:{ // Tell a Friend
                // Constructing the ShareScreen over the main form is all this case does before
                // reaching default.
                new ShareScreen(mainForm);
            }
            
            default:break;
        }
    }
    
    /**
     * Both a missing entry and a cleared weak reference lead to loadImage and re-caching. For
     * example, after refreshTheme removes "scroll.png", the next call finds no entry and loads it
     * from the new theme. A null result is cached too, and its reference yields null, so a missing
     * resource is searched for again on every call.
     */
    public static Image getImage(String name){
        WeakReference ref = (WeakReference)imageCache.get(name);
        if(ref == null){
            Image icon = loadImage(name);
            imageCache.put(name, new WeakReference(icon));
            return icon;
        }
        Image img = (Image)ref.get();
        if(img == null){
            img = loadImage(name);
            imageCache.put(name, new WeakReference(img));
        }
        return img;
    }

    /**
     * Uses the theme bundle first. When that bundle is null or lacks the image, the "/r.res"
     * bundle is asked.
     */
    private static Image loadImage(String name) {
        ResourceBundle res = getResources();
        Image img = null;
        if(res != null) img = res.getImage(name);
        if(img == null) img = loadMainResources().getImage(name);
        return img;
    }

    /**
     * Uses the same fallback chain as loadImage, then Font.create(0, 0, 8) as the last default
     * when neither bundle has the font.
     */
    public static Font getFont(String name){
        ResourceBundle res = getResources();
        Font font = null;
        if(res != null) font = res.getFont(name);
        if(font == null){
            font = loadMainResources().getFont(name);
        }
        if(font == null) font = Font.create(0, 0, 8);
        return font;
    }
    
    /**
     * Icons share getImage's cache and lookup order.
     */
    public static Image getIcon(String name){
        return getImage(name);
    }
    
    /**
     * mainForm is used without a null check, so it must already exist, while libraryScreen may be
     * absent.
     */
    public static void refreshMenuTransitions(TransitionStyle enter, TransitionStyle exit){
        if(libraryScreen != null){
            libraryScreen.setTransitions(enter, exit);
        }
        
        mainForm.setTransitions(enter, exit);
    }
    
    /**
     * Stores the new theme and drops the "/r.res" reference so it reloads on next use. It evicts
     * only the eight scroll and tab images, so getImage resolves those against the new theme while
     * other cached images keep their entries. The current ThemeStyle then gets the new images and
     * the screens are refreshed.
     */
    public static void refreshTheme(ResourceBundle theme){
        themeRef = new WeakReference(theme);
        resourceRef = null;
        imageCache.remove("scroll.png");
        imageCache.remove("scroll_bottom.png");
        imageCache.remove("scroll_thumb.png");
        imageCache.remove("scroll_thumb_bottom.png");
        imageCache.remove("scroll_thumb_top.png");
        imageCache.remove("scroll_top.png");
        imageCache.remove("selected_tab.png");
        imageCache.remove("unselected_tab.png");
        
        ThemeStyle themeStyle = (ThemeStyle)ThemeRegistry.getInstance().getCurrent();
        
        themeStyle.setScrollImages(getImage("scroll.png"), getImage("scroll_bottom.png"), getImage("scroll_thumb.png"),
                getImage("scroll_thumb_bottom.png"), 
                getImage("scroll_thumb_top.png"), getImage("scroll_top.png"));
        themeStyle.setTabImages(getImage("selected_tab.png"), getImage("unselected_tab.png"));
                
        mainForm.refreshSkin();
        
        if(libraryScreen != null){
            libraryScreen.updateAll();
        }
    }
    
    /**
     * Probes the platform's supported content types for each known format. A later put on the same
     * key overwrites an earlier one. For example, if both "audio/mp4" and "audio/mpeg4" are
     * listed, "m4a" ends up mapped to "audio/mpeg4"; "mp3", "mp4" and "avi" behave the same way.
     */
    public static Hashtable getMimeTypes(){
        if(mimeTypes != null) return mimeTypes;
        Hashtable fileTypes = new Hashtable();
        
        // Passing null asks Manager for the content types of all protocols.
        String[] types = Manager.getSupportedContentTypes(null);
        String type = findContentType(types, "mp3", false);
        if(type != null) fileTypes.put("mp3", type);
        
        type = findContentType(types, "mpeg3", false);
        if(type != null) fileTypes.put("mp3", type);
        
        type = findContentType(types, "amr", false);
        if(type != null) fileTypes.put("amr", type);
        
        // One MIDI type is stored under both "mid" and "midi".
        type = findContentType(types, "mid", false);
        if(type != null) {
            fileTypes.put("mid", type);
            fileTypes.put("midi", type);
        }
        
        type = findContentType(types, "wav", false);
        if(type != null) fileTypes.put("wav", type);
        
        type = findContentType(types, "qcelp", false);
        if(type != null) fileTypes.put("qcp", type);
        
        type = findContentType(types, "aac", false);
        if(type != null) fileTypes.put("aac", type);
        
        type = findContentType(types, "audio/mp4", true);
        if(type != null) fileTypes.put("m4a", type);
        
        type = findContentType(types, "audio/mpeg4", true);
        if(type != null) fileTypes.put("m4a", type);
        
        type = findContentType(types, "3gp", false);
        if(type != null) fileTypes.put("3gp", type);
        
        type = findContentType(types, "3gpp2", false);
        if(type != null) fileTypes.put("3g2", type);
        
        type = findContentType(types, "video/mp4", true);
        if(type != null) fileTypes.put("mp4", type);
        
        type = findContentType(types, "video/avi", true);
        if(type != null) fileTypes.put("avi", type);
        
        type = findContentType(types, "video/mpeg4", true);
        if(type != null) fileTypes.put("mp4", type);
        
        type = findContentType(types, "video/mpeg", true);
        if(type != null) fileTypes.put("mpg", type);
        
        type = findContentType(types, "video/x-divx", true);
        if(type != null) fileTypes.put("avi", type);
        
        return fileTypes;
    }
    
    /**
     * Builds the library screen over mainForm with ad menu items and a Back command with id -1,
     * which is also its default command, then calls showMenu(4) before returning it.
     */
    private MusicScreen createLibraryScreen(){
        MusicScreen screen = new MusicScreen(mainForm);
        
        AdManager.getInstance().addMenuItems(screen);
        
        ScreenCommand backCmd = new ScreenCommand(this, "Back", getIcon("maji.png"), -1);
        
        screen.addCommand(backCmd);
        screen.setDefaultCommand(backCmd);
        
        screen.showMenu(4);
        
        return screen;
    }
    
    /**
     * With exact true the ext must equal a whole content type, such as "audio/mp4"; with false
     * any type that contains ext as a substring matches, so "mp3" matches "audio/mp3" or
     * "audio/x-mp3". The first match in the platform's order wins.
     */
    private static String findContentType(String[] types, String ext, boolean exact){
        // Example for a substring search: with types {"audio/x-wav", "audio/amr"} and ext "amr",
        // index 0 has no match and is skipped, and index 1 contains "amr", so "audio/amr" is
        // returned.
        for(int i = 0; i < types.length; i++){
            if(exact){
                if (!types[i].equals(ext)) continue;

                return types[i];
            }
            if (types[i].indexOf(ext) < 0) continue;

            return types[i];
        }

        return null;
    }

    /**
     * Shows a wait dialog, with an ad image when one is available, and hands the task to the
     * AppManager together with the dialog and a one-element result array. The value returned is
     * failed[0], which the TaskRunner sets when the task throws; invokeAndBlock runs the
     * TaskRunner before returning.
     */
    public static boolean invokeTask( Runnable task){
        final boolean[] failed = new boolean[1];
        failed[0] = false;
        // getAd may give null, and that choice decides the dialog's layout and transitions below.
        AdRecord ad = AdManager.getInstance().getAd(false);
        final Dialog dlg = new Dialog();
        
        dlg.setLayout(new BorderLayout());
        if(ad != null){
            if(DeviceInfo.isLargeScreen()){
                dlg.setShowTransition(DrawableFactory.createSimple(500, true));
                dlg.setHideTransition(DrawableFactory.createSimple(500, false));
            }else{
                dlg.setShowTransition(ScrollTransition.create(1, true, 300, false));
                dlg.setHideTransition(ScrollTransition.create(1, false, 300, false));
            }
            dlg.addComponent("South", new WaitIndicator(getIcon("wait-circle.png")));
            dlg.addComponent("Center", new Label(AdManager.getInstance().adToImage(ad)));
        }else{
            dlg.addComponent("Center", new WaitIndicator(getIcon("wait-circle.png")));
            // Without an ad, the content pane's background image is cleared behind the lone wait
            // indicator.
            dlg.getContentPane().getStyle().setBgImage(null);
        }
        dlg.getContentPane().getStyle().setAlignment(0);
        // With an ad the centre part starts hidden, so only the southern wait indicator shows at
        // first.
        if(ad != null) dlg.setPartVisible("Center", false);
        AppManager.getInstance().invokeAndBlock(new TaskRunner(task, ad, failed, dlg));
        
        return failed[0];
    }
    
    /**
     * Gives a static shutdown path to code without a MIDlet reference, using the instance the
     * constructor stored.
     */
    public static void exit(){
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
    
    /**
     * Resolves the theme bundle on first use, and again whenever the weak reference is cleared. It
     * can return null when loading fails, and loadImage and getFont both allow for that.
     */
    private static ResourceBundle getResources(){
        ResourceBundle res = null;
        if(themeRef == null){
            res = loadDefaultResources();
            themeRef = new WeakReference(res);
        }else{
            res = (ResourceBundle)themeRef.get();
            if(res == null){
                res = loadDefaultResources();
                themeRef = new WeakReference(res);
            }
        }
        return res;
    }
    
    /**
     * Calls platformRequest through the stored instance. Any exception, such as a
     * ConnectionNotFoundException, is printed and not passed on.
     */
    public static void request(String link){
        try {
            System.out.println("Platform request: "+link);
            instance.platformRequest(link);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static MusicScreen getLibraryScreen() {
        return libraryScreen;
    }
    
    /**
     * Returns the same field as getMainFormInstance, only typed as a Screen.
     */
    static Screen getMainForm() {
        return mainForm;
    }
    
    static PlayerScreen getMainFormInstance() {
        return mainForm;
    }
}
