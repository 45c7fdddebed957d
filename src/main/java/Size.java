/** A width and height pair; components hand out their own preferred Size, so changes to it stick. */
public final class Size {
    private int width;
    private int height;

    /**
     * Width and height both start at 0.
     */
    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    /**
     * There is no range check; zero or negative values are stored as given.
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final String toString() {
        return "width = " + width + " height = " + height;
    }
}
