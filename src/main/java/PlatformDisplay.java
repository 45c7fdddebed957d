/**
 * The device screen as the toolkit sees it: the current Screen, input codes, fonts and images as
 * opaque handles, and drawing onto an opaque graphics target. Repaint requests are queued here and
 * painted by the event thread in updateFrame; the queue shares AppManager's lock.
 */
abstract class PlatformDisplay {
    /**
     * notify in repaint only wakes a thread waiting on this same object, so setLock must run
     * before any repaint is queued.
     */
    static Object lock = new Object();

    private Screen current;
    private final java.util.Vector pending = new java.util.Vector();
    protected Painter painter;
    protected int alpha = 255;
    /**
     * Milliseconds to pause after each painted frame; zero or less means no pause.
     */
    protected int sleepTime;

    static void setLock(Object lock) {
        PlatformDisplay.lock = lock;
    }

    abstract void init(Object midlet);

    final void setGraphics(Painter painter) {
        this.painter = painter;
    }

    final Screen getCurrent() {
        return current;
    }

    final void setCurrent(Screen screen) {
        current = screen;
    }

    final void setSleepTime(int millis) {
        sleepTime = millis;
    }

    /** Queues a repaint of the animation (a component or a whole screen) for the event thread. */
    final void repaint(Animation a) {
        synchronized (lock) {
            // Duplicates are skipped, so repeated requests before the next frame paint once.
            if (!pending.contains(a)) {
                pending.addElement(a);
            }
            // Notifies even when already queued, so a waiting thread still wakes.
            lock.notify();
        }
    }

    final boolean hasPendingPaints() {
        // Read without the lock; only a hint, the count may change right after.
        return pending.size() > 0;
    }

    /** Paints the queued repaints onto the native graphics and flushes them. */
    final void updateFrame() {
        Animation[] todo;
        synchronized (lock) {
            if (pending.size() == 0) {
                return;
            }
            // Copied and emptied under the lock, painted outside it, so repaints requested while
            // painting go to the next frame.
            todo = new Animation[pending.size()];
            pending.copyInto(todo);
            pending.removeAllElements();
        }
        for (int i = 0; i < todo.length; i++) {
            // Clip reset to the full display before each item so one item's clip never cuts the
            // next.
            painter.setClip(0, 0, getDisplayWidth(), getDisplayHeight());
            if (todo[i] instanceof Component) {
                ((Component) todo[i]).paintComponent(painter, true);
            } else {
                todo[i].paint(painter);
            }
        }
        // One flush after all items, not one per item.
        flushGraphics();
        // An empty queue returns earlier, so no sleep happens then; an interrupt just ends the
        // pause.
        if (sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
        }
    }

    abstract Object getNativeGraphics();

    abstract void currentChanged();

    abstract void flushGraphics();

    abstract int[] getSoftkeyCodes(int side);

    abstract int getClearKeyCode();

    abstract int getBackspaceKeyCode();

    abstract int getBackKeyCode();

    abstract int getGameAction(int keyCode);

    abstract boolean hasPointerEvents();

    abstract int numColors();

    abstract int getColor(int which);

    abstract int getDisplayWidth();

    abstract int getDisplayHeight();

    abstract boolean hasSecondaryMode();

    abstract boolean isShown();

    /** Edits text natively; returns after the user has left the editor, the text set on widget. */
    abstract void editString(Component widget, int maxSize, int constraint, String text);

    // fonts
    abstract Object createFont(int face, int style, int size);

    abstract int charWidth(Object font, char c);

    abstract int charsWidth(Object font, char[] chars, int offset, int length);

    abstract int stringWidth(Object font, String s);

    abstract int getFontHeight(Object font);

    abstract int getFontBaseline(Object font);

    abstract int getFontAscent(Object font);

    abstract int getFontDescent(Object font);

    // images
    abstract Object createImage(byte[] data, int offset, int length);

    abstract Object createImage(String resource) throws java.io.IOException;

    abstract Object createMutableImage(int width, int height, int fillColor);

    abstract Object createRGBImage(int[] argb, int width, int height);

    abstract int getImageWidth(Object image);

    abstract int getImageHeight(Object image);

    abstract void getRGB(Object image, int[] out, int x, int y, int width, int height);

    abstract Object getImageGraphics(Object image);

    // drawing on a graphics target
    final int getAlpha() {
        return alpha;
    }

    final void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    abstract void setColor(Object g, int rgb);

    abstract void setFont(Object g, Object font);

    abstract void setClip(Object g, int x, int y, int w, int h);

    abstract void clipRect(Object g, int x, int y, int w, int h);

    abstract int getClipLeft(Object g);

    abstract int getClipTop(Object g);

    abstract int getClipWidth(Object g);

    abstract int getClipHeight(Object g);

    abstract void drawLine(Object g, int x1, int y1, int x2, int y2);

    abstract void drawRect(Object g, int x, int y, int w, int h);

    abstract void fillRect(Object g, int x, int y, int w, int h);

    abstract void drawArc(Object g, int x, int y, int w, int h, int start, int arc);

    abstract void fillArc(Object g, int x, int y, int w, int h, int start, int arc);

    abstract void drawRoundRect(Object g, int x, int y, int w, int h, int arcW, int arcH);

    abstract void fillRoundRect(Object g, int x, int y, int w, int h, int arcW, int arcH);

    abstract void fillTriangle(Object g, int x1, int y1, int x2, int y2, int x3, int y3);

    /** Fills the polygon of the given corners. */
    final void fillPolygon(Object g, int[] xs, int[] ys, int count) {
        // Triangle fan from the first corner: count 4 draws (0,1,2) and (0,2,3). Fewer than 3
        // corners draw nothing; exact for convex shapes.
        for (int i = 2; i < count; i++) {
            fillTriangle(g, xs[0], ys[0], xs[i - 1], ys[i - 1], xs[i], ys[i]);
        }
    }

    abstract void drawString(Object g, String s, int x, int y);

    abstract void drawImage(Object g, Object image, int x, int y);

    abstract void drawImage(Object g, Object image, int x, int y, int anchor);

    abstract void drawRgbArray(Object g, int[] argb, int offset, int x, int y, int w, int h, boolean processAlpha);

    /** Copies the target's own area at srcX,srcY to x,y. */
    abstract void drawRgbArea(Object g, int srcX, int srcY, int x, int y, int w, int h);

    /** Like drawRgbArea, mirrored left to right when flip is set. */
    final void drawSpriteEx(Object g, int srcX, int srcY, int x, int y, int w, int h, boolean flip) {
        if (!flip) {
            drawRgbArea(g, srcX, srcY, x, y, w, h);
            return;
        }
        // One-pixel columns copied in reverse: column i lands at x+w-1-i, so with w=3 columns
        // 0,1,2 land at 2,1,0.
        for (int i = 0; i < w; i++) {
            drawRgbArea(g, srcX + i, srcY, x + w - 1 - i, y, 1, h);
        }
    }
}
