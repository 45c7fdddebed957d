/**
 * Copies one changed style attribute from the source style to the target style, or to the fallback
 * when the change came from the target itself. Foreground and background colors are skipped. For
 * each attribute, the override argument is true only when the source has not marked that attribute
 * as modified.
 */
final class StyleCopier implements StyleListener {
    
    private boolean copying;
    private final Style target;
    private final Style fallback;
    
    StyleCopier(Style target, Style fallback) {
        this.target = target;
        this.fallback = fallback;
    }
    
    public final void styleChanged(String name, Style source) {
        
        if(name.equals("fgColor") || name.equals("bgColor")) {
            return;
        }
        
        // The copying flag blocks re-entry. A setter on dest may fire styleChanged again, and
        // without the flag that could loop back and forth between the two styles.
        if (!copying) {
            copying = true;
            
            Style dest = target;
            
            // Sending the target's own changes to the fallback stops a copy from writing back into
            // its own source.
            if(source == target) {
                dest = this.fallback;
            }
            
            if (name.equals("bgImage")) {
                // The flag test reads the BG_IMAGE bit of the source's modified flags; a clear bit
                // gives override = true.
                dest.setBgImage(source.getBgImage(), (Style.getModifiedFlags(source) & Style.BG_IMAGE) == 0);
                copying = false;
                return;
            }
            if (name.equals("border")) {
                dest.setBorder(source.getBorder(), (Style.getModifiedFlags(source) & Style.BORDER) == 0);
                copying = false;
                return;
            }
            if (name.equals("font")) {
                dest.setFont(source.getFont(), (Style.getModifiedFlags(source) & Style.FONT) == 0);
                copying = false;
                return;
            }
            if (name.equals("margin")) {
                boolean override = ((Style.getModifiedFlags(source) & Style.MARGIN) == 0);
                // Each of the four sides is copied by its index, in the order 0, 2, 1, 3, with one
                // shared override value.
                dest.setMargin(0, source.getMargin(0), override);
                dest.setMargin(2, source.getMargin(2), override);
                dest.setMargin(1, source.getMargin(1), override);
                dest.setMargin(3, source.getMargin(3), override);
                copying = false;
                return;
            }
            if (name.equals("padding")) {
                boolean override = ((Style.getModifiedFlags(source) & Style.PADDING) == 0);
                dest.setPadding(0, source.getPadding(0), override);
                dest.setPadding(2, source.getPadding(2), override);
                dest.setPadding(1, source.getPadding(1), override);
                dest.setPadding(3, source.getPadding(3), override);
                copying = false;
                return;
            }
            if (name.equals("transparency")) {
                // The mask keeps only the low 8 bits, so a byte value of -1 is passed on as 255.
                dest.setBgTransparency(source.getTransparency() & 0xFF, (Style.getModifiedFlags(source) & Style.TRANSPARENCY) == 0);
                copying = false;
                return;
            }
            // Any other attribute name clears the flag without copying anything.
            copying = false;
        }
    }
}
