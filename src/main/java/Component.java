import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/**
 * Base of every widget. x/y are relative to the parent; paint(Painter) draws at getX()/getY() with the
 * Painter translated to the parent's absolute origin. The parent calls paintComponent which draws
 * background, paint and border.
 */
public class Component implements Animated {
    private int x, y, width, height;
    private Size preferredSize;
    private boolean preferredSet;
    private int maxWidth = -1;
    private Style style;
    private Style selectedStyle;
    private StyleCopier copier;
    private Container parent;
    private Screen screen;
    private boolean visible = true;
    private boolean focusable;
    private boolean focused;
    private boolean enabled = true;
    private boolean handlesInput;
    private boolean initialized;
    private boolean cellRenderer;
    private Component nextUp, nextDown, nextLeft, nextRight;
    private Vector actionListeners;

    public Component() {
    }

    // ---- geometry ----
    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public final void setWidth(int w) {
        width = w;
    }

    public final void setHeight(int h) {
        height = h;
    }

    public void setSize(Size s) {
        width = s.getWidth();
        height = s.getHeight();
    }

    public final int getAbsoluteX() {
        // The parent's scroll is subtracted. A child at x 10 in a parent at absolute 20 scrolled
        // 30 sits at absolute 0.
        return x + (parent == null ? 0 : parent.getAbsoluteX() - parent.getScrollX());
    }

    public final int getAbsoluteY() {
        return y + (parent == null ? 0 : parent.getAbsoluteY() - parent.getScrollY());
    }

    final boolean contains(int ax, int ay) {
        int px = getAbsoluteX(), py = getAbsoluteY();
        // The right and bottom edges lie outside the component.
        return ax >= px && ay >= py && ax < px + width && ay < py + height;
    }

    /** The preferred size including padding; the same object is handed out until setPreferredSize/invalidate. */
    public Size getPreferredSize() {
        if (preferredSize == null) {
            preferredSize = calcPreferredSize();
            // The cap is written into the size when it is first computed; a size set with
            // setPreferredSize is never capped.
            if (maxWidth >= 0 && preferredSize.getWidth() > maxWidth) {
                preferredSize.setWidth(maxWidth);
            }
        }
        return preferredSize;
    }

    public final void setPreferredSize(Size s) {
        preferredSize = s;
        // An explicit size survives invalidate and setMaxWidth, and null goes back to measuring.
        preferredSet = s != null;
    }

    public final int getPreferredWidth() {
        return getPreferredSize().getWidth();
    }

    public final int getPreferredHeight() {
        return getPreferredSize().getHeight();
    }

    /** Width the preferred size may not pass (a flow layout wrapping text). */
    public final void setMaxWidth(int w) {
        maxWidth = w;
        // Only a computed size is dropped, so it is measured again under the new cap.
        if (!preferredSet) {
            preferredSize = null;
        }
    }

    protected Size calcPreferredSize() {
        Style s = getStyle();
        return new Size(s.getPadding(1) + s.getPadding(3), s.getPadding(0) + s.getPadding(2));
    }

    /** Drops a computed preferred size so it is measured again. */
    void invalidate() {
        if (!preferredSet) {
            preferredSize = null;
        }
        if (parent != null) {
            // Invalidation walks up so every container measures its children again.
            parent.invalidate();
        }
    }

    // ---- style ----
    public Style getStyle() {
        if (style == null) {
            ThemeRegistry t = ThemeRegistry.getInstance();
            // The style comes from the theme by type name when first asked for; a selected style
            // already set is kept.
            setStyles(t.getComponentStyle(getTypeName()), selectedStyle != null ? selectedStyle : t.getSelectedStyle(getTypeName()));
        }
        return style;
    }

    public void setStyle(Style s) {
        setStyles(s, selectedStyle);
        // New padding or font may change the size, so the size is measured again.
        invalidate();
    }

    /** Style used while focused (or selected in a list). */
    public Style getSelectedStyle() {
        if (selectedStyle == null) {
            // The normal style is resolved first, then paired with the theme's selected style.
            setStyles(getStyle(), ThemeRegistry.getInstance().getSelectedStyle(getTypeName()));
        }
        return selectedStyle;
    }

    /** Margin, padding, font, border, background image and transparency set on one style go to the other too. */
    private void setStyles(Style normal, Style selected) {
        // The old copier comes off both styles first, or it would keep copying between styles no
        // longer used. It only exists when both styles were set.
        if (copier != null) {
            style.removeStyleListener(copier);
            selectedStyle.removeStyleListener(copier);
            copier = null;
        }
        style = normal;
        selectedStyle = selected;
        // No copier is made when the two are one object or one is missing.
        if (style != null && selectedStyle != null && style != selectedStyle) {
            copier = new StyleCopier(selectedStyle, style);
            style.addStyleListener(copier);
            selectedStyle.addStyleListener(copier);
        }
    }

    /** The style in effect now: the selected one while focused. */
    public final Style getCurrentStyle() {
        return focused ? getSelectedStyle() : getStyle();
    }

    /** Theme name of this kind of component. */
    protected String getTypeName() {
        return "Component";
    }

    /** Text of a component that shows one (Label); nothing here. */
    public void setText(String text) {
    }

    /** Takes the current theme's look again (one name for refreshSkin/refreshTheme/updateAll). */
    public void updateAll() {
        // Only a component whose style was resolved has one to refresh; others get the theme on
        // their first getStyle.
        if (style != null) {
            ThemeRegistry t = ThemeRegistry.getInstance();
            Style normal = t.getComponentStyle(getTypeName()), selected = t.getSelectedStyle(getTypeName());
            normal.takeModified(style);
            if (selectedStyle != null) {
                selected.takeModified(selectedStyle);
            }
            setStyles(normal, selected);
        }
        // The new theme may change padding or font, so the size is measured again.
        invalidate();
        repaint();
    }

    protected String paramString() {
        return "x = " + x + " y = " + y + " width = " + width + " height = " + height;
    }

    public String toString() {
        return getTypeName() + "[" + paramString() + "]";
    }

    // ---- tree ----
    public final Container getParent() {
        return parent;
    }

    void setParent(Container p) {
        parent = p;
    }

    /** Binds the component to a screen that is not its parent chain (a component shown by a ScreenSwitch). */
    final void setScreen(Screen s) {
        screen = s;
    }

    public Screen getParentForm() {
        // A Screen is its own form, and a component with no parent falls back to the screen bound
        // by setScreen.
        if (this instanceof Screen) {
            return (Screen) this;
        }
        if (parent != null) {
            return parent.getParentForm();
        }
        return screen;
    }

    public final boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean e) {
        enabled = e;
        repaint();
    }

    // ---- focus ----
    public final boolean isFocusable() {
        // A hidden or disabled component is never focusable, whatever the flag says.
        return focusable && visible && enabled;
    }

    public void setFocusable(boolean f) {
        focusable = f;
    }

    public final boolean hasFocus() {
        return focused;
    }

    /** Sets the drawn focus state only (a renderer showing a selected row). */
    public void setFocus(boolean f) {
        focused = f;
    }

    public final void requestFocus() {
        Screen s = getParentForm();
        // Without a screen only the flag is set, and focusGained is not called.
        if (s != null) {
            s.setFocused(this);
        } else {
            focused = true;
        }
    }

    /** Called when the focus arrives or leaves. */
    protected void focusGained() {
    }

    protected void focusLost() {
    }

    public final void setNextFocusUp(Component c) {
        nextUp = c;
    }

    public final void setNextFocusDown(Component c) {
        nextDown = c;
    }

    public final void setNextFocusLeft(Component c) {
        nextLeft = c;
    }

    public final void setNextFocusRight(Component c) {
        nextRight = c;
    }

    final Component getNextFocus(int gameAction) {
        switch (gameAction) {
        case Canvas.UP: return nextUp;
        case Canvas.DOWN: return nextDown;
        case Canvas.LEFT: return nextLeft;
        case Canvas.RIGHT: return nextRight;
        }
        return null;
    }

    /** True while the component uses the arrow keys itself, so the screen does not move the focus. */
    public final boolean isHandlesInput() {
        return handlesInput;
    }

    public final void setHandlesInput(boolean h) {
        handlesInput = h;
    }

    /** Marks the component as a list row renderer: it paints its focus state and is never focused itself. */
    public final void setCellRenderer(boolean r) {
        cellRenderer = r;
    }

    // ---- life cycle ----
    final boolean isInitialized() {
        return initialized;
    }

    /** Run when the screen holding it is about to show. */
    void initialize() {
        if (!initialized) {
            initialized = true;
            initComponent();
        }
    }

    void deinitialize() {
        if (initialized) {
            initialized = false;
            deinitComponent();
        }
    }

    protected void initComponent() {
    }

    protected void deinitComponent() {
    }

    // ---- painting ----
    public void repaint() {
        Screen s = getParentForm();
        // Repaints are asked for only while the screen is shown.
        if (s != null && s.isVisible()) {
            AppManager.getInstance().repaint(s);
        }
    }

    /** Draws the content at getX()/getY(); the background and border are drawn around it. */
    public void paint(Painter g) {
    }

    /** Fills the bounds with the background color / image by the style's transparency. */
    protected void paintBackground(Painter g) {
        Style s = getCurrentStyle();
        Image img = s.getBgImage();
        if (img != null) {
            if (s.isBackgroundScaled()) {
                // The scaled image is stored back in the style, so later paints at the same size
                // skip the scaling.
                if (img.getWidth() != width || img.getHeight() != height) {
                    img = img.scaled(width, height);
                    s.setBgImage(img, true);
                }
                g.drawWith(img, x, y);
            } else {
                int iw = img.getWidth(), ih = img.getHeight();
                // Tiles start at the top-left and overrun the edge, which the clip from
                // paintInternal cuts. The size check stops an endless loop on a 0-sized image.
                for (int yy = 0; iw > 0 && ih > 0 && yy < height; yy += ih) {
                    for (int xx = 0; xx < width; xx += iw) {
                        g.drawWith(img, x + xx, y + yy);
                    }
                }
            }
        } else if (s.getTransparency() != 0) {
            g.setColor(s.getBackgroundColor());
            g.setAlpha(s.getTransparency()); // a translucent fill (Painter.drawTranslucentRect only outlines)
            g.fillRect(x, y, width, height);
            // Alpha goes back to opaque so later drawing is not translucent.
            g.setAlpha(255);
        }
    }

    /** Paints the component at its absolute position with an untranslated Painter (display, transitions). */
    public void paintComponent(Painter g, boolean background) {
        // The painter moves to the parent's absolute origin, so paint can draw at getX(). At
        // absolute 50 with x 10 it moves by 40.
        int dx = getAbsoluteX() - x, dy = getAbsoluteY() - y;
        g.translate(dx, dy);
        paintInternal(g, background);
        g.translate(-dx, -dy);
    }

    /** Background, content and border at getX()/getY(), clipped to the bounds; with background false the content only. */
    final void paintInternal(Painter g, boolean background) {
        // An invisible or empty component draws nothing, and its border is not drawn either.
        if (!visible || width <= 0 || height <= 0) {
            return;
        }
        // clipRect narrows the clip, so the component cannot draw outside its bounds. The old clip
        // is saved to put back.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        if (background) {
            paintBackground(g);
        }
        paint(g);
        Border b = getCurrentStyle().getBorder();
        if (b != null) {
            b.paint(g, this);
        }
        // The outline is drawn only on a focused, focusable component that is not a row renderer.
        if (focused && focusable && !cellRenderer && getSelectedStyle().getBackgroundColor() == getStyle().getBackgroundColor()
                && getSelectedStyle().getBgImage() == getStyle().getBgImage()) {
            // the theme gives no look of its own to the focus: mark it
            g.setColor(getStyle().getHighlightColor());
            g.drawRect(x, y, width - 1, height - 1);
        }
        // The parent's clip is restored for the siblings drawn after this one.
        g.setClip(cx, cy, cw, ch);
    }

    // ---- animation ----
    /** Advances one frame; true when it changed and needs painting (the Animation step). */
    public boolean animate() {
        return false;
    }

    // ---- input ----
    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
        // A plain component acts on the release of fire, and only while focusable.
        if (AppManager.getInstance().getGameAction(keyCode) == Canvas.FIRE && isFocusable()) {
            fireAction();
        }
    }

    public void longKeyPress(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
        if (isFocusable()) {
            fireAction();
        }
    }

    public void pointerDragged(int x, int y) {
    }

    // ---- action listeners ----
    public void addActionListener(PlatformListener l) {
        if (actionListeners == null) {
            actionListeners = new Vector();
        }
        actionListeners.addElement(l);
    }

    /** Tells the action listeners the component was activated (fire key, tap). */
    protected void fireAction() {
        // A disabled component tells no listener.
        if (actionListeners == null || !isEnabled()) {
            return;
        }
        CommandEvent evt = new CommandEvent(this);
        // The copy fixes the listener list for this pass, so a listener added during a call is not
        // run until the next action.
        Vector copy = new Vector();
        for (int i = 0; i < actionListeners.size(); i++) {
            copy.addElement(actionListeners.elementAt(i));
        }
        // The pass stops at the first listener that consumes the event.
        for (int i = 0; i < copy.size() && !evt.isConsumed(); i++) {
            ((PlatformListener) copy.elementAt(i)).actionPerformed(evt);
        }
    }
}
