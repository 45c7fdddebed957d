import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * "Find Media": the file roots, then the folders below them with their media files. Fire (or
 * Open) enters a folder, ".." goes up. Back (MusicScreen's BackgroundTaskButton) imports the
 * folder shown, or every root when the roots are shown (MusicScreen.importMedia).
 */
final class FileBrowser extends Screen implements PlatformListener {
    private final MusicScreen owner;
    private final Vector roots = new Vector();
    private final ListView list = new ListView();
    /** URL of the folder shown, null while the roots are shown. */
    private String folder;
    /**
     * Set before loadFileRoots runs, so its call back to show displays the screen instead of
     * loading the roots again.
     */
    private boolean rootsLoaded;

    FileBrowser(MusicScreen owner) {
        super("Find Media");
        this.owner = owner;
        setLayout(new BorderLayout());
        addComponent("Center", list);
        list.addActionListener(this);
        addCommand(new Command("Open", MajiPlayerMidlet.getIcon("dir.png"), 1));
        addCommandListener(this);
    }

    /** The first show lists the file roots through MusicScreen.loadFileRoots, which shows this. */
    public final void show() {
        if (rootsLoaded) {
            super.show();
        } else {
            rootsLoaded = true;
            owner.loadFileRoots();
        }
    }

    final void addRoot(String url) {
        // A root URL already listed is not added again.
        if (!roots.contains(url)) {
            roots.addElement(url);
        }
    }

    /** The folders Back imports. */
    final Vector getFolders() {
        if (folder == null) {
            // The live roots Vector itself is returned.
            return roots;
        }
        Vector v = new Vector();
        v.addElement(folder);
        return v;
    }

    /** A folder URL is shown; a file URL (e.g. a file sync downloaded) is added to the library. */
    final void open(String url) {
        // A trailing "/" marks a folder URL; a file that is not media is ignored.
        if (url.endsWith("/")) {
            folder = url;
            updateView();
        } else if (ScanContext.isMedia(url)) {
            new ScanContext(owner, null).addFile(url);
        }
    }

    final void updateView() {
        Vector items = new Vector();
        if (folder == null) {
            for (int i = 0; i < roots.size(); i++) {
                items.addElement(roots.elementAt(i));
            }
        } else {
            items.addElement("..");
            try {
                // Any failure, such as a missing folder, is printed and leaves a list holding only
                // "..".
                FileConnection dir = (FileConnection) Connector.open(folder, Connector.READ);
                Enumeration e = dir.list();
                while (e.hasMoreElements()) {
                    String name = (String) e.nextElement();
                    if (name.endsWith("/") || ScanContext.isMedia(name)) {
                        items.addElement(name);
                    }
                }
                dir.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        list.setModel(new VectorListModel(items));
        setTitle(folder == null ? "Find Media" : folder.substring(8));
    }

    public final void actionPerformed(CommandEvent evt) {
        // A null command means a row was fired. Commands other than Open (id 1) are ignored.
        if (evt.getCommand() != null && evt.getCommand().getId() != 1) {
            return;
        }
        String item = (String) list.getSelectedItem();
        if (item == null) {
            return;
        }
        if (item.equals("..")) {
            // ".." at a root goes back to the roots list.
            if (roots.contains(folder)) {
                folder = null;
            } else {
                String path = folder.substring(0, folder.length() - 1);
                folder = path.substring(0, path.lastIndexOf('/') + 1);
            }
        } else if (folder == null) {
            // Items in the roots list are full URLs, so one becomes the folder as it is.
            folder = item;
        } else if (item.endsWith("/")) {
            folder = folder + item;
        } else {
            // Firing a file row does nothing.
            return;
        }
        updateView();
    }
}
