/** Children in one row (X_AXIS = 1) or one column (Y_AXIS = 2) at their preferred sizes, stretched across. */
public class BoxLayout extends LayoutManager {
    public static final int X_AXIS = 1;
    public static final int Y_AXIS = 2;
    /**
     * X_AXIS lays out a row; any other value falls to the column branch.
     */
    private final int axis;

    public BoxLayout(int axis) {
        this.axis = axis;
    }

    public void layoutChildren(Container parent) {
        Style ps = parent.getStyle();
        int x = ps.getPadding(1), y = ps.getPadding(0);
        // The inner area after padding and the scrollbar; it sets the stretched cross-axis size of
        // each child.
        int w = parent.getWidth() - x - ps.getPadding(3) - parent.getScrollbarWidth();
        int h = parent.getHeight() - y - ps.getPadding(2);
        for (int i = 0, n = parent.getComponentCount(); i < n; i++) {
            Component c = parent.getComponentAt(i);
            // Invisible children take no space and keep whatever bounds they had.
            if (!c.isVisible()) {
                continue;
            }
            Style s = c.getStyle();
            Size p = c.getPreferredSize();
            // In a row each child keeps its preferred width and stretches to the inner height less
            // its margins. Example: left margin 2, right margin 3, width 20 starting at x 0:
            // placed at 2, the next starts at 25.
            if (axis == X_AXIS) {
                x += s.getMargin(1);
                c.setX(x);
                c.setY(y + s.getMargin(0));
                c.setWidth(p.getWidth());
                c.setHeight(Math.max(0, h - s.getMargin(0) - s.getMargin(2)));
                x += p.getWidth() + s.getMargin(3);
            } else {
                y += s.getMargin(0);
                c.setX(x + s.getMargin(1));
                c.setY(y);
                c.setWidth(Math.max(0, w - s.getMargin(1) - s.getMargin(3)));
                c.setHeight(p.getHeight());
                y += p.getHeight() + s.getMargin(2);
            }
        }
    }

    public Size measure(Container parent) {
        int w = 0, h = 0;
        for (int i = 0, n = parent.getComponentCount(); i < n; i++) {
            Component c = parent.getComponentAt(i);
            if (!c.isVisible()) {
                continue;
            }
            Style s = c.getStyle();
            Size p = c.getPreferredSize();
            int cw = p.getWidth() + s.getMargin(1) + s.getMargin(3);
            int ch = p.getHeight() + s.getMargin(0) + s.getMargin(2);
            // Sizes add up along the axis and take the maximum across it, margins included;
            // padding is added after the loop but the scrollbar width is not.
            if (axis == X_AXIS) {
                w += cw;
                h = Math.max(h, ch);
            } else {
                h += ch;
                w = Math.max(w, cw);
            }
        }
        Style ps = parent.getStyle();
        return new Size(w + ps.getPadding(1) + ps.getPadding(3), h + ps.getPadding(0) + ps.getPadding(2));
    }
}
