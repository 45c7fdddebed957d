/*
 * Keeps an ordered list of child components in step with a LayoutManager, lays them out lazily
 * through a dirty flag, scrolls its content vertically and paints the children shifted by the
 * scroll offset. Insert and remove keep each child's parent link, its layout registration and its
 * initialized state matching this container, and every change marks the layout dirty.
 * layoutContainer runs the layout only when dirty, then recurses into child containers and clamps
 * the scroll. replace swaps one child for another and, on the current screen, registers an
 * Animated that drives a TransitionStyle. Until that transition ends, paint lets it draw in the
 * new child's place.
 */
import java.util.Vector;

/** A component holding others, placed by its LayoutManager; scrolls vertically when scrollable. */
public class Container extends Component {
    /**
     * Order here is paint order: painting goes first to last, and hit testing goes last to first,
     * so later children sit on top.
     */
    private final Vector children = new Vector();
    private LayoutManager layout;
    private boolean scrollable;
    /**
     * Starting true makes the first layoutContainer run the layout.
     */
    private boolean layoutDirty = true;
    private int scrollX, scrollY;
    /** The running replace transition; it paints its destination in place of that child. */
    private TransitionStyle transition;

    public Container() {
        this(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public Container(LayoutManager layout) {
        this.layout = layout;
    }

    protected String getTypeName() {
        return "Container";
    }

    public void setLayout(LayoutManager layout) {
        this.layout = layout;
        setLayoutDirty(true);
    }

    public final LayoutManager getLayout() {
        return layout;
    }

    // ---- children ----
    public void addComponent(Component c) {
        addComponent(null, c);
    }

    /** Adds with a layout constraint ("North", "Center", ... for a BorderLayout). */
    public void addComponent(Object constraint, Component c) {
        insertComponent(children.size(), constraint, c);
    }

    public void addComponent(int index, Component c) {
        insertComponent(index, null, c);
    }

    private void insertComponent(int index, Object constraint, Component c) {
        // A component has at most one parent, so it is taken out of its old container first; that
        // also deinitializes it there if it was initialized.
        if (c.getParent() != null) {
            c.getParent().removeComponent(c);
        }
        children.insertElementAt(c, index);
        c.setParent(this);
        layout.addLayoutComponent(constraint, c, this);
        // Children added before this container is initialized are initialized later by
        // initialize(), which walks all children.
        if (isInitialized()) {
            c.initialize();
        }
        setLayoutDirty(true);
    }

    public void removeComponent(Component c) {
        // removeElement returns false when c is not a direct child, and then nothing else happens.
        if (children.removeElement(c)) {
            layout.removeLayoutComponent(c);
            // The form is notified while c still has this container as its parent; the link is
            // cleared just after.
            Screen s = getParentForm();
            if (s != null) {
                s.componentRemoved(c);
            }
            c.setParent(null);
            if (c.isInitialized()) {
                c.deinitialize();
            }
            setLayoutDirty(true);
        }
    }

    public void removeAll() {
        // Removing the last element each time avoids shifting the remaining elements.
        while (children.size() > 0) {
            removeComponent((Component) children.lastElement());
        }
        scrollY = 0;
    }

    /** Puts next where current is, same constraint; the transition is the look of the swap. */
    public void replace(Component current, Component next, TransitionStyle transition) {
        // When current is not a direct child, next is just appended, with no constraint and no
        // transition.
        int index = children.indexOf(current);
        if (index < 0) {
            addComponent(next);
            return;
        }
        // Constraint, focus and absolute position are read now, because removeComponent takes
        // current out of the layout and the tree.
        Object constraint = layout.getComponentConstraint(current);
        boolean focus = current.hasFocus();
        int ax = current.getAbsoluteX(), ay = current.getAbsoluteY();
        // A running transition is ended first, so paint never holds two destinations and the older
        // one gets its cleanup.
        if (this.transition != null) {
            endTransition(this.transition);
        }
        removeComponent(current);
        insertComponent(index, constraint, next);
        // Laying out now gives next its bounds before the transition is initialized with it.
        revalidate();
        if (focus && next.isFocusable()) {
            next.requestFocus();
        }
        final Screen s = getParentForm();
        // The animation runs only on the screen being shown; otherwise the swap is immediate.
        if (transition != null && s != null && s == AppManager.getInstance().getCurrentScreen()) {
            // out of the tree now: it paints at its last place while it goes
            current.setX(ax);
            current.setY(ay);
            final TransitionStyle t = transition;
            t.init(current, next);
            t.initTransition();
            this.transition = t;
            s.registerAnimated(new Animated() {
                public boolean animate() {
                    // Frames continue while t is still this container's transition and reports
                    // more to do; after another replace or the last frame, the Animated
                    // deregisters itself and ends t.
                    if (Container.this.transition == t && t.animate()) {
                        return true;
                    }
                    s.deregisterAnimated(this);
                    endTransition(t);
                    return true;
                }

                public void paint(Painter g) {
                }
            });
        }
    }

    private void endTransition(TransitionStyle t) {
        // The field is cleared only if t is still the current one, so ending an older transition
        // leaves a newer one running.
        if (this.transition == t) {
            this.transition = null;
        }
        t.cleanup();
    }

    public final Component getComponentAt(int index) {
        return (Component) children.elementAt(index);
    }

    public final int getComponentCount() {
        return children.size();
    }

    public final int getComponentIndex(Component c) {
        return children.indexOf(c);
    }

    /** True when c is a child (at any depth) of this container. */
    public final boolean contains(Component c) {
        // The walk starts at c and checks each ancestor's parent. For a grandchild g under child
        // k, g's parent is k, which is not this, then k's parent is this, so the result is true.
        // This container does not count as containing itself.
        for (Component p = c; p != null; p = p.getParent()) {
            if (p.getParent() == this) {
                return true;
            }
        }
        return false;
    }

    /** The deepest visible component under the absolute point, or null. */
    Component findComponentAt(int ax, int ay) {
        // When a visible child container holds the point but none of its children do, that
        // container itself is returned.
        for (int i = children.size() - 1; i >= 0; i--) {
            Component c = (Component) children.elementAt(i);
            if (c.isVisible() && c.contains(ax, ay)) {
                if (c instanceof Container) {
                    Component inner = ((Container) c).findComponentAt(ax, ay);
                    if (inner != null) {
                        return inner;
                    }
                }
                return c;
            }
        }
        return null;
    }

    /** Focusable components below this one in tree order. */
    void collectFocusables(Vector out) {
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.elementAt(i);
            // A hidden component is skipped with its whole subtree, and a focusable container is
            // listed before its own children.
            if (!c.isVisible()) {
                continue;
            }
            if (c.isFocusable()) {
                out.addElement(c);
            }
            if (c instanceof Container) {
                ((Container) c).collectFocusables(out);
            }
        }
    }

    // ---- life cycle ----
    void initialize() {
        // Children are initialized after this container and deinitialized before it, the reverse
        // order.
        super.initialize();
        for (int i = 0; i < children.size(); i++) {
            ((Component) children.elementAt(i)).initialize();
        }
    }

    void deinitialize() {
        for (int i = 0; i < children.size(); i++) {
            ((Component) children.elementAt(i)).deinitialize();
        }
        super.deinitialize();
    }

    public void updateAll() {
        super.updateAll();
        for (int i = 0; i < children.size(); i++) {
            ((Component) children.elementAt(i)).updateAll();
        }
        // Marked after all children have updated, so the next layout sees their new state.
        setLayoutDirty(true);
    }

    public boolean animate() {
        boolean changed = false;
        for (int i = 0; i < children.size(); i++) {
            // Using |= instead of || makes every child animate on each tick, even after one has
            // reported a change.
            changed |= ((Component) children.elementAt(i)).animate();
        }
        return changed;
    }

    // ---- layout ----
    protected Size calcPreferredSize() {
        return layout.measure(this);
    }

    void invalidate() {
        // The flag is set directly, not through setLayoutDirty, because setLayoutDirty itself
        // calls invalidate.
        layoutDirty = true;
        super.invalidate();
    }

    final void setLayoutDirty(boolean dirty) {
        layoutDirty = dirty;
        if (dirty) {
            invalidate();
        }
    }

    public void setSize(Size s) {
        // Only a real change in size dirties the layout; setting the same size keeps it.
        if (s.getWidth() != getWidth() || s.getHeight() != getHeight()) {
            layoutDirty = true;
        }
        super.setSize(s);
    }

    /** Lays out the children, and theirs, if anything changed. */
    void layoutContainer() {
        // The flag is cleared before the layout runs, so anything that dirties it during
        // layoutChildren stays for the next pass.
        if (layoutDirty) {
            layoutDirty = false;
            layout.layoutChildren(this);
        }
        // Child containers are visited even when this one was clean, since any of them may be
        // dirty.
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.elementAt(i);
            if (c instanceof Container) {
                Container cc = (Container) c;
                // laidW and laidH hold the size each child container was last laid out at,
                // starting at -1 so the first pass always marks it dirty; a child resized from 100
                // to 120 wide gets relaid.
                if (cc.getWidth() != cc.laidW || cc.getHeight() != cc.laidH) {
                    cc.layoutDirty = true;
                }
                cc.laidW = cc.getWidth();
                cc.laidH = cc.getHeight();
                cc.layoutContainer();
            }
        }
        // After layout the content may be shorter: if the maximum drops to 30 while scrollY is 50,
        // scrollY becomes 30.
        int max = getScrollMax();
        if (scrollY > max) {
            scrollY = max;
        }
    }

    private int laidW = -1, laidH = -1;

    /** Lays out again and repaints (after children changed). */
    public void revalidate() {
        // With a form, layout runs from the form down and reaches this container through the
        // recursion. Without one, only this subtree is laid out.
        setLayoutDirty(true);
        Screen s = getParentForm();
        if (s != null) {
            s.setLayoutDirty(true);
            s.layoutContainer();
            s.repaint();
        } else {
            layoutContainer();
        }
    }

    // ---- scrolling ----
    public final boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean s) {
        scrollable = s;
        // Turning scrolling off returns the content to the top.
        if (!s) {
            scrollY = 0;
        }
        setLayoutDirty(true);
    }

    final int getScrollX() {
        return scrollX;
    }

    final int getScrollY() {
        return scrollY;
    }

    /** Height of the children's extent beyond the visible height. */
    final int getScrollMax() {
        // Zero here means no scroll bar is drawn and setScrollY clamps to 0.
        if (!scrollable) {
            return 0;
        }
        int bottom = 0;
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.elementAt(i);
            // Children bottoms plus margin index 2, then padding index 2, minus the height; a
            // bottom of 300, padding 5 and height 200 give 105.
            bottom = Math.max(bottom, c.getY() + c.getHeight() + c.getStyle().getMargin(2));
        }
        return Math.max(0, bottom + getStyle().getPadding(2) - getHeight());
    }

    final void setScrollY(int y) {
        scrollY = Math.max(0, Math.min(y, getScrollMax()));
    }

    /** Width kept free at the right for the scroll bar. */
    public final int getScrollbarWidth() {
        // The 4 pixels hold the 2-pixel bar that paint draws 3 pixels in from the right edge.
        return scrollable ? 4 : 0;
    }

    /** Scrolls so that the child c (any depth) is visible; of one taller than this container, its top. */
    final void scrollToVisible(Component c) {
        // The height is capped at this container's height, so for a taller child the top edge is
        // what is brought into view.
        scrollToVisible(c, 0, Math.min(c.getHeight(), getHeight()));
    }

    /** Scrolls so that h pixels from dy down within the child c (any depth) are visible. */
    final void scrollToVisible(Component c, int dy, int h) {
        if (!scrollable) {
            return;
        }
        // top is where the wanted part of c lies in this container's content. With scrollY 50,
        // height 100, top 170 and h 20, the bottom at 190 passes 150, so scrollY becomes 90.
        int top = c.getAbsoluteY() - (getAbsoluteY() - scrollY) + dy;
        // It scrolls only as far as needed: up to top when above the view, or down until the
        // bottom of the part is in view.
        if (top < scrollY) {
            setScrollY(top);
        } else if (top + h > scrollY + getHeight()) {
            setScrollY(top + h - getHeight());
        }
    }

    // ---- painting ----
    /** Paints the children; the Painter is moved to this container's origin. */
    public void paint(Painter g) {
        // Children are placed relative to this container, shifted up by the scroll offset.
        int tx = getX() - scrollX, ty = getY() - scrollY;
        g.translate(tx, ty);
        TransitionStyle t = transition;
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.elementAt(i);
            // The destination is not painted itself. The transition paints with the Painter's
            // offset removed, so it works in absolute coordinates, which is why replace gave
            // current its absolute x and y.
            if (t != null && c == t.getDestination()) {
                int ox = g.getOffsetX(), oy = g.getOffsetY();
                g.translate(-ox, -oy);
                t.paint(g);
                g.translate(ox, oy);
            } else {
                c.paintInternal(g, true);
            }
        }
        // The translation is undone before the scroll bar, which is drawn in the parent's
        // coordinates from getX and getY.
        g.translate(-tx, -ty);
        int max = getScrollMax();
        if (max > 0) {
            int h = getHeight();
            // The thumb is sized by the visible fraction, at least 6 pixels. With h 100 and max
            // 100 it is 100*100/200 = 50; at scrollY 50 it sits at (100-50)*50/100 = 25.
            int thumb = Math.max(6, h * h / (h + max));
            int pos = (h - thumb) * scrollY / max;
            g.setColor(getStyle().getForegroundColor());
            g.fillRect(getX() + getWidth() - 3, getY() + pos, 2, thumb);
        }
    }
}
