/*
 * Wraps a Vector as a list model and tells registered listeners about changes. Item changes go
 * through fireDataChanged to the InputListeners, and setSelectedIndex tells each PointListener the
 * old and new index. Listeners are called synchronously, in the order they were added.
 */
import java.util.Vector;

/**
 * A list model over a Vector; data listeners get onInput(type, index) with type 0 removed,
 * 1 added, 2 changed, and change listeners onPoint(oldIndex, newIndex).
 */
public class DefaultListModel implements ListModel {
    private final Vector items;
    private final Vector listeners = new Vector();
    private final Vector changeListeners = new Vector();
    /**
     * The selected index starts at 0 even when empty, is not checked against the size, and is not
     * moved when items are added or removed.
     */
    private int selectedIndex;

    public DefaultListModel() {
        this(new Vector());
    }

    /** Uses the vector itself, so later changes to it show in the list. */
    public DefaultListModel(Vector items) {
        this.items = items;
    }

    public DefaultListModel(Object[] items) {
        this(new Vector(items.length));
        for (int i = 0; i < items.length; i++) {
            this.items.addElement(items[i]);
        }
    }

    public Object getItemAt(int index) {
        // An index out of range gives null instead of an exception.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.elementAt(index);
    }

    public int size() {
        return items.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Listeners are called even when the new index equals the old one.
        int old = selectedIndex;
        selectedIndex = index;
        for (int i = 0; i < changeListeners.size(); i++) {
            ((PointListener) changeListeners.elementAt(i)).onPoint(old, index);
        }
    }

    public void addItem(Object item) {
        items.addElement(item);
        // The new item's index is the last one: after an add brings the size to 3, the event
        // carries index 2.
        fireDataChanged(1, items.size() - 1);
    }

    public void insertItem(Object item, int index) {
        // Vector throws for an index below 0 or above the size; an index equal to the size
        // appends.
        items.insertElementAt(item, index);
        fireDataChanged(1, index);
    }

    public void removeItem(int index) {
        // Removing at an index out of range is ignored, and no event is fired.
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.removeElementAt(index);
        fireDataChanged(0, index);
    }

    public void addListener(InputListener l) {
        listeners.addElement(l);
    }

    public void removeListener(InputListener l) {
        listeners.removeElement(l);
    }

    public void addChangeListener(PointListener l) {
        changeListeners.addElement(l);
    }

    public void removeChangeListener(PointListener l) {
        changeListeners.removeElement(l);
    }

    /**
     * No method here passes type 2; a subclass can call this to report a changed item.
     */
    protected final void fireDataChanged(int type, int index) {
        for (int i = 0; i < listeners.size(); i++) {
            ((InputListener) listeners.elementAt(i)).onInput(type, index);
        }
    }
}
