import java.util.Vector;

/**
 * The tracks of a playlist or of one album/artist group: a list model over a Vector of Track that
 * a ListView shows. The Vector-style calls (elementAt, addElement, removeElementAt) do not notify
 * the list.
 */
public final class TrackList extends DefaultListModel {
    private final Vector tracks;

    public TrackList() {
        this(new Vector());
    }

    private TrackList(Vector tracks) {
        super(tracks);
        this.tracks = tracks;
    }

    /**
     * Like addElement and removeElementAt, this goes straight to the Vector and does not notify
     * the list.
     */
    public final Object elementAt(int index) {
        return tracks.elementAt(index);
    }

    public final void addElement(Object track) {
        tracks.addElement(track);
    }

    public final void removeElementAt(int index) {
        tracks.removeElementAt(index);
    }

    /**
     * An index out of range is ignored. The selection is pulled back to the last track, or to 0
     * when the list is empty.
     */
    public final void removeItem(int index) {
        if (index < 0 || index >= size()) {
            return;
        }
        tracks.removeElementAt(index);
        if (getSelectedIndex() >= size()) {
            setSelectedIndex(Math.max(0, size() - 1));
        }
        fireDataChanged(0, index);
    }

    /** Swaps the tracks at from and to, keeps the selection on the moved track. */
    public final void moveItem(int from, int to) {
        // Out-of-range indexes are ignored. This swaps rather than shifts: moving 0 to 3 in ABCD
        // gives DBCA.
        if (from < 0 || to < 0 || from >= size() || to >= size()) {
            return;
        }
        Object moved = tracks.elementAt(from);
        tracks.setElementAt(tracks.elementAt(to), from);
        tracks.setElementAt(moved, to);
        setSelectedIndex(to);
        fireDataChanged(2, -1);
    }
}
