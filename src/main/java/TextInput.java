import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * A one-line text field. Typed characters (key codes from 32 up) are added at the end, backspace
 * (8) or clear (-8) removes the last one, the fire key (or a tap) edits the text in the host's
 * own text box. After each change the input listener gets onInput(2, length). Constraints are the
 * MIDP ones: 65536 shows '*' for each character, 2 (numeric) and 3 (phone number) take only the
 * characters such a number has.
 */
public class TextInput extends Component {
    /**
     * This is never null: the constructor and setText turn null into "".
     */
    private String text;
    private int constraint;
    private InputListener inputListener;

    public TextInput() {
        this("");
    }

    public TextInput(String text) {
        this.text = text == null ? "" : text;
        setFocusable(true);
    }

    protected String getTypeName() {
        return "TextField";
    }

    public final String getText() {
        return text;
    }

    public final void setText(String t) {
        text = t == null ? "" : t;
        invalidate();
        repaint();
        if (inputListener != null) {
            inputListener.onInput(2, text.length());
        }
    }

    public final void setConstraint(int c) {
        constraint = c;
        repaint();
    }

    public final void setInputListener(InputListener l) {
        inputListener = l;
    }

    /**
     * Keys that are not taken, and all keys while disabled, are left unhandled with
     * setHandlesInput(false), as is backspace on empty text.
     */
    public void keyPressed(int keyCode) {
        if (isEnabled() && keyCode >= 32 && accepts((char) keyCode)) {
            setText(text + (char) keyCode);
        } else if (isEnabled() && (keyCode == 8 || keyCode == -8) && text.length() > 0) {
            setText(text.substring(0, text.length() - 1));
        } else {
            setHandlesInput(false);
            return;
        }
        setHandlesInput(true);
    }

    public void keyReleased(int keyCode) {
        // Only codes below 32 are checked as fire, so a typed character never opens the host
        // editor.
        if (keyCode < 32 && AppManager.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
            edit();
        }
    }

    public void pointerReleased(int x, int y) {
        edit();
    }

    private void edit() {
        if (isEnabled()) {
            AppManager.getInstance().editString(this, 256, constraint, text);
        }
    }

    private boolean accepts(char c) {
        // The mask drops flag bits such as PASSWORD (65536), so 65536|2 is still checked as
        // numeric.
        int kind = constraint & TextField.CONSTRAINT_MASK;
        if (kind == TextField.NUMERIC) {
            // Digits and '-' are taken one at a time in any position; the text as a whole is not
            // checked.
            return c >= '0' && c <= '9' || c == '-';
        }
        if (kind == TextField.PHONENUMBER) {
            // Phone numbers take digits and the characters '+', '*', '#' and 'p'.
            return c >= '0' && c <= '9' || "+*#p".indexOf(c) >= 0;
        }
        return true;
    }

    /** The text as drawn (masked for a password). */
    final String getShownText() {
        // Masking keeps the length, so "abc" is drawn as "***".
        if ((constraint & TextField.PASSWORD) == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /** The drawn lines for the given width; one line here. */
    String[] getLines(int width) {
        return new String[] {getShownText()};
    }

    protected Size calcPreferredSize() {
        Style s = getStyle();
        Font f = s.getFont();
        // The field is at least 8 'W' widths wide, plus room for the caret. For example, with 'W'
        // 8 px and '|' 2 px, empty text gives 66 px plus padding.
        int w = Math.max(f.stringWidth(getShownText()), f.charWidth('W') * 8) + f.charWidth('|');
        return new Size(w + s.getPadding(1) + s.getPadding(3),
            f.getHeight() + s.getPadding(0) + s.getPadding(2));
    }

    public void paint(Painter g) {
        Style s = getCurrentStyle();
        Font f = s.getFont();
        int x = getX() + s.getPadding(1);
        int y = getY() + s.getPadding(0);
        int w = getWidth() - s.getPadding(1) - s.getPadding(3);
        String[] lines = getLines(w);
        g.setRenderer(f);
        // Disabled text is always drawn grey (0x808080), whatever the style says.
        g.setColor(isEnabled() ? s.getForegroundColor() : 0x808080);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * f.getHeight());
        }
        if (hasFocus() && isEnabled()) {
            // getLines always returns at least one line. The caret follows the last line and is
            // held inside the area by the min with x + w - 1.
            String last = lines[lines.length - 1];
            int cx = Math.min(x + f.stringWidth(last), x + w - 1);
            int cy = y + (lines.length - 1) * f.getHeight();
            g.drawLine(cx, cy, cx, cy + f.getHeight() - 1);
        }
    }
}
