/**
 * A modal screen drawn over the current one. The show methods make it current and (when modal) keep
 * the event loop running until it is disposed, then return the command chosen. Choosing a command
 * disposes it. The static show methods build a message dialog.
 */
public class Dialog extends Screen {
    private Screen previous;
    /**
     * Starts true, so a dialog never shown counts as closed and dispose() then does nothing.
     */
    private boolean disposed = true;
    private boolean dismissable = true;
    private Command result;
    private String position = BorderLayout.CENTER;
    private boolean packed;
    private long timeout;
    private int boxX, boxY, boxW, boxH;
    private Style dialogStyle;

    public Dialog() {
        this("");
    }

    public Dialog(String title) {
        super(title);
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    protected String getTypeName() {
        return "Dialog";
    }

    /** Style of the dialog box (padding around title, content and soft keys). */
    public final Style getDialogStyle() {
        if (dialogStyle == null) {
            dialogStyle = ThemeRegistry.getInstance().getComponentStyle("DialogBody");
        }
        return dialogStyle;
    }

    /** Whether the back key may close the dialog without a command. */
    public final void setDismissable(boolean d) {
        dismissable = d;
    }

    /** Hides or shows the part at a BorderLayout place of the content. */
    public final void setPartVisible(String place, boolean visible) {
        LayoutManager l = getContentPane().getLayout();
        if (l instanceof BorderLayout) {
            ((BorderLayout) l).setPartVisible(place, visible);
            revalidate();
        }
    }

    final boolean isDisposed() {
        return disposed;
    }

    final Screen getPreviousForm() {
        return previous;
    }

    // ---- showing ----
    /** Modal, the box filling the screen when its content needs it. */
    public void show() {
        showDialog(BorderLayout.CENTER, false, true);
    }

    /** The box placed at a BorderLayout position ("North", "Center", "South") and filling the width. */
    public final Command show(String position, boolean modal) {
        return showDialog(position, false, modal);
    }

    /** The box only as big as its content needs, at the position. */
    public final Command showPacked(String position, boolean modal) {
        return showDialog(position, true, modal);
    }

    public final Command showModal() {
        return showDialog(BorderLayout.CENTER, false, true);
    }

    /** Shows and returns at once; dispose() closes it. */
    public final void showModeless() {
        showDialog(BorderLayout.CENTER, false, false);
    }

    final Command showDialog(String position, boolean packed, boolean modal) {
        this.position = position;
        this.packed = packed;
        // Cleared so that a dialog shown again does not return the command chosen the last time.
        result = null;
        disposed = false;
        AppManager am = AppManager.getInstance();
        Screen current = am.getCurrentScreen();
        // Showing it again while it is current keeps the first screen below, so dispose never
        // returns to the dialog itself.
        if (current != this) {
            previous = current;
        }
        setLayoutDirty(true);
        am.setCurrentForm(this);
        if (modal) {
            // A modeless show returns null at once.
            waitDisposed();
        }
        return result;
    }

    private void waitDisposed() {
        final long start = System.currentTimeMillis();
        Runnable waiter = new Runnable() {
            public void run() {
                synchronized (AppManager.lock) {
                    // Polls every 50 ms under AppManager.lock, and dispose's notifyAll wakes it
                    // sooner. A timeout of 0 or less means no limit, and time counts from the
                    // start of the wait.
                    while (!disposed) {
                        if (timeout > 0 && System.currentTimeMillis() - start >= timeout) {
                            break;
                        }
                        try {
                            AppManager.lock.wait(50);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        };
        AppManager.getInstance().invokeAndBlock(waiter);
        // When the time runs out, the dialog closes itself and result stays null.
        if (!disposed) {
            dispose();
        }
    }

    /** Closes the dialog; the screen below comes back. */
    public void dispose() {
        if (disposed) {
            return;
        }
        synchronized (AppManager.lock) {
            // Set under the lock so the waiting loop sees it and notifyAll wakes it at once.
            disposed = true;
            AppManager.lock.notifyAll();
        }
        AppManager am = AppManager.getInstance();
        if (previous != null && am.isEventThread()) {
            am.setCurrentForm(previous);
        } else if (previous != null) {
            // off the event thread it waits for the switch, so what the caller shows next opens
            // over the screen below and is not covered by it afterwards
            am.callAndWait(new RunnableWrapper(previous, null));
        }
    }

    /** A dialog closed while its transition ran does not paint itself over the screen below. */
    void onTransitionEnd() {
        if (!disposed) {
            super.onTransitionEnd();
        }
    }

    void dispatchCommand(Command cmd) {
        // Set before dispose, so the waiting show returns this command. The command's own handling
        // runs after the dialog is closed.
        result = cmd;
        dispose();
        super.dispatchCommand(cmd);
    }

    public void keyPressed(int keyCode) {
        // Back with no back command closes the dialog, with a null result, but only while it is
        // dismissable.
        if (keyCode == backKey && getBackCommand() == null && dismissable) {
            dispose();
            return;
        }
        super.keyPressed(keyCode);
    }

    // ---- layout / paint ----
    void layoutContainer() {
        AppManager am = AppManager.getInstance();
        // A dialog not yet sized takes the whole display.
        if (getWidth() == 0 && am.getDisplay() != null) {
            setSize(new Size(am.getDisplayWidth(), am.getDisplayHeight()));
        }
        Style ds = getDialogStyle();
        int w = getWidth(), h = getHeight();
        int margin = 4;
        boxW = w - 2 * margin;
        // The title and the soft key bar take height only when present. The bar is the default
        // font height plus 4.
        int th = getTitle().length() > 0 ? getTitleLabel().getPreferredHeight() : 0;
        int sh = getCommandCount() > 0 ? Font.getDefaultFont().getHeight() + 4 : 0;
        Container c = getContentPane();
        int ch = c.getPreferredHeight() + c.getStyle().getMargin(0) + c.getStyle().getMargin(2);
        int needed = th + sh + ch + ds.getPadding(0) + ds.getPadding(2);
        // Example with h 320 and margin 4: at North or South unpacked, needing 120 gives max(120,
        // 160) = 160. At Center unpacked, needing 200 (more than 160) gives 312 and needing 120
        // gives 120. Packed, it is always what is needed, at most 312.
        if (!packed && !BorderLayout.CENTER.equals(position)) {
            boxH = Math.min(h - 2 * margin, Math.max(needed, h / 2));
        } else {
            boxH = Math.min(h - 2 * margin, needed);
        }
        if (!packed && BorderLayout.CENTER.equals(position) && needed > h / 2) {
            boxH = h - 2 * margin;
        }
        boxX = margin;
        if (BorderLayout.NORTH.equals(position)) {
            boxY = margin;
        } else if (BorderLayout.SOUTH.equals(position)) {
            boxY = h - margin - boxH;
        } else {
            // Center and any other position string are centered vertically.
            boxY = (h - boxH) / 2;
        }
        // Title, content and soft keys are laid out inside the box's padding.
        layoutFrame(boxX + ds.getPadding(1), boxY + ds.getPadding(0), boxW - ds.getPadding(1) - ds.getPadding(3),
                boxH - ds.getPadding(0) - ds.getPadding(2));
    }

    int getSoftBarX() {
        return boxX + getDialogStyle().getPadding(1);
    }

    int getSoftBarY() {
        // The soft key bar sits at the box bottom, inside the bottom padding.
        return boxY + boxH - getDialogStyle().getPadding(2) - getSoftHeight();
    }

    int getSoftBarWidth() {
        return boxW - getDialogStyle().getPadding(1) - getDialogStyle().getPadding(3);
    }

    public void paint(Painter g) {
        g.setClip(0, 0, getWidth(), getHeight());
        // The screen below is painted first and then dimmed. It is skipped when previous is the
        // dialog itself, which would otherwise paint itself again.
        if (previous != null && previous != this) {
            previous.paint(g);
            // The clip is reset because the screen below may have changed it.
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.setAlpha(100); // dims the screen behind
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setAlpha(255);
        }
        Style s = getStyle();
        Image img = s.getBgImage();
        if (img != null) {
            if (img.getWidth() != boxW || img.getHeight() != boxH) {
                img = img.scaled(boxW, boxH); // kept, as Component.paintBackground does, not scaled each paint
                s.setBgImage(img, true);
            }
            // The image is clipped to the box, then the full clip is restored for the border and
            // frame.
            g.clipRect(boxX, boxY, boxW, boxH);
            g.drawWith(img, boxX, boxY);
            g.setClip(0, 0, getWidth(), getHeight());
        } else if (s.getTransparency() != 0) {
            g.setColor(s.getBackgroundColor());
            g.fillRect(boxX, boxY, boxW, boxH);
        }
        g.setColor(s.getForegroundColor());
        // The border is drawn inside the box, hence the -1.
        g.drawRect(boxX, boxY, boxW - 1, boxH - 1);
        paintFrame(g);
    }

    // ---- static message dialogs ----
    /** A message with an OK and (when not empty) a cancel command; true when OK was chosen. */
    public static boolean show(String title, String text, String okText, String cancelText) {
        Dialog d = new Dialog(title);
        d.addComponent(new TextBody(text));
        // Null or empty text means that command is not added.
        Command ok = okText == null || okText.length() == 0 ? null : new Command(okText);
        Command cancel = cancelText == null || cancelText.length() == 0 ? null : new Command(cancelText);
        if (ok != null) {
            d.addCommand(ok);
        }
        // The back key chooses cancel, or OK when there is no cancel.
        if (cancel != null) {
            d.setBackCommand(cancel);
        } else if (ok != null) {
            d.setBackCommand(ok);
        }
        d.setDefaultCommand(ok);
        // Without an OK command, both sides would be null and equal, so false is returned.
        return d.showPacked(BorderLayout.CENTER, true) == ok && ok != null;
    }

    /** A message closed by its command or after timeout ms; returns the command or null. */
    public static Command showMessage(String title, String text, Command cmd, int type, Image icon, long timeout,
            TransitionStyle transition) {
        Dialog d = new Dialog(title);
        if (icon != null) {
            d.addComponent(new Label(icon));
        }
        d.addComponent(new TextBody(text));
        if (cmd != null) {
            d.addCommand(cmd);
            d.setDefaultCommand(cmd);
        }
        // A timeout of 0 or less keeps it open until a command is chosen or it is disposed.
        d.timeout = timeout;
        d.setShowTransition(transition);
        d.setHideTransition(transition);
        return d.showPacked(BorderLayout.CENTER, true);
    }

    /** A dialog with a body component and commands; returns the command chosen. */
    public static Command show(String title, Component body, Command[] cmds) {
        Dialog d = new Dialog(title);
        d.addComponent(body);
        for (int i = 0; i < cmds.length; i++) {
            d.addCommand(cmds[i]);
        }
        if (cmds.length > 0) {
            // The last command is the back command. With none, back closes it only as a
            // dismissable dialog, returning null.
            d.setBackCommand(cmds[cmds.length - 1]);
        }
        return d.showPacked(BorderLayout.CENTER, true);
    }

    /** Text wrapped to the width at word ends, for message dialogs. */
    private static final class TextBody extends Component {
        private final String text;
        private int wrapWidth = -1;
        private java.util.Vector lines;

        TextBody(String text) {
            this.text = text == null ? "" : text;
        }

        protected String getTypeName() {
            return "TextArea";
        }

        private java.util.Vector lines(int width) {
            // Cached per width. The text never changes, so only a new width wraps again.
            if (lines != null && wrapWidth == width) {
                return lines;
            }
            Font f = getStyle().getFont();
            lines = new java.util.Vector();
            wrapWidth = width;
            int start = 0;
            // "<=" gives text ending in '\n' a last empty line, and empty text one empty line.
            while (start <= text.length()) {
                int nl = text.indexOf('\n', start);
                String para = nl < 0 ? text.substring(start) : text.substring(start, nl);
                while (para.length() > 0 && f.stringWidth(para) > width) {
                    int cut = para.length();
                    // The longest prefix that fits, but at least one character, so a single
                    // character wider than the line still moves on.
                    while (cut > 1 && f.stringWidth(para.substring(0, cut)) > width) {
                        cut--;
                    }
                    // Breaks at the last space at or before cut. A space at 0 is ignored, and the
                    // rest is trimmed so the next line does not start with it.
                    int sp = para.lastIndexOf(' ', cut);
                    if (sp > 0) {
                        cut = sp;
                    }
                    lines.addElement(para.substring(0, cut));
                    para = para.substring(cut).trim();
                }
                lines.addElement(para);
                if (nl < 0) {
                    break;
                }
                start = nl + 1;
            }
            return lines;
        }

        protected Size calcPreferredSize() {
            Style s = getStyle();
            // The preferred width comes from the display width minus 20, not from the parent.
            int avail = AppManager.getInstance().getDisplayWidth() - 20 - s.getPadding(1) - s.getPadding(3);
            Font f = s.getFont();
            return new Size(avail + s.getPadding(1) + s.getPadding(3),
                    lines(avail).size() * f.getHeight() + s.getPadding(0) + s.getPadding(2));
        }

        public void paint(Painter g) {
            Style s = getStyle();
            Font f = s.getFont();
            // Paint wraps to the width actually given, never below 10.
            java.util.Vector v = lines(Math.max(10, getWidth() - s.getPadding(1) - s.getPadding(3)));
            g.setRenderer(f);
            g.setColor(s.getForegroundColor());
            for (int i = 0; i < v.size(); i++) {
                g.drawString((String) v.elementAt(i), getX() + s.getPadding(1), getY() + s.getPadding(0) + i * f.getHeight());
            }
        }
    }
}
