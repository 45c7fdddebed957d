/**
 * The default row renderer: one label drawing every row, the item's text, numbered when asked.
 */
public class ItemRenderer extends Label implements CellRenderer {
    private final boolean numbered;

    public ItemRenderer() {
        this(false);
    }

    public ItemRenderer(boolean numbered) {
        this.numbered = numbered;
        // One label is reused for every row, so configureCell must set everything it shows.
        setCellRenderer(true);
    }

    protected String getTypeName() {
        return "ListItem";
    }

    public Component configureCell(ListView list, Object item, int index, boolean selected) {
        String text = item == null ? "" : item.toString();
        // Numbers start at 1, so index 0 shows "1. text".
        setText(numbered ? (index + 1) + ". " + text : text);
        setFocus(selected);
        return this;
    }

    /** Rows show their own selected style; there is no separate focus component. */
    public Component getFocusComponent(ListView list) {
        return null;
    }
}
