/** A button drawn with images only: normal, focused, pressed and disabled (pieces cut from a strip by the caller). */
public class IconButton extends Button {
    /**
     * Optional images per state; any left null falls back in getCurrentIcon.
     */
    private Image pressedIcon;
    private Image focusedIcon;
    private Image disabledIcon;

    public IconButton() {
        this(null);
    }

    public IconButton(Image icon) {
        super("", icon);
    }

    protected String getTypeName() {
        return "IconButton";
    }

    /**
     * The setters only repaint; the preferred size still comes from the normal icon.
     */
    public final void setPressedIcon(Image i) {
        pressedIcon = i;
        repaint();
    }

    public final void setFocusedIcon(Image i) {
        focusedIcon = i;
        repaint();
    }

    public final void setDisabledIcon(Image i) {
        disabledIcon = i;
        repaint();
    }

    /**
     * Disabled wins over pressed, pressed over focused; a missing image passes to the next, e.g.
     * pressed and focused with no pressed image shows the focused one.
     */
    Image getCurrentIcon() {
        if (!isEnabled() && disabledIcon != null) {
            return disabledIcon;
        }
        if (isPressed() && pressedIcon != null) {
            return pressedIcon;
        }
        if (hasFocus() && focusedIcon != null) {
            return focusedIcon;
        }
        return getIcon();
    }
}
