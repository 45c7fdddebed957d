/*
 * Adapts the toolkit's PlatformDisplay calls to MIDP lcdui; init must run first, since it creates
 * the full-screen GameCanvasBridge and the Display that the screen, input and editing methods
 * read. Fonts, images and graphics cross the interface as plain Object handles and are cast back
 * to lcdui types here, with a null font meaning the default font. Canvas input and visibility
 * callbacks arrive in the static on* methods and go straight to the AppManager singleton.
 * Rectangle drawing checks alpha: fully opaque goes to Graphics, partial alpha goes through
 * fillTranslucent with the colour last given to setColor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * PlatformDisplay on MIDP 2.0: a full screen GameCanvasBridge, lcdui fonts and images as handles,
 * translucent rectangles drawn as ARGB row images.
 */
final class DisplayImpl extends PlatformDisplay implements CommandListener {
    private Display display;
    private GameCanvasBridge canvas;
    /**
     * Last RGB passed to setColor on any Graphics handle; fillTranslucent builds its ARGB pixel
     * from it, so it is shared across every handle.
     */
    private int color;
    /**
     * Identifies the OK command of the box now being edited; commandAction compares against it to
     * tell accept from cancel.
     */
    private Command editOk;
    /**
     * Written under this object's lock by commandAction and polled under the same lock by
     * editString's wait loop.
     */
    private boolean editDone;
    private boolean editAccepted;

    void init(Object midlet) {
        display = Display.getDisplay((MIDlet) midlet);
        canvas = new GameCanvasBridge(this);
        canvas.setFullScreenMode(true);
        display.setCurrent(canvas);
    }

    Object getNativeGraphics() {
        return canvas.getGraphics();
    }

    /**
     * If another Displayable, such as an edit TextBox, has become current, the canvas is put back
     * in front.
     */
    void currentChanged() {
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
    }

    void flushGraphics() {
        canvas.flushGraphics();
    }

    int[] getSoftkeyCodes(int side) {
        return new int[] { side == 0 ? -6 : -7 };
    }

    int getClearKeyCode() {
        return -8;
    }

    int getBackspaceKeyCode() {
        return -8;
    }

    int getBackKeyCode() {
        return -11;
    }

    int getGameAction(int keyCode) {
        // GameCanvas rejects key codes it cannot map with IllegalArgumentException; those are
        // reported as 0, meaning no game action.
        try {
            return canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    boolean hasPointerEvents() {
        return canvas.hasPointerEvents();
    }

    int numColors() {
        return display.numColors();
    }

    int getColor(int which) {
        return display.getColor(which);
    }

    int getDisplayWidth() {
        return canvas.getWidth();
    }

    int getDisplayHeight() {
        return canvas.getHeight();
    }

    boolean isShown() {
        return canvas.isShown();
    }

    boolean hasSecondaryMode() {
        return false;
    }

    void editString(Component widget, int maxSize, int constraint, String text) {
        // TextBox refuses text longer than its capacity, so the capacity is raised to the text
        // length; for example maxSize 0 with text "abc" gives 3, and null text gives at least 1.
        TextBox box = new TextBox("", text, Math.max(maxSize, text == null ? 1 : text.length()), constraint);
        editOk = new Command("OK", Command.OK, 1);
        box.addCommand(editOk);
        box.addCommand(new Command("Cancel", Command.CANCEL, 2));
        box.setCommandListener(this);
        // Reset before showing the box so a flag left over from an earlier edit cannot end this
        // wait at once.
        editDone = false;
        display.setCurrent(box);
        // Blocks the calling thread until commandAction sets editDone, so this must not run on the
        // thread that delivers commands, or the wait never ends.
        synchronized (this) {
            while (!editDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        display.setCurrent(canvas);
        // The text is copied to the widget only when OK was chosen; Cancel leaves it unchanged.
        if (editAccepted) {
            AppManager.setText(widget, box.getString());
        }
        // The canvas was hidden while the box was up, so the current component is repainted once
        // the canvas is back.
        if (getCurrent() != null) {
            repaint(getCurrent());
        }
    }

    public void commandAction(Command c, Displayable d) {
        synchronized (this) {
            // Any command other than the stored OK, such as Cancel, counts as a refusal.
            editAccepted = c == editOk;
            editDone = true;
            notifyAll();
        }
    }

    // canvas callbacks, handed to AppManager
    static void onKeyPressed(DisplayImpl d, int keyCode) {
        AppManager.getInstance().keyPressed(keyCode);
    }

    static void onKeyReleased(DisplayImpl d, int keyCode) {
        AppManager.getInstance().keyReleased(keyCode);
    }

    static void onPointerPressed(DisplayImpl d, int x, int y) {
        AppManager.getInstance().pressed(new int[] { x }, new int[] { y });
    }

    static void onPointerDragged(DisplayImpl d, int x, int y) {
        AppManager.getInstance().dragged(new int[] { x }, new int[] { y });
    }

    static void onPointerReleased(DisplayImpl d, int x, int y) {
        AppManager.getInstance().released(new int[] { x }, new int[] { y });
    }

    static void onSizeChanged(DisplayImpl d, int w, int h) {
        AppManager.getInstance().sizeChanged(w, h);
    }

    static void onHideNotify(DisplayImpl d) {
        AppManager.getInstance().platformEvent(false);
    }

    static void onShowNotify(DisplayImpl d) {
        // Repaints before telling AppManager the canvas is visible again, since its contents may
        // be stale after being hidden.
        if (d.getCurrent() != null) {
            d.repaint(d.getCurrent());
        }
        AppManager.getInstance().platformEvent(true);
    }

    // fonts
    private static javax.microedition.lcdui.Font font(Object f) {
        // A null handle stands for the default font, so callers can measure and draw before
        // choosing a font.
        return f == null ? javax.microedition.lcdui.Font.getDefaultFont() : (javax.microedition.lcdui.Font) f;
    }

    Object createFont(int face, int style, int size) {
        return javax.microedition.lcdui.Font.getFont(face, style, size);
    }

    int charWidth(Object f, char c) {
        return font(f).charWidth(c);
    }

    int charsWidth(Object f, char[] chars, int offset, int length) {
        return font(f).charsWidth(chars, offset, length);
    }

    int stringWidth(Object f, String s) {
        return font(f).stringWidth(s);
    }

    int getFontHeight(Object f) {
        return font(f).getHeight();
    }

    int getFontBaseline(Object f) {
        return font(f).getBaselinePosition();
    }

    int getFontAscent(Object f) {
        return font(f).getBaselinePosition();
    }

    int getFontDescent(Object f) {
        // Descent is the part of the line height below the baseline; for example height 16 with
        // baseline 13 gives 3.
        return font(f).getHeight() - font(f).getBaselinePosition();
    }

    // images
    Object createImage(byte[] data, int offset, int length) {
        return javax.microedition.lcdui.Image.createImage(data, offset, length);
    }

    Object createImage(String resource) throws java.io.IOException {
        return javax.microedition.lcdui.Image.createImage(resource);
    }

    Object createMutableImage(int width, int height, int fillColor) {
        // A new mutable MIDP image starts white, so it is filled to give the requested background
        // colour.
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(width, height);
        Graphics g = img.getGraphics();
        g.setColor(fillColor);
        g.fillRect(0, 0, width, height);
        return img;
    }

    Object createRGBImage(int[] argb, int width, int height) {
        return javax.microedition.lcdui.Image.createRGBImage(argb, width, height, true);
    }

    int getImageWidth(Object image) {
        return ((javax.microedition.lcdui.Image) image).getWidth();
    }

    int getImageHeight(Object image) {
        return ((javax.microedition.lcdui.Image) image).getHeight();
    }

    /**
     * Pixels are written from index 0 of out with a scan length of width, so out must hold at
     * least width times height values.
     */
    void getRGB(Object image, int[] out, int x, int y, int width, int height) {
        ((javax.microedition.lcdui.Image) image).getRGB(out, 0, width, x, y, width, height);
    }

    Object getImageGraphics(Object image) {
        return ((javax.microedition.lcdui.Image) image).getGraphics();
    }

    // drawing
    void setColor(Object g, int rgb) {
        color = rgb;
        ((Graphics) g).setColor(rgb);
    }

    void setFont(Object g, Object f) {
        ((Graphics) g).setFont(font(f));
    }

    void setClip(Object g, int x, int y, int w, int h) {
        ((Graphics) g).setClip(x, y, w, h);
    }

    void clipRect(Object g, int x, int y, int w, int h) {
        ((Graphics) g).clipRect(x, y, w, h);
    }

    int getClipLeft(Object g) {
        return ((Graphics) g).getClipX();
    }

    int getClipTop(Object g) {
        return ((Graphics) g).getClipY();
    }

    int getClipWidth(Object g) {
        return ((Graphics) g).getClipWidth();
    }

    int getClipHeight(Object g) {
        return ((Graphics) g).getClipHeight();
    }

    void drawLine(Object g, int x1, int y1, int x2, int y2) {
        ((Graphics) g).drawLine(x1, y1, x2, y2);
    }

    void drawRect(Object g, int x, int y, int w, int h) {
        if (alpha >= 255) {
            ((Graphics) g).drawRect(x, y, w, h);
        } else if (alpha > 0) {
            // The outline is split into four strips so no pixel is blended twice: top and bottom
            // are w+1 wide, and the sides cover only the h-1 rows between them; for w 10 and h 5
            // that is two 11-pixel rows and two 4-pixel columns.
            fillTranslucent((Graphics) g, x, y, w + 1, 1);
            fillTranslucent((Graphics) g, x, y + h, w + 1, 1);
            fillTranslucent((Graphics) g, x, y + 1, 1, h - 1);
            fillTranslucent((Graphics) g, x + w, y + 1, 1, h - 1);
        }
    }

    void fillRect(Object g, int x, int y, int w, int h) {
        if (alpha >= 255) {
            ((Graphics) g).fillRect(x, y, w, h);
        } else if (alpha > 0) {
            // With alpha at 0 or below, nothing is drawn.
            fillTranslucent((Graphics) g, x, y, w, h);
        }
    }

    // one ARGB row drawn h times, limited to the clip so large areas stay cheap
    private void fillTranslucent(Graphics g, int x, int y, int w, int h) {
        // The area is cut to the clip first; with clip x 0 width 100 and a rect at x -10 width 50,
        // x2 is 40, x becomes 0 and the row holds 40 pixels.
        int x2 = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int y2 = Math.min(y + h, g.getClipY() + g.getClipHeight());
        x = Math.max(x, g.getClipX());
        y = Math.max(y, g.getClipY());
        if (x2 <= x || y2 <= y) {
            return;
        }
        int[] row = new int[x2 - x];
        // Alpha fills the top byte and the colour's low 24 bits the rest; alpha 128 with colour
        // 0xff0000 gives 0x80ff0000.
        int argb = (alpha << 24) | (color & 0xffffff);
        for (int i = 0; i < row.length; i++) {
            row[i] = argb;
        }
        // an RGB image drawn with drawImage blends on every host (some hosts' drawRGB overwrites)
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createRGBImage(row, row.length, 1, true);
        // One image one pixel high is drawn once per row instead of allocating width times height
        // pixels.
        for (int j = y; j < y2; j++) {
            g.drawImage(img, x, j, Graphics.TOP | Graphics.LEFT);
        }
    }

    void drawArc(Object g, int x, int y, int w, int h, int start, int arc) {
        ((Graphics) g).drawArc(x, y, w, h, start, arc);
    }

    void fillArc(Object g, int x, int y, int w, int h, int start, int arc) {
        ((Graphics) g).fillArc(x, y, w, h, start, arc);
    }

    void drawRoundRect(Object g, int x, int y, int w, int h, int arcW, int arcH) {
        ((Graphics) g).drawRoundRect(x, y, w, h, arcW, arcH);
    }

    void fillRoundRect(Object g, int x, int y, int w, int h, int arcW, int arcH) {
        ((Graphics) g).fillRoundRect(x, y, w, h, arcW, arcH);
    }

    void fillTriangle(Object g, int x1, int y1, int x2, int y2, int x3, int y3) {
        ((Graphics) g).fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    void drawString(Object g, String s, int x, int y) {
        ((Graphics) g).drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    void drawImage(Object g, Object image, int x, int y) {
        ((Graphics) g).drawImage((javax.microedition.lcdui.Image) image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    void drawImage(Object g, Object image, int x, int y, int anchor) {
        ((Graphics) g).drawImage((javax.microedition.lcdui.Image) image, x, y, anchor);
    }

    void drawRgbArray(Object g, int[] argb, int offset, int x, int y, int w, int h, boolean processAlpha) {
        if (processAlpha) {
            int[] data = argb;
            // createRGBImage reads pixels from index 0, so with a nonzero offset the w*h values
            // starting at offset are copied into a new array first.
            if (offset != 0) {
                data = new int[w * h];
                System.arraycopy(argb, offset, data, 0, data.length);
            }
            ((Graphics) g).drawImage(javax.microedition.lcdui.Image.createRGBImage(data, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            ((Graphics) g).drawRGB(argb, offset, w, x, y, w, h, false);
        }
    }

    void drawRgbArea(Object g, int srcX, int srcY, int x, int y, int w, int h) {
        ((Graphics) g).copyArea(srcX, srcY, w, h, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
