/** Children one under the other across the full width, with a fixed gap between them. */
public class ColumnLayout extends BoxLayout {
    private final int gap;

    public ColumnLayout(int gap) {
        super(Y_AXIS);
        this.gap = gap;
    }

    public void layoutChildren(Container parent) {
        super.layoutChildren(parent);
        int shift = 0;
        // Child i moves down by i gaps: with gap 4 the shifts are 0, 4, 8. Invisible children
        // count too, as they do in measure.
        for (int i = 0, n = parent.getComponentCount(); i < n; i++) {
            Component c = parent.getComponentAt(i);
            c.setY(c.getY() + shift);
            shift += gap;
        }
    }

    public Size measure(Container parent) {
        Size s = super.measure(parent);
        // n children add n - 1 gaps; with no children nothing is added.
        s.setHeight(s.getHeight() + gap * Math.max(0, parent.getComponentCount() - 1));
        return s;
    }
}
