import java.io.IOException;

/**
 * An image of the toolkit, holding the display's native image handle. Pixel work (scaling,
 * cutting, copying) goes through ARGB arrays.
 */
class Image {
    private Object handle;

    Image(Object handle) {
        this.handle = handle;
    }

    static PlatformDisplay display() {
        return AppManager.getInstance().getDisplay();
    }

    static Image createImage(byte[] data, int offset, int length) {
        return new Image(display().createImage(data, offset, length));
    }

    static Image createImage(String resource) throws IOException {
        return new Image(display().createImage(resource));
    }

    /** A mutable image filled with the colour, to paint on through getGraphics. */
    static Image createBlank(int width, int height, int fillColor) {
        return new Image(display().createMutableImage(width, height, fillColor));
    }

    static Image createRGBImage(int[] argb, int width, int height) {
        return new Image(display().createRGBImage(argb, width, height));
    }

    Object getNativeImage() {
        return handle;
    }

    int getWidth() {
        return display().getImageWidth(handle);
    }

    int getHeight() {
        return display().getImageHeight(handle);
    }

    /** A painter drawing into this image; only images made by createBlank are mutable. */
    final Painter getGraphics() {
        return new Painter(display().getImageGraphics(getNativeImage()));
    }

    /** All pixels, row by row. */
    int[] getRGB() {
        // The whole image is read on every call, so scaled, subImage and copyInto each pay for a
        // full pixel copy.
        int w = getWidth(), h = getHeight();
        int[] out = new int[w * h];
        display().getRGB(handle, out, 0, 0, w, h);
        return out;
    }

    /** This image stretched (nearest pixel) to width x height; itself when the size is the same. */
    final Image scaled(int width, int height) {
        int w = getWidth(), h = getHeight();
        if (w == width && h == height) {
            // Returns this image itself, not a new one, when the size already matches.
            return this;
        }
        int[] src = getRGB();
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Each target pixel takes the nearest source pixel by integer scaling. Shrinking a
            // width of 100 to 40, x = 10 picks source column 10*100/40 = 25.
            int row = (y * h / height) * w;
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[row + x * w / width];
            }
        }
        return createRGBImage(dst, width, height);
    }

    final Image scaledToHeight(int height) {
        // Keeps the aspect ratio with a width of at least 1. A 200x100 image scaled to height 50
        // becomes 100x50.
        return scaled(Math.max(1, getWidth() * height / getHeight()), height);
    }

    /** The w x h part at x,y; without processAlpha the pixels are made opaque. */
    final Image subImage(int x, int y, int w, int h, boolean processAlpha) {
        int[] src = getRGB();
        int width = getWidth();
        int[] dst = new int[w * h];
        for (int j = 0; j < h; j++) {
            // No bounds check is made: the region must lie inside the image or arraycopy throws.
            System.arraycopy(src, (y + j) * width + x, dst, j * w, w);
        }
        if (!processAlpha) {
            for (int i = 0; i < dst.length; i++) {
                // Forcing alpha to 0xff drops any transparency.
                dst[i] |= 0xff000000;
            }
        }
        return createRGBImage(dst, w, h);
    }

    /** Copies the w x h pixels at sx,sy of this image to dx,dy of dest's array. */
    final void copyInto(RgbImage dest, int sx, int sy, int dx, int dy, int w, int h) {
        int[] src = getRGB();
        int width = getWidth();
        int[] data = dest.getRgbData();
        int dw = dest.getWidth();
        for (int j = 0; j < h; j++) {
            // Writes into the array returned by dest.getRgbData. Both rectangles must fit their
            // images or arraycopy throws.
            System.arraycopy(src, (sy + j) * width + sx, data, (dy + j) * dw + dx, w);
        }
    }

    void drawTo(Painter g, Object target, int x, int y) {
        g.drawImage(getNativeImage(), x, y, 0);
    }
}
