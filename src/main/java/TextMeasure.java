/**
 * Font backed by a display font handle; every measurement asks the display again with that handle.
 */
final class TextMeasure extends Font {
    
    private Object hFont;
    
    /**
     * Shared instance holding a null handle; every measurement passes that null to the display.
     */
    static Font EMPTY = new TextMeasure(null);

    /**
     * Creates a font from face, style and size.
     * 
     * @param face Face type.
     * @param style Style.
     * @param size Size.
     */
    public TextMeasure(int face, int style, int size) {
        
        AppManager appMan = AppManager.getInstance();
        
        // The handle comes from the display, so this constructor needs AppManager to have a
        // display.
        hFont = appMan.getDisplay().createFont(face, style, size);
    }
    
    /**
     * Wraps an existing handle as is; null is accepted.
     */
    public TextMeasure(Object font) {
        hFont = font;
    }
    
    /**
     * Gets width of char.
     * 
     * @param character Char to measure.
     * @return Width of char.
     */
    public final int charWidth(char character) {   
        AppManager appMan = AppManager.getInstance();
        return appMan.getDisplay().charWidth(hFont, character);
    }
    
    /**
     * Gets width of chars.
     * 
     * @param arrayOfChar Chars to measure.
     * @param length Length of chars to measure.
     * @return Width of constraint.
     */
    public final int charsWidth(char[] arrayOfChar, int offset, int length) {         
        AppManager appMan = AppManager.getInstance();
        return appMan.getDisplay().charsWidth(hFont, arrayOfChar, offset, length);
    }
    
    /**
     * Measures str.substring(offset, offset + length); that range must lie inside the string or
     * substring throws.
     */
    public final int prefixWidth(String str, int offset, int length) {
        return stringWidth(str.substring(offset, offset + length));
    }
    
    /**
     * Gets string width. 
     * 
     * @param string Display text.
     * @return Pixel width of display string.
     */
    public final int stringWidth(String string) {
        AppManager appMan = AppManager.getInstance();
        return appMan.getDisplay().stringWidth(hFont, string);
    }
    
    /**
     * Gets height of text drawn upright.
     * 
     * @return Height.
     */
    public final int getHeight() {
        AppManager appMan = AppManager.getInstance();
        return appMan.getDisplay().getFontHeight(hFont);
    }
    
    /**
     * Dont' call me.
     */
    final void drawChar(Painter painter, char character, int x, int y) {
        // Dont' draw stuff with me...    
    }
    
    /**
     * Don't call me either.
     */
    final void drawChars(Painter painter, char[] arrayOfChar, int offset, int length, int x, int y) {
        // Dont' draw stuff with me... 
    }
    
    /**
     * Gets baseline used in drawing.
     * 
     * @return The baseline used in drawing this font.
     */
    public final int getBaseline() {
        AppManager appMan = AppManager.getInstance();
        return appMan.getDisplay().getFontBaseline(hFont);
    }
    
    /**
     * Gets font descent. 
     * 
     * @return Descent in pixels.
     */
    public final int getDescent() {
        AppManager appMan = AppManager.getInstance();
        return appMan.getDisplay().getFontDescent(hFont);
    }
    
    /**
     * Gets font ascent.
     * 
     * @return Ascent in pixels.
     */
    public final int getAscent() {
        AppManager appMan = AppManager.getInstance();
        return appMan.getDisplay().getFontAscent(hFont);
    }
    
    /**
     * Package-private access to the raw handle for code that needs the display font itself.
     */
    final Object getHandle() {
        return hFont;
    }
}
