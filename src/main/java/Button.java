import javax.microedition.lcdui.Canvas;

/** A focusable label that is pressed by the fire key or a tap and tells its action listeners on release. */
public class Button extends Label {
    private boolean pressed;

    public Button() {
        this("", null);
    }

    public Button(String text) {
        this(text, null);
    }

    public Button(Image icon) {
        this("", icon);
    }

    public Button(String text, Image icon) {
        super(text, icon);
        setFocusable(true);
    }

    protected String getTypeName() {
        return "Button";
    }

    public final boolean isPressed() {
        return pressed;
    }

    /** Shows the pressed look. */
    public final void pressed() {
        pressed = true;
        repaint();
    }

    /** Leaves the pressed look and fires the action. */
    public final void released() {
        // Only a release after a press fires, and a press cleared by focusLost fires nothing.
        if (pressed) {
            pressed = false;
            pressCompleted();
        }
        repaint();
    }

    /** The press completed: tells the action listeners. */
    void pressCompleted() {
        fireAction();
    }

    public void keyPressed(int keyCode) {
        // The fire key only shows the pressed look; the action comes on the release.
        if (AppManager.getInstance().getGameAction(keyCode) == Canvas.FIRE && isEnabled()) {
            pressed();
        }
    }

    public void keyReleased(int keyCode) {
        if (AppManager.getInstance().getGameAction(keyCode) == Canvas.FIRE && isEnabled()) {
            released();
        }
    }

    /**
     * A tap presses the button whether or not it has the focus.
     */
    public void pointerPressed(int x, int y) {
        if (isEnabled()) {
            pressed();
        }
    }

    public void pointerReleased(int x, int y) {
        if (isEnabled()) {
            released();
        }
    }

    protected void focusLost() {
        // Dropping the press means a release arriving after the focus has left does not fire. The
        // pressed look is not repainted here.
        pressed = false;
    }
}
