import java.util.Vector;

/**
 * The tracks of a playlist or of one album/artist group: a Vector of Track that a ListView shows
 * as its model. The Vector calls (addElement, removeElementAt) do not notify the list.
 */
public final class TrackList extends Vector implements ListModel {
    private final Vector listeners = new Vector();
    private final Vector changeListeners = new Vector();
    private int selectedIndex;

    public final Object getItemAt(int index) {
        return index >= 0 && index < size() ? elementAt(index) : null;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        for (int i = 0; i < changeListeners.size(); i++) {
            ((PointListener) changeListeners.elementAt(i)).onPoint(old, index);
        }
    }

    public final void addItem(Object item) {
        addElement(item);
        fireDataChanged(1, size() - 1);
    }

    public final void removeItem(int index) {
        if (index < 0 || index >= size()) {
            return;
        }
        removeElementAt(index);
        if (selectedIndex >= size()) {
            setSelectedIndex(Math.max(0, size() - 1));
        }
        fireDataChanged(0, index);
    }

    /** Swaps the tracks at from and to, keeps the selection on the moved track. */
    public final void moveItem(int from, int to) {
        if (from < 0 || to < 0 || from >= size() || to >= size()) {
            return;
        }
        Object moved = elementAt(from);
        setElementAt(elementAt(to), from);
        setElementAt(moved, to);
        setSelectedIndex(to);
        fireDataChanged(2, -1);
    }

    public final void addListener(InputListener l) {
        listeners.addElement(l);
    }

    public final void removeListener(InputListener l) {
        listeners.removeElement(l);
    }

    public final void addChangeListener(PointListener l) {
        changeListeners.addElement(l);
    }

    public final void removeChangeListener(PointListener l) {
        changeListeners.removeElement(l);
    }

    private void fireDataChanged(int type, int index) {
        for (int i = 0; i < listeners.size(); i++) {
            ((InputListener) listeners.elementAt(i)).onInput(type, index);
        }
    }
}
