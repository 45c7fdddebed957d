// Stand-in for the device's JSR-184 (M3G) renderer: a texture or background image: its format and size (pixels are not kept, nothing is drawn).
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private final int format;
    private final int width;
    private final int height;

    /** image is a javax.microedition.lcdui.Image. */
    public Image2D(int format, Object image) {
        this.format = format;
        // Non-Image objects throw ClassCastException here, not M3G's IllegalArgumentException.
        width = ((javax.microedition.lcdui.Image) image).getWidth();
        height = ((javax.microedition.lcdui.Image) image).getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
