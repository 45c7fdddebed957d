/**
 * Flat (2D) screen and component effects: zoom from the centre, fade through white, push slide,
 * swing open from an edge and flip about the vertical centre line.
 */
final class DrawableFactory extends TransitionStyle {
    /**
     * Selects the branch taken in paintFrame; FLIP falls to the default branch.
     */
    private static final int ZOOM = 0, FADE = 1, SLIDE = 2, SWING = 3, FLIP = 4;
    private final int effect;
    /**
     * Sets the direction of ZOOM, SLIDE and SWING; FADE and FLIP ignore it.
     */
    private final boolean forward;

    private DrawableFactory(int effect, int duration, boolean forward) {
        super(duration);
        this.effect = effect;
        this.forward = forward;
    }

    static TransitionStyle create(int duration, boolean forward) {
        return new DrawableFactory(ZOOM, duration, forward);
    }

    static TransitionStyle createSimple(int duration, boolean forward) {
        // Gives the same zoom effect as create.
        return new DrawableFactory(ZOOM, duration, forward);
    }

    static TransitionStyle createTransition(int duration, boolean forward) {
        return new DrawableFactory(FLIP, duration, forward);
    }

    static TransitionStyle createFade(int duration, boolean forward) {
        return new DrawableFactory(FADE, duration, forward);
    }

    static TransitionStyle createSlide(int duration, boolean forward) {
        return new DrawableFactory(SLIDE, duration, forward);
    }

    static TransitionStyle createSwing(int duration, boolean forward) {
        return new DrawableFactory(SWING, duration, forward);
    }

    static TransitionStyle createFlip(int duration) {
        // Flip looks the same both ways, so direction is fixed to forward.
        return new DrawableFactory(FLIP, duration, true);
    }

    TransitionStyle copy() {
        return new DrawableFactory(effect, duration, forward);
    }

    /**
     * p is the frame's progress in thousandths, 0 at the start and 1000 at the end.
     */
    void paintFrame(Painter g, int p) {
        int x = areaX(), y = areaY(), w = areaWidth(), h = areaHeight();
        switch (effect) {
            case ZOOM: {
                // forward: the destination grows out of the centre; else the source shrinks into it
                Component front = forward ? destination : source;
                int q = forward ? p : 1000 - p;
                // For w 240 and q 250, cw is 60, so the zoomed screen sits 90 pixels in from each
                // side.
                int cw = w * q / 1000, ch = h * q / 1000;
                paintWhole(g, forward ? source : destination);
                paintMoved(g, front, 0, 0, x + (w - cw) / 2, y + (h - ch) / 2, cw, ch);
                break;
            }
            case FADE: {
                // Fades through the colour white.
                paintFade(g, p, 0xffffff);
                break;
            }
            case SLIDE: {
                // The distance is computed before the sign is applied; for w 240 and p 500 forward
                // gives -120, so the source sits at -120, the destination at +120 and the divider
                // line at x+120.
                int off = w * p / 1000 * (forward ? -1 : 1);
                paintMoved(g, source, off, 0, x, y, w, h);
                paintMoved(g, destination, off + (forward ? w : -w), 0, x, y, w, h);
                g.setColor(0);
                g.drawLine(x + off + (forward ? w : 0), y, x + off + (forward ? w : 0), y + h);
                break;
            }
            case SWING: {
                // Reveals the destination from the left edge going forward, or from the right edge
                // going back; for w 240 and p 250, cw is 60.
                int cw = w * p / 1000;
                paintWhole(g, source);
                paintMoved(g, destination, 0, 0, forward ? x : x + w - cw, y, cw, h);
                break;
            }
            default: {
                // the visible half narrows to the centre line, then the other side widens from it
                int q = p < 500 ? 500 - p : p - 500;
                // For p 250, q is 250 and cw is w/2 of the source; at p 500 the width is 0; at p
                // 750 half the destination shows.
                int cw = w * q / 500;
                g.setColor(0);
                // The black fill covers the area left on either side of the narrowed screen.
                g.fillRect(x, y, w, h);
                paintMoved(g, p < 500 ? source : destination, 0, 0, x + (w - cw) / 2, y, cw, h);
            }
        }
    }
}
