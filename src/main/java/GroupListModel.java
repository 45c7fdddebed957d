import java.util.Hashtable;
import java.util.Vector;

/**
 * The albums or the artists of a track list: one TrackList per album (or artist) name, in the
 * order the names first appear. It follows the track list, so tracks added or deleted later
 * regroup it.
 */
public final class GroupListModel extends DefaultListModel implements InputListener {
    private final Vector groups;
    private final boolean byArtist;
    private final ListModel tracks;

    /** type is "albums" or "artists". */
    public GroupListModel(String type, ListModel tracks) {
        this(new Vector(), type, tracks);
    }

    private GroupListModel(Vector groups, String type, ListModel tracks) {
        super(groups);
        this.groups = groups;
        this.byArtist = type.equals("artists");
        this.tracks = tracks;
        // The first grouping happens before the listener is added, so it fires no data event.
        regroup();
        tracks.addListener(this);
    }

    private void regroup() {
        // Groups are rebuilt from scratch on every change, so the cost grows with the whole track
        // list, not with the size of the change.
        groups.removeAllElements();
        // names that differ only in case are one group
        Hashtable byName = new Hashtable();
        for (int i = 0; i < tracks.size(); i++) {
            Track track = (Track) tracks.getItemAt(i);
            // Tracks whose names match ignoring case share a group. The first track's spelling
            // names the group (see getName).
            CaseInsensitiveKey key = new CaseInsensitiveKey(byArtist ? track.getArtist() : track.getAlbum());
            TrackList group = (TrackList) byName.get(key);
            if (group == null) {
                group = new TrackList();
                byName.put(key, group);
                groups.addElement(group);
            }
            group.addElement(track);
        }
        // This keeps the selection in range when the groups shrink. An empty result selects 0.
        if (getSelectedIndex() >= groups.size()) {
            setSelectedIndex(Math.max(0, groups.size() - 1));
        }
    }

    /** The tracks of group i (a TrackList). */
    public final ListModel getGroup(int i) {
        return (ListModel) getItemAt(i);
    }

    /** The tracks of the selected group. */
    public final ListModel getTracks() {
        return getGroup(getSelectedIndex());
    }

    /** The album or artist name of group i. */
    public final String getName(int i) {
        // Every group is created with at least one track, so item 0 always exists.
        Track first = (Track) getGroup(i).getItemAt(0);
        return byArtist ? first.getArtist() : first.getAlbum();
    }

    public final void onInput(int type, int index) {
        // The incoming type and index are ignored. Any change regroups everything and is reported
        // as a general change (2, -1).
        regroup();
        fireDataChanged(2, -1);
    }
}
