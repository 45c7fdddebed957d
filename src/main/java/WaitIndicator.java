/**
 * A busy sign: the image with a bright sector turning over it while shown.
 */
public final class WaitIndicator extends Label {
    private int angle;

    public WaitIndicator(Image image) {
        super(image);
        setAlignment(CENTER);
        setRefreshInterval(100, true);
    }

    public boolean refresh() {
        // Adding 330 modulo 360 steps the sector back 30 degrees per refresh and keeps it in
        // 0..359: 0, 330, 300.
        angle = (angle + 330) % 360;
        return true;
    }

    public void paint(Painter g) {
        super.paint(g);
        Image img = getIcon();
        // The sector spans the icon's smaller side, centred in the component, or the component's
        // smaller side when there is no icon.
        int size = img == null ? Math.min(getWidth(), getHeight()) : Math.min(img.getWidth(), img.getHeight());
        int x = getX() + (getWidth() - size) / 2;
        int y = getY() + (getHeight() - size) / 2;
        g.setColor(getStyle().getHighlightColor());
        g.fillArc(x, y, size, size, angle, 45);
    }
}
