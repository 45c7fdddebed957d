import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>AlignLayout</code> is a special layout manager for
 * aligned elements. This is used to flow elements in a sensible
 * manner, similiar to what web browsers do with aligned elements.
 */
final class AlignLayout extends LayoutManager {
    /**
     * Style nodes of the laid out elements.
     */
    private Hashtable styles = new Hashtable();

    /**
     * Lays out the specified container using this layout. 
     * @param target the component which needs to be laid out 
     */
    public final void layoutChildren(Container target) {
        // get container properties
        int m_w = target.getStyle().getPadding(1);
        // Usable width is the container width minus the scrollbar and both horizontal paddings.
        // Right-aligned elements are placed leftward from this edge.
        int w = target.getWidth() - target.getScrollbarWidth() -
                 target.getStyle().getPadding(3) - m_w;
        int rowY = target.getStyle().getPadding(0);
        int m = target.getStyle().getPadding(1);
        // The left padding is subtracted a second time here, so maxW is narrower than w by that
        // padding.
        int maxW = w - m;
        int maxH = target.getHeight() - rowY -
                   target.getStyle().getPadding(2);

        // get container layout
        int len = target.getComponentCount();

        // prepare row table
        Vector row = new Vector(),
               unaligned_nodes = new Vector();
        int line_h_left = 0, line_h_right = 0;

        // start layout
        int y = target.getStyle().getPadding(0);
        int x_left = target.getStyle().getPadding(1);
        int x_right = w;

        // render widget
        for (int i = 0; i < len; i++) {
            Component item = target.getComponentAt(i);
            Style oitem = item.getStyle();

            // get element path
            TreeNode path = (TreeNode)styles.get(item);

            // get alignment
            String align = path.getValue("align", null);
            // Elements without an align option are deferred to the flow pass below, after all
            // floats are placed.
            if (align == null) {
                unaligned_nodes.addElement(item);
                continue;
            }

            // limit size
            Size pd = item.getPreferredSize();
            // Oversized floats are clamped to the content box, and the clamped size is written
            // back as the new preferred size.
            if (pd.getWidth() > maxW)
                pd.setWidth(maxW);
            if (pd.getHeight() > maxH)
                pd.setHeight(maxH);
            item.setPreferredSize(pd);

            // render widget
            if (align.equals("right")) {
                // Floats on each side share one row at y, so the side's height is the tallest
                // float placed there. All floats get the same y.
                line_h_right = Math.max(line_h_right, pd.getHeight());

                // Right floats stack leftward from x_right. For example, x_right 200, width 50 and
                // margin 5 give px 145, and the next float ends at 145 minus the left margin.
                int px = x_right - (pd.getWidth() + oitem.getMargin(3));
                item.setX(px);
                x_right = px - oitem.getMargin(1);
                item.setY(y);
            } else {
                line_h_left = Math.max(line_h_left, pd.getHeight());

                item.setX(x_left);
                x_left += pd.getWidth() + oitem.getMargin(3) + oitem.getMargin(1);
                item.setY(y);
            }
        }

        // get non-aligned values
        int nextX = target.getStyle().getPadding(1);

        len = unaligned_nodes.size();
        int lx = target.getStyle().getMargin(0) +
                 target.getStyle().getMargin(2);
        int lineH = lx;
        boolean newLine = true;

        // start layout
        for (int i = 0; i < len; i++) {
            Component item = (Component)unaligned_nodes.elementAt(i);

            // get element style
            Style oitem = item.getStyle();
            Size pd = item.getPreferredSize();
            int w_use = pd.getWidth();
            int marginLeft = oitem.getMargin(1);
            int prefW = maxW;
            int x_pos = nextX;

            // skip the elements aligned on the left and right
            if (rowY < line_h_left)
                x_pos += x_left;
            // Beside right floats, the available width stops at the left edge of the rightmost
            // float stack.
            if (rowY < line_h_right)
                prefW = x_right;

            // flow mode of the element
            boolean fillLine = false;
            boolean keepOnLine = false;
            if (item instanceof FlowElement) {
                // Flow mode 2 makes the element fill the rest of the line, and mode 1 keeps it on
                // the current line even if it overflows.
                fillLine = ((FlowElement)item).getFlowMode() == 2;
                keepOnLine = ((FlowElement)item).getFlowMode() == 1;
            }

            // flow
            if (newLine) {
                if (fillLine) {
                    item.setMaxWidth(prefW);
                }

                // add to row
                row.addElement(item);
                // An element wider than the space starts at the left padding and is narrowed to
                // the space.
                if (w_use > prefW) {
                    item.setWidth(prefW);
                    item.setX(target.getStyle().getPadding(1) + marginLeft);
                } else {
                    item.setX(x_pos + marginLeft);
                    item.setWidth(w_use);
                }

                // layout current row
                lineH = layoutRow(row, maxH, lx, rowY);
                newLine = false;
            } else {
                // A fill-line element always starts a new row unless it is the first element of
                // one.
                if (!fillLine &&
                    (w_use + x_pos + target.getStyle().getMargin(3) <= prefW || keepOnLine)) {
                    item.setX(x_pos + marginLeft);
                    item.setWidth(w_use);
                    row.addElement(item);
                } else {
                    // start a new row
                    int new_x;
                    nextX = new_x = target.getStyle().getPadding(1) + marginLeft;
                    // The next row starts below the previous row's height, which includes the
                    // container's vertical margins.
                    rowY += lineH;
                    // align elements on the left
                    if (rowY < line_h_left) {
                        prefW -= x_left;
                        new_x += x_left;
                    }

                    item.setX(new_x);
                    newLine = true;

                    row = new Vector();
                    row.addElement(item);
                    if (w_use > prefW) {
                        item.setWidth(prefW);
                    } else {
                        item.setWidth(w_use);
                    }
                }

                // layout current row
                lineH = layoutRow(row, maxH, lx, rowY);
            }

            // Advances the running x by the preferred width, not the possibly narrowed one.
            nextX += w_use + marginLeft + oitem.getMargin(3);
        }
    }

    /**
     * Lay out a row.
     * @param row       row to layout
     * @param max       maximum height
     * @param spacing   vertical margins added to the row height
     * @param y         y offset
     * @return height of row
     */
    private static int layoutRow(Vector row, int max, int spacing, int y) {
        int prefH = 0;
        int size = row.size();

        // compute necessary height for this row
        for (int i = 0; i < size; i++) {
            Component item = (Component)row.elementAt(i);
            int srcH = item.getPreferredSize().getHeight();

            // An item as tall as max caps the row at max, and the rest of the row is not examined.
            if (srcH >= max) {
                prefH = max;
                break;
            }

            prefH = Math.max(srcH, prefH);
        }

        // layout items
        for (int i = 0; i < size; i++) {
            Component item = (Component)row.elementAt(i);
            int mod_h = Math.min(max, item.getPreferredSize().getHeight());
            item.setHeight(mod_h);
            // Items are bottom-aligned within the row. A 10 px item in a 30 px row is pushed down
            // by 20.
            item.setY(item.getStyle().getMargin(0) + y +
                    prefH - mod_h);
        }

        // The returned height includes the vertical spacing, so the next row starts below it.
        return prefH + spacing;
    }

    /**
     * Determines the preferred size of the container argument using this layout. 
     * @param parent the container in which to do the layout 
     * @return the preferred dimensions to lay out the subcomponents of the specified container
     */
    public final Size measure(Container parent) {
        // get container properties
        int m_w = parent.getStyle().getPadding(1);
        // Measuring uses the screen size instead of the container's own size.
        int w = AppManager.getInstance().getDisplayWidth() -
                 parent.getStyle().getPadding(3) - m_w;
        int top = parent.getStyle().getPadding(0);
        int m = parent.getStyle().getPadding(1);
        int maxW = w - m;
        int maxH = AppManager.getInstance().getDisplayHeight() - top -
                   parent.getStyle().getPadding(2);

        // get container layout
        int len = parent.getComponentCount();

        // prepare row table
        Vector rows = new Vector();

        // split rows
        Vector cur = new Vector();
        rows.addElement(cur);
        int xpos = parent.getStyle().getPadding(1);
        for (int i = 0; i < len; i++) {
            Component item = parent.getComponentAt(i);
            Style oitem = item.getStyle();

            Size idim = item.getPreferredSize();

            int w_use = idim.getWidth();

            int marginLeft = oitem.getMargin(1);

            // The first item of a row is always accepted, even if it alone exceeds maxW.
            if (cur.size() == 0) {
                cur.addElement(item);
            } else if ( (xpos + w_use + 
                         parent.getStyle().getMargin(3) > maxW) &&
                        !(item instanceof FlowElement)) {
                xpos = parent.getStyle().getPadding(1);
                xpos += marginLeft;
                cur = new Vector();
                rows.addElement(cur);
                cur.addElement(item);
            } else {
                cur.addElement(item);
            }

            int x_use = w_use;
            xpos += x_use + oitem.getMargin(3);
        }

        // get minimum size
        int y = parent.getStyle().getMargin(0) +
                parent.getStyle().getMargin(2);
        int xMargin = parent.getStyle().getMargin(1) +
                     parent.getStyle().getMargin(3);

        int px = 0, py = parent.getStyle().getMargin(0);
        
        // calculate cell sizes
        for (int row = 0; row < rows.size(); row++) {
            Vector irow = (Vector)rows.elementAt(row);

            // get row height
            int prefH = y;
            int mod_x = 0;

            for (int col = 0; col < irow.size(); col++) {
                Component item = (Component)irow.elementAt(col);

                // Row height includes the vertical margins and is capped at maxH.
                prefH = Math.min(Math.max(prefH,
                    item.getPreferredSize().getHeight() + y),
                    maxH);

                // determine dimensions
                if (item instanceof Container) {
                    // A nested container claims the full width of its row.
                    mod_x = w;
                } else {
                    mod_x += item.getPreferredSize().getWidth() + xMargin;
                }
            }

            px = Math.max(px, mod_x);

            // adjust height
            py += prefH;
        }

        // report size
        return new Size(Math.min(w, px), py);
    }

    /**
     * Adds a particular style to the specified element, at a given node.
     *
     * @param style     style
     * @param target    target element
     * @param parent    container
     */
    public final void addLayoutComponent(Object style, Component target, Container parent) {
        // A null style is ignored, so it does not replace one already registered.
        if (style != null)
            styles.put(target, style);
    }

    /**
     * Indicates if this layout is aware of alignment.
     * @return always true
     */
    public final boolean isAligned() {
        return true;
    }
}
