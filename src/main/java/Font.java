/** A font: measures text; the display-backed one is TextMeasure. Faces/styles/sizes are the MIDP values. */
public abstract class Font {
    private static Font defaultFont;

    /** Font of the given face, style and size, backed by the display (a TextMeasure). */
    public static Font create(int face, int style, int size) {
        // Each call builds a new TextMeasure, and nothing is cached here.
        return new TextMeasure(face, style, size);
    }

    public static Font getDefaultFont() {
        if (defaultFont == null) {
            // Without a display, the EMPTY measure is cached. It stays the default even after a
            // display appears, because only a null field triggers this choice.
            defaultFont = AppManager.getInstance().getDisplay() == null ? TextMeasure.EMPTY : create(0, 0, 0);
        }
        return defaultFont;
    }

    public abstract int charWidth(char ch);

    public abstract int charsWidth(char[] chars, int offset, int length);

    public abstract int prefixWidth(String str, int offset, int length);

    public abstract int stringWidth(String str);

    public abstract int getHeight();

    public abstract int getBaseline();

    public abstract int getDescent();

    public abstract int getAscent();

    abstract void drawChar(Painter painter, char ch, int x, int y);

    abstract void drawChars(Painter painter, char[] chars, int offset, int length, int x, int y);
}
