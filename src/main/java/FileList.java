import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Browses the phone's files: the file roots, then their folders. Firing a folder opens it, ".."
 * goes up; firing a file tells the listener (getSelectedPath is its URL). Files show only with one
 * of the given extensions; in folder mode only folders show and getCurrentPath is the choice.
 */
public final class FileList extends Container implements PlatformListener {
    private static final String UP = "..";
    private final String[] extensions;
    private final Label pathLabel = new Label();
    private final ListView list = new ListView();
    /**
     * The folder path has no leading "/" and ends with "/"; "" stands for the roots.
     */
    private String path;
    private boolean folderMode;
    private boolean sorted = true;
    private PlatformListener listener;
    private String selectedPath;

    public FileList() {
        this("/", false, new String[0]);
    }

    /** path is "/" for the roots or a folder such as "/c/Music/". */
    public FileList(String path, boolean folderMode, String[] extensions) {
        super(new BorderLayout());
        this.extensions = extensions;
        this.folderMode = folderMode;
        // "/c/Music/" becomes "c/Music/", and "/" becomes "".
        this.path = path.startsWith("/") ? path.substring(1) : path;
        list.addActionListener(this);
        addComponent(BorderLayout.NORTH, pathLabel);
        addComponent(BorderLayout.CENTER, list);
        load();
    }

    public final void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
        load();
    }

    public final void setSorted(boolean sorted) {
        this.sorted = sorted;
        load();
    }

    public final void setListener(PlatformListener l) {
        listener = l;
    }

    /** URL of the folder shown, ending with "/". */
    public final String getCurrentPath() {
        return "file:///" + path;
    }

    /** URL of the file last picked. */
    public final String getSelectedPath() {
        return selectedPath;
    }

    private void load() {
        Vector names = new Vector();
        try {
            Enumeration e;
            FileConnection fc = null;
            if (path.length() == 0) {
                // The roots come from FileSystemRegistry and have no ".." row.
                e = FileSystemRegistry.listRoots();
            } else {
                names.addElement(UP);
                fc = (FileConnection) Connector.open(getCurrentPath(), Connector.READ);
                e = fc.list();
            }
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                // The && binds first, so folders always show and files show only outside folder
                // mode with a matching extension.
                if (name.endsWith("/") || !folderMode && matches(name)) {
                    insert(names, name);
                }
            }
            if (fc != null) {
                fc.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pathLabel.setText(path.length() == 0 ? "/" : path);
        list.setModel(new DefaultListModel(names));
    }

    private boolean matches(String name) {
        String lower = name.toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            // The match ignores case and includes the dot: "mp3" matches "a.MP3" but not "amp3".
            if (lower.endsWith("." + extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Adds in order when sorted (folders first, then by name), else at the end. */
    private void insert(Vector names, String name) {
        int i = names.size();
        if (sorted) {
            boolean dir = name.endsWith("/");
            String key = name.toLowerCase();
            // Sorting starts after "..", so it stays first.
            i = names.size() > 0 && UP.equals(names.elementAt(0)) ? 1 : 0;
            for (; i < names.size(); i++) {
                String other = (String) names.elementAt(i);
                boolean otherDir = other.endsWith("/");
                // A folder goes before the first file. Within the same kind, names are ordered by
                // lower case, and a name equal to an existing one goes after it.
                if (dir && !otherDir || dir == otherDir && key.compareTo(other.toLowerCase()) < 0) {
                    break;
                }
            }
        }
        names.insertElementAt(name, i);
    }

    /** A row was fired. */
    public final void actionPerformed(CommandEvent evt) {
        String name = (String) list.getSelectedItem();
        if (name == null) {
            return;
        }
        if (name.equals(UP)) {
            // Searching from length - 2 skips the trailing "/". "c/Music/" gives cut=1 and then
            // "c/"; "c/" gives cut=-1 and then "", the roots.
            int cut = path.lastIndexOf('/', path.length() - 2);
            path = path.substring(0, cut + 1);
            load();
        } else if (name.endsWith("/")) {
            path += name;
            load();
        } else {
            // The listener reads getSelectedPath; the event's source is this list.
            selectedPath = getCurrentPath() + name;
            if (listener != null) {
                listener.actionPerformed(new CommandEvent(this));
            }
        }
    }
}
