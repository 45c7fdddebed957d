/*
 * Forwards each key, pointer, size and visibility callback of an MIDP GameCanvas to the matching
 * static handler on DisplayImpl. Each call passes the owning app, so the handlers know which
 * instance the event belongs to.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class GameCanvasBridge extends GameCanvas {
    private Graphics g;
    private final DisplayImpl app;

    GameCanvasBridge(DisplayImpl app) {
        // Passing false keeps normal key events, so keyPressed and keyReleased are called.
        super(false);
        this.app = app;
    }

    // the canvas graphics are fetched once and reused
    public final Graphics getGraphics() {
        // GameCanvas returns a new Graphics object on each call, so caching it here makes every
        // caller share one object along with its clip, color and translation.
        if (g == null) {
            g = super.getGraphics();
        }
        return g;
    }

    protected final void keyPressed(int keyCode) {
        DisplayImpl.onKeyPressed(app, keyCode);
    }

    protected final void keyReleased(int keyCode) {
        DisplayImpl.onKeyReleased(app, keyCode);
    }

    protected final void pointerDragged(int x, int y) {
        DisplayImpl.onPointerDragged(app, x, y);
    }

    protected final void pointerPressed(int x, int y) {
        DisplayImpl.onPointerPressed(app, x, y);
    }

    protected final void pointerReleased(int x, int y) {
        DisplayImpl.onPointerReleased(app, x, y);
    }

    protected final void sizeChanged(int w, int h) {
        DisplayImpl.onSizeChanged(app, w, h);
    }

    protected final void hideNotify() {
        DisplayImpl.onHideNotify(app);
    }

    protected final void showNotify() {
        DisplayImpl.onShowNotify(app);
    }
}
