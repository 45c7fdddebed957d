/*
 * Places up to five children by place name: North and South rows take their preferred height at
 * the top and bottom, West and East take their preferred width in the band between, and Center
 * gets whatever is left. The places table maps each name to one child, so adding a child to an
 * occupied place removes the old one from the parent. Names in the hidden table keep their child
 * registered but out of both layout and measurement. Margins count toward each part's size, and
 * parent padding is added around the whole.
 */
import java.util.Hashtable;

/** North/South take their preferred height, West/East their preferred width, Center the rest. */
public class BorderLayout extends LayoutManager {
    public static final String NORTH = "North", SOUTH = "South", CENTER = "Center", EAST = "East", WEST = "West";
    private final Hashtable places = new Hashtable();
    private final Hashtable hidden = new Hashtable();

    public BorderLayout() {
    }

    public void addLayoutComponent(Object constraint, Component comp, Container parent) {
        // A null constraint puts the child in the Center.
        String place = constraint == null ? CENTER : (String) constraint;
        Component old = getComponent(place);
        if (old != null && old != comp) {
            parent.removeComponent(old);
        }
        places.put(place, comp);
    }

    void removeLayoutComponent(Component comp) {
        String place = (String) getComponentConstraint(comp);
        if (place != null) {
            places.remove(place);
        }
    }

    /**
     * Linear search of the places table for the key holding comp; null when comp is not placed.
     */
    Object getComponentConstraint(Component comp) {
        for (java.util.Enumeration e = places.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            if (places.get(k) == comp) {
                return k;
            }
        }
        return null;
    }

    /** The child at a place, or null. */
    public final Component getComponent(String place) {
        return (Component) places.get(place);
    }

    /** A part kept but not laid out / shown. */
    final void setPartVisible(String place, boolean visible) {
        if (visible) {
            hidden.remove(place);
        } else {
            hidden.put(place, place);
        }
        Component c = getComponent(place);
        if (c != null) {
            c.setVisible(visible);
        }
    }

    private Component part(String place) {
        Component c = getComponent(place);
        // A part counts only when present, visible and not hidden; otherwise w and h give zero and
        // place does nothing.
        return c != null && c.isVisible() && !hidden.containsKey(place) ? c : null;
    }

    private static int w(Component c) {
        return c == null ? 0 : c.getPreferredWidth() + c.getStyle().getMargin(1) + c.getStyle().getMargin(3);
    }

    private static int h(Component c) {
        return c == null ? 0 : c.getPreferredHeight() + c.getStyle().getMargin(0) + c.getStyle().getMargin(2);
    }

    /**
     * The slot given includes the margins, which are subtracted here; width and height never go
     * below zero.
     */
    private static void place(Component c, int x, int y, int width, int height) {
        if (c != null) {
            Style s = c.getStyle();
            c.setX(x + s.getMargin(1));
            c.setY(y + s.getMargin(0));
            c.setWidth(Math.max(0, width - s.getMargin(1) - s.getMargin(3)));
            c.setHeight(Math.max(0, height - s.getMargin(0) - s.getMargin(2)));
        }
    }

    public void layoutChildren(Container parent) {
        Style ps = parent.getStyle();
        int left = ps.getPadding(1), top = ps.getPadding(0);
        // The right edge leaves room for the parent's scrollbar as well as its padding.
        int right = parent.getWidth() - ps.getPadding(3) - parent.getScrollbarWidth();
        int bottom = parent.getHeight() - ps.getPadding(2);
        Component n = part(NORTH), s = part(SOUTH), e = part(EAST), wc = part(WEST), c = part(CENTER);
        // A scrollable parent grows its usable height to fit North, South and Center at their
        // preferred heights, so the content scrolls instead of being squeezed.
        if (parent.isScrollable() && c != null) {
            bottom = Math.max(bottom, top + h(n) + h(s) + h(c));
        }
        int nh = Math.min(h(n), bottom - top);
        place(n, left, top, right - left, nh);
        top += nh;
        int sh = Math.min(h(s), bottom - top);
        place(s, left, bottom - sh, right - left, sh);
        bottom -= sh;
        // Example: 100 wide, West wants 80 and Center wants 40: max(100 - 40, 50) is 60, so West
        // gets 60 and Center keeps 40.
        int ww = Math.min(w(wc), Math.max(right - left - w(c), (right - left) / 2)); // a wide West leaves the Center room
        place(wc, left, top, ww, bottom - top);
        left += ww;
        int ew = Math.min(w(e), right - left);
        place(e, right - ew, top, ew, bottom - top);
        right -= ew;
        place(c, left, top, right - left, bottom - top);
    }

    public Size measure(Container parent) {
        Component n = part(NORTH), s = part(SOUTH), e = part(EAST), wc = part(WEST), c = part(CENTER);
        Style ps = parent.getStyle();
        // Width is the widest of North, South and the middle row's sum; height stacks North, South
        // and the tallest of the middle row.
        int width = Math.max(Math.max(w(n), w(s)), w(wc) + w(c) + w(e));
        int height = h(n) + h(s) + Math.max(h(c), Math.max(h(wc), h(e)));
        return new Size(width + ps.getPadding(1) + ps.getPadding(3), height + ps.getPadding(0) + ps.getPadding(2));
    }
}
