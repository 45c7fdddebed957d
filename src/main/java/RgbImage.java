/** An image that is its ARGB array; changes to the array show the next time it is drawn. */
final class RgbImage extends Image {
    private final int[] data;
    private final int width;
    private final int height;

    RgbImage(int[] data, int width, int height) {
        // No native image backs it; getNativeImage builds one from the array.
        super(null);
        this.data = data;
        this.width = width;
        this.height = height;
    }

    int[] getRgbData() {
        return data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int[] getRGB() {
        // A copy, unlike getRgbData, which hands out the live array.
        int[] copy = new int[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    Object getNativeImage() {
        // Made anew on every call, which is why changes to the array show.
        return display().createRGBImage(data, width, height);
    }
}
