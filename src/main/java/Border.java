/** A line drawn around a component. */
public class Border {
    private final int thickness;
    private final int color;
    /**
     * True for lines made by createLine(int): the color is read from the component's style at
     * paint time, and color is ignored.
     */
    private final boolean themeColor;

    private Border(int thickness, int color, boolean themeColor) {
        this.thickness = thickness;
        this.color = color;
        this.themeColor = themeColor;
    }

    /** A line of the given thickness in the component's foreground color. */
    public static Border createLine(int thickness) {
        return new Border(thickness, 0, true);
    }

    public static Border createLine(int thickness, int color) {
        return new Border(thickness, color, false);
    }

    public void paint(Painter g, Component c) {
        int old = g.getColor();
        g.setColor(themeColor ? c.getStyle().getForegroundColor() : color);
        // Each pass draws one rectangle inset by i on every side: thickness 2 on a 10x10 component
        // draws a 9x9 outline at the edge, then a 7x7 one at offset 1.
        for (int i = 0; i < thickness; i++) {
            g.drawRect(c.getX() + i, c.getY() + i, c.getWidth() - 1 - 2 * i, c.getHeight() - 1 - 2 * i);
        }
        // Restores the painter's color so later drawing by the caller keeps its own color.
        g.setColor(old);
    }
}
