/** An image decoded from PNG (or other) bytes that keeps those bytes. */
final class EncodedImage extends Image {
    private final byte[] data;

    private EncodedImage(byte[] data) {
        // The bytes are decoded here, so data that cannot be decoded fails at creation.
        super(display().createImage(data, 0, data.length));
        this.data = data;
    }

    static EncodedImage create(byte[] data) {
        return new EncodedImage(data);
    }

    byte[] getImageData() {
        // The same array is returned, not a copy.
        return data;
    }

    /**
     * The image with its encoded bytes. MIDP has no image encoder, so an image that was not
     * decoded from bytes comes back unchanged (callers test for that).
     */
    static Image encode(Image image) {
        return image;
    }
}
