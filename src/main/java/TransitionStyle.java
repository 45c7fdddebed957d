/**
 * Animated change from a source component to a destination component: between two screens
 * (AppManager) or between two children of a container (Container.replace). The clock starts in
 * initTransition; animate returns false once the duration has passed.
 */
abstract class TransitionStyle implements Animation {
    protected final int duration;
    protected Component source;
    protected Component destination;
    private long start;
    private boolean finished;

    TransitionStyle(int duration) {
        // The duration is at least 1 ms, so progress() never divides by zero.
        this.duration = Math.max(1, duration);
    }

    /** A fresh transition with the same settings, so one style can be played many times. */
    abstract TransitionStyle copy();

    /** Paints the frame at the given progress, 0..1000. */
    abstract void paintFrame(Painter g, int progress);

    final void init(Component source, Component destination) {
        this.source = source;
        this.destination = destination;
    }

    /**
     * Must be called before the first frame. Until then start is 0, so progress() reads 1000 at
     * once.
     */
    void initTransition() {
        start = System.currentTimeMillis();
        finished = false;
    }

    final Component getSource() {
        return source;
    }

    final Component getDestination() {
        return destination;
    }

    /**
     * After progress reaches 1000 this still returns true once, so the frame at 1000 is painted.
     * It returns false from the next call on.
     */
    public boolean animate() {
        if (finished) {
            return false;
        }
        if (progress() >= 1000) {
            finished = true;
        }
        return true;
    }

    final int progress() {
        long t = System.currentTimeMillis() - start;
        // For example, with a duration of 400 and 100 ms elapsed, progress is 250. The product is
        // computed in long.
        return t >= duration ? 1000 : (int) (t * 1000 / duration);
    }

    public void paint(Painter g) {
        if (destination instanceof Screen) {
            // A screen transition is clipped to the display from 0,0.
            g.setClip(0, 0, areaWidth(), areaHeight());
        }
        paintFrame(g, progress());
    }

    /**
     * Drops both components. After this, the area methods fall back to the display size and to
     * 0,0.
     */
    void cleanup() {
        source = null;
        destination = null;
    }

    // the area the transition covers, in display coordinates (g is not translated): the destination's
    // bounds, for a screen the whole display
    final int areaX() {
        return destination == null ? 0 : destination.getAbsoluteX();
    }

    final int areaY() {
        return destination == null ? 0 : destination.getAbsoluteY();
    }

    final int areaWidth() {
        return destination == null ? AppManager.getInstance().getDisplayWidth() : destination.getWidth();
    }

    final int areaHeight() {
        return destination == null ? AppManager.getInstance().getDisplayHeight() : destination.getHeight();
    }

    /** Paints c moved by dx,dy, clipped to the transition area narrowed to cx,cy,cw,ch. */
    final void paintMoved(Painter g, Component c, int dx, int dy, int cx, int cy, int cw, int ch) {
        if (c == null || cw <= 0 || ch <= 0) {
            return;
        }
        // clipRect only narrows the clip, so the old clip is saved and set back. Otherwise later
        // parts of the frame would stay clipped.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(cx, cy, cw, ch);
        // The translate is undone with the opposite shift after painting.
        g.translate(dx, dy);
        c.paintComponent(g, true);
        g.translate(-dx, -dy);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    final void paintWhole(Painter g, Component c) {
        paintMoved(g, c, 0, 0, areaX(), areaY(), areaWidth(), areaHeight());
    }

    /** Fade through the colour: the source fades into it over the first half, the destination out of it over the second. */
    final void paintFade(Painter g, int p, int color) {
        // For example, at p = 250 the source is shown under the colour at alpha 127. At 500 the
        // destination is fully covered (255), and at 1000 it is clear (0).
        paintWhole(g, p < 500 ? source : destination);
        g.setColor(color);
        g.setAlpha((p < 500 ? p : 1000 - p) * 255 / 500);
        g.fillRect(areaX(), areaY(), areaWidth(), areaHeight());
        // Alpha goes back to opaque so later painting is not blended.
        g.setAlpha(255);
    }
}
