/**
 * Makes the component that draws one row of a ListView.
 */
public interface CellRenderer {
    /**
     * Called for each painted row; selected asks for the row's selected look.
     */
    Component configureCell(ListView list, Object item, int index, boolean selected);

    /**
     * The component drawn over the selected row, or null.
     */
    Component getFocusComponent(ListView list);
}
