/** Equal cells, rows x columns filled row by row. */
public class GridLayout extends LayoutManager {
    /**
     * Both counts are clamped to at least 1, so a requested 0 becomes 1 and the divisions by
     * columns and row count below never divide by zero.
     */
    private final int rows;
    private final int columns;

    public GridLayout(int rows, int columns) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
    }

    /**
     * rows is only a minimum: when the children need more rows they are added; for example rows 2,
     * columns 3 and 8 children give max(2, (8 + 2) / 3) = 3 rows.
     */
    private int rowCount(Container parent) {
        return Math.max(rows, (parent.getComponentCount() + columns - 1) / columns);
    }

    public void layoutChildren(Container parent) {
        Style ps = parent.getStyle();
        int x0 = ps.getPadding(1), y0 = ps.getPadding(0);
        int w = parent.getWidth() - x0 - ps.getPadding(3) - parent.getScrollbarWidth();
        int h = parent.getHeight() - y0 - ps.getPadding(2);
        int rc = rowCount(parent);
        // Cells split the width evenly, leaving remainder pixels unused at the right; a scrollable
        // parent uses the tallest child's height with margins, so rows may run past the parent,
        // otherwise the height is shared, e.g. 100 over 3 rows gives 33.
        int cw = w / columns, ch = parent.isScrollable() ? cellHeight(parent) : h / rc;
        for (int i = 0, n = parent.getComponentCount(); i < n; i++) {
            Component c = parent.getComponentAt(i);
            Style s = c.getStyle();
            // Index i fills row by row: column i % columns, row i / columns.
            c.setX(x0 + (i % columns) * cw + s.getMargin(1));
            c.setY(y0 + (i / columns) * ch + s.getMargin(0));
            // Margins wider or taller than the cell clamp the size to 0 rather than a negative
            // value.
            c.setWidth(Math.max(0, cw - s.getMargin(1) - s.getMargin(3)));
            c.setHeight(Math.max(0, ch - s.getMargin(0) - s.getMargin(2)));
        }
    }

    /**
     * The tallest preferred height plus top and bottom margins among all children; 0 when there
     * are none.
     */
    private int cellHeight(Container parent) {
        int ch = 0;
        for (int i = 0, n = parent.getComponentCount(); i < n; i++) {
            Component c = parent.getComponentAt(i);
            ch = Math.max(ch, c.getPreferredHeight() + c.getStyle().getMargin(0) + c.getStyle().getMargin(2));
        }
        return ch;
    }

    public Size measure(Container parent) {
        int cw = 0;
        for (int i = 0, n = parent.getComponentCount(); i < n; i++) {
            Component c = parent.getComponentAt(i);
            cw = Math.max(cw, c.getPreferredWidth() + c.getStyle().getMargin(1) + c.getStyle().getMargin(3));
        }
        Style ps = parent.getStyle();
        return new Size(cw * columns + ps.getPadding(1) + ps.getPadding(3),
                cellHeight(parent) * rowCount(parent) + ps.getPadding(0) + ps.getPadding(2));
    }
}
