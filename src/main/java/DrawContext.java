/** The area a Drawable is asked to draw in. */
final class DrawContext {
    /**
     * Set once by the constructor and only read by the getters, so a context describes one fixed
     * area.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    DrawContext(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
