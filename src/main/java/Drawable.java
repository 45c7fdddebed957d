/**
 * Something that paints itself through a Painter with a draw context.
 */
public interface Drawable {
    void draw(Painter g, DrawContext dc);
}
