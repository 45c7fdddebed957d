/**
 * Slide of one component over or alongside another, horizontal (type 0) or vertical (type 1);
 * forward moves towards the left/top. With cover only the destination moves, otherwise both do.
 * create(ms) alone gives a fade through the background colour.
 */
final class ScrollTransition extends TransitionStyle {
    private static final int FADE = 2;
    private final int type;
    private final boolean forward;
    private final boolean cover;

    private ScrollTransition(int type, boolean forward, int duration, boolean cover) {
        super(duration);
        this.type = type;
        this.forward = forward;
        this.cover = cover;
    }

    static ScrollTransition create(int type, boolean forward, int duration, boolean cover) {
        return new ScrollTransition(type, forward, duration, cover);
    }

    static ScrollTransition create(int duration) {
        // FADE is 2, so it cannot be mistaken for the slide types 0 and 1.
        return new ScrollTransition(FADE, true, duration, false);
    }

    /** Used by AppManager to queue a screen change behind running animations. */
    static ScrollTransition createDefault() {
        return new ScrollTransition(0, true, 200, false);
    }

    TransitionStyle copy() {
        return new ScrollTransition(type, forward, duration, cover);
    }

    void paintFrame(Painter g, int p) {
        // A fade ignores type, forward and cover.
        if (type == FADE) {
            paintFade(g, p, 0);
            return;
        }
        int x = areaX(), y = areaY(), w = areaWidth(), h = areaHeight();
        int size = type == 0 ? w : h;
        // p is in thousandths: at 1000 off is 0 and the destination sits in place. For example,
        // size 240 and p 250 give off 240 - 60 = 180.
        int off = size - size * p / 1000;
        int sign = forward ? 1 : -1;
        int dDest = sign * off;
        // With cover the source stays put. Otherwise it trails the destination by one full size:
        // forward with off 180 and size 240 gives dSrc -60.
        int dSrc = cover ? 0 : dDest - sign * size;
        if (type == 0) {
            paintMoved(g, source, dSrc, 0, x, y, w, h);
            // The destination's area starts at its moved edge and shrinks by the offset, so only
            // its visible part is drawn.
            paintMoved(g, destination, dDest, 0, x + (dDest > 0 ? dDest : 0), y, w - Math.abs(dDest), h);
        } else {
            paintMoved(g, source, 0, dSrc, x, y, w, h);
            paintMoved(g, destination, 0, dDest, x, y + (dDest > 0 ? dDest : 0), w, h - Math.abs(dDest));
        }
    }
}
