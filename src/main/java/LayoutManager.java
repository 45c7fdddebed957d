/** Places the children of a Container and tells its preferred size. */
abstract class LayoutManager {
    public abstract void layoutChildren(Container parent);

    public abstract Size measure(Container parent);

    /** Keeps the constraint (a BorderLayout place, an AlignLayout style) given with a new child. */
    public void addLayoutComponent(Object constraint, Component comp, Container parent) {
    }

    void removeLayoutComponent(Component comp) {
    }

    Object getComponentConstraint(Component comp) {
        // null means the layout keeps no constraint for this child.
        return null;
    }
}
