import javax.microedition.lcdui.Canvas;
import java.util.Vector;

/**
 * A list of the items of a ListModel; each row is drawn by the CellRenderer, the selection lives in
 * the model. Rows are all as high as the prototype (or the first item) and the list scrolls itself
 * to keep the selection visible.
 */
public class ListView extends Component {
    private ListModel model;
    private CellRenderer renderer = new ItemRenderer();
    private Object prototype;
    private int fixedSelection;
    private boolean wrap = true;
    private int orientation = 1;
    private boolean focusPainted = true;
    private boolean scrollVisible = true;
    private int scroll;
    private int dragStart = -1;
    private boolean dragged;
    private int shownSel = -1;
    private final Vector selectionListeners = new Vector();
    /**
     * A single object is kept so the same listener can be removed in unlisten.
     */
    private final ForwardingListener listener = new ForwardingListener(this);

    public ListView() {
        this(new DefaultListModel());
    }

    public ListView(Object[] items) {
        this(new DefaultListModel(items));
    }

    public ListView(Vector items) {
        this(new DefaultListModel(items));
    }

    public ListView(ListModel model) {
        this.model = model;
        setFocusable(true);
    }

    protected String getTypeName() {
        return "ListView";
    }

    public final ListModel getModel() {
        return model;
    }

    public final void setModel(ListModel m) {
        // Selection listeners move from the old model to the new one.
        for (int i = 0; i < selectionListeners.size(); i++) {
            PointListener l = (PointListener) selectionListeners.elementAt(i);
            model.removeChangeListener(l);
            m.addChangeListener(l);
        }
        // The data listener moves only while the list is initialized, since otherwise
        // initComponent adds it later.
        if (isInitialized()) {
            unlisten();
            model = m;
            listen();
        } else {
            model = m;
        }
        // A new model starts at the top and scrolls to its selection on the next paint.
        scroll = 0;
        shownSel = -1;
        invalidate();
        repaint();
    }

    public final void addItem(Object item) {
        model.addItem(item);
    }

    public final int getSelectedIndex() {
        return model.getSelectedIndex();
    }

    public final void setSelectedIndex(int index) {
        model.setSelectedIndex(index);
    }

    /** The selected item, or null when nothing is selected. */
    public final Object getSelectedItem() {
        int i = model.getSelectedIndex();
        if (i < 0 || i >= model.size()) {
            return null;
        }
        return model.getItemAt(i);
    }

    public void setRenderer(CellRenderer r) {
        renderer = r;
        invalidate();
    }

    public final CellRenderer getRenderer() {
        return renderer;
    }

    /** An item that sets the row size instead of the real items. */
    public final void setPrototype(Object item) {
        prototype = item;
        invalidate();
    }

    /** 0 scrolls only as far as needed; any other mode keeps one row between the selection and the edge. */
    public final void setFixedSelection(int mode) {
        fixedSelection = mode;
    }

    /** Whether moving past the last row goes to the first (and back). */
    public final void setWrapEnabled(boolean w) {
        wrap = w;
    }

    /** 1 vertical (the default), 0 horizontal. */
    public final void setOrientation(int o) {
        orientation = o;
        invalidate();
    }

    /** False keeps the list's own look when it has focus (the renderer shows the focus). */
    public final void setFocusPainted(boolean p) {
        focusPainted = p;
    }

    /** Whether the scroll bar shows when the rows do not fit. */
    public final void setScrollVisible(boolean v) {
        scrollVisible = v;
    }

    public Style getSelectedStyle() {
        return focusPainted ? super.getSelectedStyle() : getStyle();
    }

    public final void addSelectionListener(PointListener l) {
        selectionListeners.addElement(l);
        model.addChangeListener(l);
    }

    public final void removeSelectionListener(PointListener l) {
        selectionListeners.removeElement(l);
        model.removeChangeListener(l);
    }

    /** A PlaylistPanel renderer animates its playing row, so the list then takes animation steps. */
    protected void initComponent() {
        listen();
        if (renderer instanceof PlaylistPanel && getParentForm() != null) {
            getParentForm().registerAnimated(this);
        }
    }

    protected void deinitComponent() {
        unlisten();
        if (getParentForm() != null) {
            getParentForm().deregisterAnimated(this);
        }
    }

    private void listen() {
        model.addListener(listener);
        model.addChangeListener(listener);
    }

    private void unlisten() {
        model.removeListener(listener);
        model.removeChangeListener(listener);
    }

    /** The model's data changed (type 0 removed, 1 added, 2 changed): keeps the selection in range. */
    final void dataChanged(int type, int index) {
        int size = model.size();
        // Only a selection past the end is corrected. With size 0 it becomes 0, which is still out
        // of range and is checked before use.
        if (model.getSelectedIndex() >= size) {
            model.setSelectedIndex(Math.max(0, size - 1));
        }
        invalidate();
        repaint();
    }

    public void updateAll() {
        super.updateAll();
        if (renderer instanceof Component) {
            ((Component) renderer).updateAll();
        }
    }

    // ---- sizes ----
    private Component cell(int index, boolean selected) {
        // Index -1 stands for the prototype, which is rendered as index 0.
        Object item = index < 0 ? prototype : model.getItemAt(index);
        return renderer.configureCell(this, item, Math.max(index, 0), selected);
    }

    /** Size of one row: the prototype's, else the first item's. */
    private Size rowSize() {
        // With no prototype and no items, rows are 0x0, so the list shrinks to its padding.
        if (prototype == null && model.size() == 0) {
            return new Size(0, 0);
        }
        Component c = cell(prototype != null ? -1 : 0, false);
        if (c == null) {
            return new Size(0, 0);
        }
        Size s = c.getPreferredSize();
        return new Size(s.getWidth() + c.getStyle().getMargin(1) + c.getStyle().getMargin(3),
            s.getHeight() + c.getStyle().getMargin(0) + c.getStyle().getMargin(2));
    }

    protected Size calcPreferredSize() {
        Style st = getStyle();
        Size row = rowSize();
        int n = model.size();
        int w, h;
        if (orientation == 1) {
            w = row.getWidth();
            if (prototype == null) {
                // Only the first 20 rows are measured for width, which caps the cost on long
                // lists. A wider later row is cut off.
                for (int i = 1; i < n && i < 20; i++) {
                    w = Math.max(w, cellWidth(i));
                }
            }
            // An empty list still reserves one row, which is 0 high without a prototype.
            h = row.getHeight() * Math.max(n, 1);
        } else {
            w = 0;
            for (int i = 0; i < n; i++) {
                w += cellWidth(i);
            }
            h = row.getHeight();
        }
        // The width is capped at the display width.
        return new Size(Math.min(w, AppManager.getInstance().getDisplayWidth())
            + st.getPadding(1) + st.getPadding(3), h + st.getPadding(0) + st.getPadding(2));
    }

    /** Start of row i along the list's axis (before scrolling). */
    private int rowStart(int i, int rowH) {
        if (orientation == 1) {
            return i * rowH;
        }
        int x = 0;
        // Horizontal lists sum the widths, so rowStart grows with i and painting costs grow with
        // the square of the row count.
        for (int j = 0; j < i; j++) {
            x += cellWidth(j);
        }
        return x;
    }

    private int rowLength(int i, int rowH) {
        return orientation == 1 ? rowH : cellWidth(i);
    }

    /** Width row i asks for, with its margins. */
    private int cellWidth(int i) {
        Component c = cell(i, false);
        return c == null ? 0 : c.getPreferredWidth() + c.getStyle().getMargin(1) + c.getStyle().getMargin(3);
    }

    // ---- painting ----
    public void paint(Painter g) {
        int n = model.size();
        if (n == 0) {
            return;
        }
        Style st = getStyle();
        int x0 = getX() + st.getPadding(1);
        int y0 = getY() + st.getPadding(0);
        int w = getWidth() - st.getPadding(1) - st.getPadding(3);
        int h = getHeight() - st.getPadding(0) - st.getPadding(2);
        int rowH = orientation == 1 ? rowSize().getHeight() : h;
        int sel = model.getSelectedIndex();
        int view = orientation == 1 ? h : w;

        // bring a newly selected row into view (with a row of margin in a fixed mode)
        if (sel != shownSel && sel >= 0 && sel < n) {
            shownSel = sel;
            int start = rowStart(sel, rowH);
            int len = rowLength(sel, rowH);
            // Fixed modes keep a row of margin. Row 5 of height 20 in a 60-high view gives
            // 100+20+20-60 = 80.
            int margin = fixedSelection != 0 ? rowH : 0;
            if (start - margin < scroll) {
                scroll = start - margin;
            } else if (start + len + margin > scroll + view) {
                scroll = start + len + margin - view;
            }
        }
        int total = rowStart(n, rowH);
        // The scroll is clamped after both drag and selection changes. When the rows fit,
        // total-view is negative and max yields 0.
        scroll = Math.max(0, Math.min(scroll, total - view));

        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x0, y0, w, h);
        if (hasFocus() && sel >= 0 && sel < n) {
            // The focus component is painted first, at the selected row, so the rows draw over it.
            Component focus = renderer.getFocusComponent(this);
            if (focus != null) {
                place(focus, rowStart(sel, rowH) - scroll, rowLength(sel, rowH), x0, y0, w, rowH);
                focus.paintComponent(g, true);
            }
        }
        for (int i = 0; i < n; i++) {
            int start = rowStart(i, rowH) - scroll;
            int len = rowLength(i, rowH);
            // Rows are in order along the axis: rows wholly before the view are skipped, and the
            // first row past it ends the loop.
            if (start + len <= 0) {
                continue;
            }
            if (start >= view) {
                break;
            }
            // a list that cannot take the focus (a tab row) always shows its selection
            Component c = cell(i, i == sel && (hasFocus() || !isFocusable()));
            if (c != null) {
                place(c, start, len, x0, y0, w, rowH);
                c.paintComponent(g, true);
            }
        }
        g.setClip(cx, cy, cw, ch);

        if (scrollVisible && orientation == 1 && total > view) {
            // The thumb is proportional to the visible share, with a minimum of 6 px. A view of
            // 100 and a total of 400 gives 25, and pos runs from 0 to view-thumb.
            int thumb = Math.max(6, view * view / total);
            int pos = (view - thumb) * scroll / (total - view);
            g.setColor(st.getForegroundColor());
            // The bar is drawn 2 px wide, 3 px in from the right edge.
            g.fillRect(getX() + getWidth() - 3, y0 + pos, 2, thumb);
        }
    }

    /** Puts c over the row at start (scrolled) and len long along the list's axis. */
    private void place(Component c, int start, int len, int x0, int y0, int w, int rowH) {
        Style s = c.getStyle();
        if (orientation == 1) {
            c.setX(x0 + s.getMargin(1));
            c.setY(y0 + start + s.getMargin(0));
            c.setWidth(w - s.getMargin(1) - s.getMargin(3));
            c.setHeight(rowH - s.getMargin(0) - s.getMargin(2));
        } else {
            c.setX(x0 + start + s.getMargin(1));
            c.setY(y0 + s.getMargin(0));
            c.setWidth(len - s.getMargin(1) - s.getMargin(3));
            c.setHeight(rowH - s.getMargin(0) - s.getMargin(2));
        }
        // The same renderer is placed at different sizes, so a container cell is laid out again on
        // each placement.
        if (c instanceof Container) {
            ((Container) c).setLayoutDirty(true);
            ((Container) c).layoutContainer();
        }
    }

    // ---- input ----
    public void keyPressed(int keyCode) {
        int game = AppManager.getInstance().getGameAction(keyCode);
        int n = model.size();
        int sel = model.getSelectedIndex();
        int next;
        // Up and Down move in vertical lists, Left and Right in horizontal ones. Other keys are
        // marked unhandled.
        if (game == (orientation == 1 ? Canvas.UP : Canvas.LEFT)) {
            next = sel - 1;
        } else if (game == (orientation == 1 ? Canvas.DOWN : Canvas.RIGHT)) {
            next = sel + 1;
        } else {
            setHandlesInput(false);
            return;
        }
        if (next < 0 || next >= n) {
            // Without wrap, or in an empty list, moving past an end is marked unhandled and the
            // selection stays.
            if (!wrap || n == 0) {
                setHandlesInput(false);
                return;
            }
            next = next < 0 ? n - 1 : 0;
        }
        setHandlesInput(true);
        setSelectedIndex(next);
    }

    public void pointerPressed(int x, int y) {
        dragStart = orientation == 1 ? y : x;
        dragged = false;
    }

    public void pointerDragged(int x, int y) {
        int pos = orientation == 1 ? y : x;
        if (dragStart >= 0 && pos != dragStart) {
            dragged = true;
            // The list scrolls against the finger's motion. Paint clamps the result.
            scroll -= pos - dragStart;
            repaint();
        }
        // Storing the last point makes each event scroll only by the step since the previous one.
        dragStart = pos;
    }

    /** A tap selects the row under it and fires the action. */
    public void pointerReleased(int x, int y) {
        dragStart = -1;
        int n = model.size();
        // A release that ends a drag selects nothing.
        if (n == 0 || dragged) {
            return;
        }
        Style st = getStyle();
        // Horizontal rows span the full content height.
        int rowH = orientation == 1 ? rowSize().getHeight()
            : getHeight() - st.getPadding(0) - st.getPadding(2);
        int pos = orientation == 1 ? y - getAbsoluteY() - st.getPadding(0)
            : x - getAbsoluteX() - st.getPadding(1);
        // The tap is converted to a position along the unscrolled rows.
        pos += scroll;
        for (int i = 0; i < n; i++) {
            int start = rowStart(i, rowH);
            // A tap past the last row selects nothing and fires no action.
            if (pos >= start && pos < start + rowLength(i, rowH)) {
                setSelectedIndex(i);
                fireAction();
                return;
            }
        }
    }
}
