/*
 * Holds one component's look and tells StyleListeners about each change by attribute name. Most
 * setters store a value and call changed, which ORs that attribute's bit into modifiedFlags unless
 * override is set, then notifies listeners. The flags let takeModified carry a program's own
 * changes onto a fresh theme style while leaving theme-set values alone. merge and the copy
 * constructor instead copy every attribute wholesale. Margin and padding are four-element arrays
 * indexed by side.
 */
import java.util.Vector;

/**
 * Look of a component: colors, background image and transparency, font, margin, padding, border.
 * Sides: 0 top, 1 left, 2 bottom, 3 right. A setter called with override true sets the value without
 * marking it modified (theme values); listeners hear every change by attribute name.
 */
public class Style {
    /**
     * Bits kept in modifiedFlags. Alignment and background scaling have no bit, so takeModified
     * never carries them.
     */
    static final int FG_COLOR = 1, BG_COLOR = 2, HIGHLIGHT = 4, FONT = 0x10, BG_IMAGE = 0x20,
            TRANSPARENCY = 0x80, PADDING = 0x100, MARGIN = 0x200, BORDER = 0x400;

    private int fgColor = 0x000000;
    private int bgColor = 0xffffff;
    private int highlightColor = 0x4060c0;
    private Image bgImage;
    private boolean bgScaled = true;
    /**
     * 255 is opaque; the setter masks the stored value to 0..255.
     */
    private int transparency = 255;
    /**
     * Null stands for the default font, which getFont looks up on each call.
     */
    private Font font;
    private int alignment = 1;
    /**
     * merge and takeModified copy into these arrays rather than assigning them, so two styles
     * never share one.
     */
    private final int[] margin = { 1, 1, 1, 1 };
    private final int[] padding = { 2, 2, 2, 2 };
    private Border border;
    /**
     * Bits of attributes set without override, or marked earlier in a style merged or taken from.
     */
    private int modifiedFlags;
    /**
     * Created when the first listener is added; while it is null, changes notify nobody.
     */
    private Vector listeners;

    public Style() {
    }

    public Style(Style source) {
        // merge also ORs in the source's flags; clearing them afterwards makes the copy count as
        // wholly unmodified.
        merge(source);
        modifiedFlags = 0;
    }

    static int getModifiedFlags(Style style) {
        return style.modifiedFlags;
    }

    /** Takes every attribute of the given style. */
    public final void merge(Style s) {
        fgColor = s.fgColor;
        bgColor = s.bgColor;
        highlightColor = s.highlightColor;
        bgImage = s.bgImage;
        bgScaled = s.bgScaled;
        transparency = s.transparency;
        font = s.font;
        alignment = s.alignment;
        System.arraycopy(s.margin, 0, margin, 0, 4);
        System.arraycopy(s.padding, 0, padding, 0, 4);
        border = s.border;
        // ORed rather than replaced, so attributes this style had already marked stay marked.
        modifiedFlags |= s.modifiedFlags;
        // Listeners hear a single "merge" event, not one event per attribute.
        fire("merge");
    }

    /** Takes from old the attributes set on it by the program (not by the theme). */
    final void takeModified(Style old) {
        // Only flagged attributes are copied, and no listener is notified. With old flags
        // FG_COLOR|PADDING, this style keeps its own background and font but takes old's
        // foreground and all four paddings.
        int f = old.modifiedFlags;
        if ((f & FG_COLOR) != 0) fgColor = old.fgColor;
        if ((f & BG_COLOR) != 0) bgColor = old.bgColor;
        if ((f & HIGHLIGHT) != 0) highlightColor = old.highlightColor;
        if ((f & BG_IMAGE) != 0) bgImage = old.bgImage;
        if ((f & TRANSPARENCY) != 0) transparency = old.transparency;
        if ((f & FONT) != 0) font = old.font;
        if ((f & MARGIN) != 0) System.arraycopy(old.margin, 0, margin, 0, 4);
        if ((f & PADDING) != 0) System.arraycopy(old.padding, 0, padding, 0, 4);
        if ((f & BORDER) != 0) border = old.border;
        modifiedFlags |= f;
    }

    /**
     * With override, the flag stays clear so theme values are not later mistaken for program
     * changes. Listeners are notified either way.
     */
    private void changed(String name, int flag, boolean override) {
        if (!override) {
            modifiedFlags |= flag;
        }
        fire(name);
    }

    private void fire(String name) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ((StyleListener) listeners.elementAt(i)).styleChanged(name, this);
            }
        }
    }

    public final void addStyleListener(StyleListener l) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(l);
    }

    public final void removeStyleListener(StyleListener l) {
        if (listeners != null) {
            listeners.removeElement(l);
        }
    }

    public final int getForegroundColor() {
        return fgColor;
    }

    public final void setForegroundColor(int c) {
        fgColor = c;
        changed("fgColor", FG_COLOR, false);
    }

    public final int getBackgroundColor() {
        return bgColor;
    }

    public final void setBackgroundColor(int c) {
        bgColor = c;
        changed("bgColor", BG_COLOR, false);
    }

    public final int getHighlightColor() {
        return highlightColor;
    }

    public final void setHighlightColor(int c) {
        highlightColor = c;
        changed("highlight", HIGHLIGHT, false);
    }

    public final Image getBgImage() {
        return bgImage;
    }

    public final void setBgImage(Image img) {
        setBgImage(img, false);
    }

    public final void setBgImage(Image img, boolean override) {
        bgImage = img;
        changed("bgImage", BG_IMAGE, override);
    }

    /** True when the background image is stretched over the component, false when tiled. */
    public final boolean isBackgroundScaled() {
        return bgScaled;
    }

    public final void setBackgroundScaled(boolean scaled) {
        // Sets no flag and notifies no listener.
        bgScaled = scaled;
    }

    /** Background opacity 0 (none) .. 255 (opaque). */
    public final int getTransparency() {
        return transparency;
    }

    public final void setBgTransparency(int t) {
        setBgTransparency(t, false);
    }

    public final void setBgTransparency(int t, boolean override) {
        // Keeps the low 8 bits, so 256 becomes 0 and -1 becomes 255.
        transparency = t & 0xff;
        changed("transparency", TRANSPARENCY, override);
    }

    public final Font getFont() {
        return font == null ? Font.getDefaultFont() : font;
    }

    public final void setFont(Font f) {
        setFont(f, false);
    }

    public final void setFont(Font f, boolean override) {
        font = f;
        changed("font", FONT, override);
    }

    public final int getAlignment() {
        return alignment;
    }

    public final void setAlignment(int align) {
        alignment = align;
        // Notifies listeners but sets no flag.
        fire("alignment");
    }

    public final int getMargin(int side) {
        // side must be 0..3, or the array access throws.
        return margin[side];
    }

    public final void setMargin(int side, int v) {
        setMargin(side, v, false);
    }

    public final void setMargin(int side, int v, boolean override) {
        margin[side] = v;
        changed("margin", MARGIN, override);
    }

    /** Top, bottom, left, right. */
    public final void setMargin(int top, int bottom, int left, int right) {
        // The argument order differs from the index order: left goes to index 1 and bottom to
        // index 2.
        margin[0] = top;
        margin[2] = bottom;
        margin[1] = left;
        margin[3] = right;
        changed("margin", MARGIN, false);
    }

    public final int getPadding(int side) {
        return padding[side];
    }

    public final void setPadding(int side, int v) {
        setPadding(side, v, false);
    }

    public final void setPadding(int side, int v, boolean override) {
        padding[side] = v;
        changed("padding", PADDING, override);
    }

    /** Top, bottom, left, right. */
    public final void setPadding(int top, int bottom, int left, int right) {
        // Same index mapping as setMargin(top, bottom, left, right).
        padding[0] = top;
        padding[2] = bottom;
        padding[1] = left;
        padding[3] = right;
        changed("padding", PADDING, false);
    }

    public final Border getBorder() {
        return border;
    }

    public final void setBorder(Border b) {
        setBorder(b, false);
    }

    public final void setBorder(Border b, boolean override) {
        border = b;
        changed("border", BORDER, override);
    }
}
