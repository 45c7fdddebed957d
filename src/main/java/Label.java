/**
 * Text and/or icon drawn with the style's font, colors and the alignment (LEFT 1, CENTER 4, RIGHT 3).
 * Has a ticker for text wider than the label and a refresh timer: setRefreshInterval makes the screen
 * call refresh() every interval while the label is shown (onStart runs when it is shown).
 */
public class Label extends Component {
    public static final int LEFT = 1, RIGHT = 3, CENTER = 4;
    private String text = "";
    private Image icon;
    private int alignment = LEFT;
    private int gap = 2;
    private String state;
    private long refreshInterval;
    private long lastRefresh;
    private long tickerDelay;
    private boolean tickerRightToLeft;
    private boolean tickerRunning;
    private long lastTick;
    private int shift;

    public Label() {
        this("");
    }

    public Label(String text) {
        this(text, null);
    }

    public Label(Image icon) {
        this("", icon);
    }

    public Label(String text, Image icon) {
        // Null becomes the empty string, so text is never null.
        this.text = text == null ? "" : text;
        this.icon = icon;
    }

    protected String getTypeName() {
        return "Label";
    }

    public final String getText() {
        return text;
    }

    public void setText(String t) {
        text = t == null ? "" : t;
        // New text restarts the ticker from its unshifted position.
        shift = 0;
        invalidate();
        repaint();
    }

    public final Image getIcon() {
        return icon;
    }

    public void setIcon(Image i) {
        icon = i;
        invalidate();
        repaint();
    }

    public final int getAlignment() {
        return alignment;
    }

    public final void setAlignment(int a) {
        alignment = a;
    }

    /** Space between icon and text. */
    public final int getGap() {
        return gap;
    }

    /** The width left for the text and icon inside the padding. */
    int getContentWidth() {
        Style s = getStyle();
        return getWidth() - s.getPadding(1) - s.getPadding(3);
    }

    protected String paramString() {
        return super.paramString() + ", text = " + text;
    }

    protected Size calcPreferredSize() {
        Style s = getStyle();
        Font f = s.getFont();
        int w = text.length() > 0 ? f.stringWidth(text) : 0;
        int h = text.length() > 0 ? f.getHeight() : 0;
        if (icon != null) {
            // The gap counts only when both text and icon are present.
            w += icon.getWidth() + (w > 0 ? gap : 0);
            h = Math.max(h, icon.getHeight());
        }
        return new Size(w + s.getPadding(1) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(2));
    }

    /** Image shown now; buttons choose by state. */
    Image getCurrentIcon() {
        return icon;
    }

    public void paint(Painter g) {
        Style s = getCurrentStyle();
        Font f = s.getFont();
        Image img = getCurrentIcon();
        int left = getX() + s.getPadding(1), top = getY() + s.getPadding(0);
        int cw = getWidth() - s.getPadding(1) - s.getPadding(3);
        int ch = getHeight() - s.getPadding(0) - s.getPadding(2);
        int tw = text.length() > 0 ? f.stringWidth(text) : 0;
        int iw = img == null ? 0 : img.getWidth();
        int total = tw + iw + (tw > 0 && iw > 0 ? gap : 0);
        int x = left;
        // Alignment applies only when the content is narrower than the label. Wider content starts
        // at the left and is clipped.
        if (total < cw) {
            if (alignment == CENTER) {
                x = left + (cw - total) / 2;
            } else if (alignment == RIGHT) {
                x = left + cw - total;
            }
        }
        if (img != null) {
            g.drawWith(img, x, top + (ch - img.getHeight()) / 2);
            x += iw + gap;
        }
        if (tw > 0) {
            g.setRenderer(f);
            // Disabled text is always grey, whatever the style says.
            g.setColor(isEnabled() ? s.getForegroundColor() : 0x808080);
            // The clip is saved and restored so that the narrowed clip does not affect later
            // painting.
            int cx = g.getClipX(), cy = g.getClipY(), cwc = g.getClipWidth(), chc = g.getClipHeight();
            g.clipRect(x, top, left + cw - x, ch);
            // shift slides the text inside the clip while the ticker runs.
            g.drawString(text, x - shift, top + (ch - f.getHeight()) / 2);
            g.setClip(cx, cy, cwc, chc);
        }
    }

    // ---- ticker ----
    /** Scrolls the text every delay ms when it does not fit. */
    public final void startTicker(long delay, boolean rightToLeft) {
        tickerDelay = delay;
        tickerRightToLeft = rightToLeft;
        tickerRunning = true;
        shift = 0;
        register();
    }

    public final void stopTicker() {
        tickerRunning = false;
        shift = 0;
        repaint();
    }

    // ---- refresh timer ----
    /** refresh() is called every interval ms while shown; now = start counting from this moment. */
    public final void setRefreshInterval(long interval, boolean now) {
        refreshInterval = interval;
        // When now is false, lastRefresh is 0, so the first animation step refreshes at once.
        lastRefresh = now ? System.currentTimeMillis() : 0;
        register();
    }

    private void register() {
        // Off a screen nothing is registered here; onStart registers the label later, once it is
        // shown.
        Screen s = getParentForm();
        if (s != null) {
            s.registerAnimated(this);
        }
    }

    /** Run when the label is shown. */
    public void onStart() {
        // The label registers again on showing only when a timer or ticker is active.
        if (refreshInterval > 0 || tickerRunning) {
            register();
        }
    }

    protected void initComponent() {
        onStart();
    }

    protected void deinitComponent() {
        Screen s = getParentForm();
        if (s != null) {
            s.deregisterAnimated(this);
        }
    }

    /** A refresh step of the timer; true when the label needs painting. */
    public boolean refresh() {
        return true;
    }

    public final String getState() {
        return state;
    }

    /** A state text shown by the label. */
    public final void setState(String s) {
        state = s;
        setText(s);
    }

    public boolean animate() {
        boolean changed = false;
        long now = System.currentTimeMillis();
        if (refreshInterval > 0 && now - lastRefresh >= refreshInterval) {
            lastRefresh = now;
            // changed takes refresh()'s answer, and a later ticker step can still set it to true.
            changed = refresh();
        }
        // lastTick starts at 0, so the first ticker step happens right away.
        if (tickerRunning && now - lastTick >= tickerDelay) {
            lastTick = now;
            Font f = getStyle().getFont();
            int tw = f.stringWidth(text);
            // The room for the text excludes the icon and the gap.
            int cw = getContentWidth() - (icon == null ? 0 : icon.getWidth() + gap);
            if (tw > cw) {
                // The text moves 2 pixels per tick. Right to left grows shift, which moves the
                // text left. Past either end it wraps: beyond tw it restarts at -cw, entering from
                // the right edge, and below -cw it jumps to tw.
                shift = tickerRightToLeft ? shift + 2 : shift - 2;
                if (shift > tw) {
                    shift = -cw;
                } else if (shift < -cw) {
                    shift = tw;
                }
                changed = true;
            } else if (shift != 0) {
                shift = 0;
                changed = true;
            }
        }
        return changed;
    }
}
