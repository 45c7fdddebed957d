/**
 * The items of a ListView and its selection.
 */
public interface ListModel {
    Object getItemAt(int index);

    int size();

    /**
     * The index may be out of range, such as -1 or past the end. ListView checks it before use.
     */
    int getSelectedIndex();

    void setSelectedIndex(int index);

    void addItem(Object item);

    void removeItem(int index);

    /** Data changes: onInput(type, index), type 0 removed, 1 added, 2 changed. */
    void addListener(InputListener l);

    void removeListener(InputListener l);

    /** Selection changes: onPoint(oldIndex, newIndex). */
    void addChangeListener(PointListener l);

    void removeChangeListener(PointListener l);
}
