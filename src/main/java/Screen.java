/*
 * Input passes first through the soft-key checks, then to the focused or pressed component, and
 * only then to focus movement or content scrolling. layoutFrame gives the title its height, sizes
 * the soft bar from the command count and gives the content pane what remains. The commands vector
 * drives both the soft key labels and the menu, while backCommand is kept for the right key and
 * the back key. Registered animations and sprites are advanced by repaintAnimations and drawn over
 * the frame in paintFrame. repaint reaches AppManager only while the screen is visible.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/**
 * A full-screen form: title label on top, content pane (its layout, scrolling, focus) in the middle,
 * soft key bar at the bottom. Commands go to the soft keys; with more than one the soft key opens a
 * menu listing them. show() makes it current through AppManager, with its show/hide transitions.
 */
public class Screen extends Container {
    /**
     * Static and non-final, so every screen shares whatever codes are assigned; with both right
     * codes at -7 either test in keyPressed matches the same key.
     */
    static int leftSoftKey = -6, rightSoftKey = -7, rightSoftKey2 = -7, clearKey = -8, backspaceKey = -8, backKey = -11;

    private final Label title;
    private final Container content;
    private final Vector commands = new Vector();
    private final Vector commandListeners = new Vector();
    /**
     * Stepped by repaintAnimations; while this or sprites is non-empty, isAnimating is true.
     */
    private final Vector animated = new Vector();
    private final Vector sprites = new Vector();
    /**
     * ScreenSwitch objects whose items were registered as animated; refreshItems drops those whose
     * item now belongs to another form.
     */
    private final Vector switches = new Vector();
    private Command backCommand;
    private Command defaultCommand;
    private Component focused;
    /**
     * The component under the last press; it gets the release even if the pointer has moved off
     * it.
     */
    private Component pressedComponent;
    /**
     * True when the press began in the soft bar, so the release is treated as a soft key.
     */
    private boolean softPressed;
    /**
     * Last pointer y during a drag, used for scrolling; -1 when no press is active.
     */
    private int dragY = -1;
    private TransitionStyle transitionIn;
    private TransitionStyle transitionOut;
    private TransitionStyle menuIn;
    private TransitionStyle menuOut;
    private Drawable overlay;
    /**
     * Zero when there are no commands, which hides the bar and makes inSoftBar false.
     */
    private int softHeight;
    /**
     * Loaded from the theme on first soft bar paint and cleared by updateAll.
     */
    private Style softStyle;

    public Screen() {
        this("");
    }

    public Screen(String titleText) {
        super(new BoxLayout(BoxLayout.Y_AXIS));
        // Subclassed only to report the type name "Title".
        title = new Label(titleText) {
            protected String getTypeName() {
                return "Title";
            }
        };
        title.setAlignment(Label.CENTER);
        title.setParent(this);
        content = new FormContainer(true);
        content.setParent(this);
        // Starting hidden lets the first setVisible(true) run onShow.
        setVisible(false);
    }

    protected String getTypeName() {
        return "Form";
    }

    // ---- title ----
    public final Label getTitleLabel() {
        return title;
    }

    public final String getTitle() {
        return title.getText();
    }

    public void setTitle(String t) {
        title.setText(t);
        // The title height can switch between zero and its preferred height, so layout must be
        // redone.
        setLayoutDirty(true);
    }

    // ---- content ----
    /** The container the screen's components go into. */
    public final Container getContentPane() {
        return content;
    }

    public void addComponent(Component c) {
        content.addComponent(c);
    }

    public void addComponent(Object constraint, Component c) {
        content.addComponent(constraint, c);
    }

    public void removeComponent(Component c) {
        content.removeComponent(c);
    }

    public void removeAll() {
        content.removeAll();
    }

    public void setLayout(LayoutManager layout) {
        content.setLayout(layout);
    }

    public void setScrollable(boolean scrollable) {
        content.setScrollable(scrollable);
    }

    public void replace(Component current, Component next, TransitionStyle transition) {
        content.replace(current, next, transition);
    }

    // ---- commands ----
    public void addCommand(Command cmd) {
        insertCommand(cmd, commands.size());
    }

    public void insertCommand(Command cmd, int index) {
        // A command already in the list keeps its position; the index is clamped, so 10 with three
        // commands appends and -2 inserts at the front.
        if (!commands.contains(cmd)) {
            commands.insertElementAt(cmd, Math.max(0, Math.min(index, commands.size())));
        }
        repaint();
    }

    public void removeCommand(Command cmd) {
        commands.removeElement(cmd);
        // Clearing the references stops the soft keys from labelling or running a removed command.
        if (cmd == backCommand) {
            backCommand = null;
        }
        if (cmd == defaultCommand) {
            defaultCommand = null;
        }
        repaint();
    }

    public void removeAllCommands() {
        commands.removeAllElements();
        backCommand = null;
        defaultCommand = null;
        repaint();
    }

    public final int getCommandCount() {
        return commands.size();
    }

    public final Command getCommand(int index) {
        return (Command) commands.elementAt(index);
    }

    /** The command run by the back key and shown on the right soft key. */
    public void setBackCommand(Command cmd) {
        backCommand = cmd;
        // Adding it to the list makes it count toward the soft bar height.
        if (cmd != null && !commands.contains(cmd)) {
            commands.addElement(cmd);
        }
        repaint();
    }

    public void setBackCommand(Command cmd, int index) {
        // Inserting first at the index means setBackCommand finds it already present and does not
        // append it again.
        if (cmd != null && !commands.contains(cmd)) {
            insertCommand(cmd, index);
        }
        setBackCommand(cmd);
    }

    public final Command getBackCommand() {
        return backCommand;
    }

    /** The command run by the fire key when no component takes it. */
    public void setDefaultCommand(Command cmd) {
        defaultCommand = cmd;
    }

    /** Index of the default command in the command list; the count when there is none. */
    public final int getDefaultIndex() {
        // A default command missing from the list gives indexOf -1, so with three commands the
        // result is 3.
        int i = defaultCommand == null ? -1 : commands.indexOf(defaultCommand);
        return i < 0 ? commands.size() : i;
    }

    public void addCommandListener(PlatformListener l) {
        if (!commandListeners.contains(l)) {
            commandListeners.addElement(l);
        }
    }

    /** Runs a chosen command: its own action, then the screen's command listeners unless consumed. */
    void dispatchCommand(Command cmd) {
        // Listeners stop being called as soon as one consumes the event.
        CommandEvent evt = new CommandEvent(cmd, cmd);
        cmd.actionPerformed(evt);
        for (int i = 0; i < commandListeners.size() && !evt.isConsumed(); i++) {
            ((PlatformListener) commandListeners.elementAt(i)).actionPerformed(evt);
        }
    }

    /** Commands shown in the menu: all except the back command when the right soft key shows it. */
    private Vector menuCommands() {
        Vector v = new Vector();
        for (int i = 0; i < commands.size(); i++) {
            if (commands.elementAt(i) != backCommand) {
                v.addElement(commands.elementAt(i));
            }
        }
        return v;
    }

    private String leftLabel() {
        Vector v = menuCommands();
        // One menu command shows its own name, several show "Menu", and none leaves the left key
        // blank.
        if (v.size() == 1) {
            return ((Command) v.elementAt(0)).getName();
        }
        return v.size() > 1 ? "Menu" : null;
    }

    private String rightLabel() {
        if (backCommand != null) {
            return backCommand.getName();
        }
        return null;
    }

    final void leftSoft() {
        Vector v = menuCommands();
        if (v.size() == 1) {
            dispatchCommand((Command) v.elementAt(0));
        } else if (v.size() > 1) {
            openMenu();
        }
    }

    final void rightSoft() {
        if (backCommand != null) {
            dispatchCommand(backCommand);
        } else if (menuCommands().size() > 1) {
            openMenu();
        }
    }

    /** Opens the menu of the commands and runs the chosen one. */
    final void openMenu() {
        Popup menu = new Popup(menuCommands());
        // The menu opens and closes with this screen's menu transitions, else with the theme's.
        ThemeStyle theme = (ThemeStyle) ThemeRegistry.getInstance().getCurrent();
        menu.setShowTransition(menuIn != null ? menuIn : theme.getEnterStyle());
        menu.setHideTransition(menuOut != null ? menuOut : theme.getExitStyle());
        // Subclasses can override onCommand to show the menu differently.
        Command c = onCommand(menu);
        if (c != null && !menu.isCancel(c)) {
            dispatchCommand(c);
        }
    }

    /** Shows the command menu and returns the command chosen (the menu's "Cancel" when dismissed). */
    protected Command onCommand(Dialog menu) {
        return ((Popup) menu).showMenu();
    }

    // ---- showing ----
    public void show() {
        AppManager.getInstance().setCurrentForm(this);
    }

    public void setShowTransition(TransitionStyle t) {
        transitionIn = t;
    }

    public void setHideTransition(TransitionStyle t) {
        transitionOut = t;
    }

    /** The transitions of this screen's soft key menu; its own show/hide transitions stay. */
    public final void setTransitions(TransitionStyle in, TransitionStyle out) {
        menuIn = in;
        menuOut = out;
    }

    final TransitionStyle getTransitionIn() {
        return transitionIn;
    }

    final TransitionStyle getTransitionOut() {
        return transitionOut;
    }

    /** The screen below this one; only dialogs have one. */
    Screen getPreviousForm() {
        return null;
    }

    public void setVisible(boolean v) {
        // onShow runs only on a change from hidden to visible, not on a repeated setVisible(true).
        boolean was = isVisible();
        super.setVisible(v);
        if (v && !was) {
            onShow();
        }
    }

    /** Run each time the screen becomes visible. */
    protected void onShow() {
    }

    /** The show/hide transition finished. */
    void onTransitionEnd() {
        repaint();
    }

    /** The screen is being replaced. */
    void hideNotify() {
        // Clearing the press state keeps a release that comes after the screen returns from
        // reaching a stale component or soft key.
        pressedComponent = null;
        softPressed = false;
    }

    void initialize() {
        super.initialize();
        title.initialize();
        content.initialize();
        // On first initialize, the first focusable in collection order gets focus; focus that is
        // already set is kept.
        if (focused == null) {
            Vector v = focusables();
            if (v.size() > 0) {
                setFocused((Component) v.elementAt(0));
            }
        }
    }

    void deinitialize() {
        content.deinitialize();
        title.deinitialize();
        super.deinitialize();
    }

    public void updateAll() {
        super.updateAll();
        // Dropping the cached style makes the next soft bar paint reload the theme's SoftButton
        // style.
        softStyle = null;
        title.updateAll();
        content.updateAll();
        revalidate();
    }

    // ---- layout ----
    final int getSoftHeight() {
        return softHeight;
    }

    void layoutContainer() {
        AppManager am = AppManager.getInstance();
        // Before its first sizing the screen takes the display size.
        if (getWidth() == 0 && am.getDisplay() != null) {
            setSize(new Size(am.getDisplayWidth(), am.getDisplayHeight()));
        }
        layoutFrame(0, 0, getWidth(), getHeight());
    }

    /** Places title, content and soft key bar into the rectangle. */
    final void layoutFrame(int x, int y, int w, int h) {
        // The title takes no height when it has neither text nor an icon.
        int th = title.getText().length() > 0 || title.getIcon() != null ? title.getPreferredHeight() : 0;
        title.setX(x);
        title.setY(y);
        title.setWidth(w);
        title.setHeight(th);
        // Four pixels more than the font height, leaving room for the labels drawn 2 px below the
        // bar top.
        softHeight = commands.size() > 0 ? getSoftFont().getHeight() + 4 : 0;
        Style cs = content.getStyle();
        Size old = new Size(content.getWidth(), content.getHeight());
        // Margins are read as 0 top, 1 left, 2 bottom, 3 right; on a 240x320 frame with a 20 px
        // title, an 18 px bar and margins of 2, the content sits at 2,22 and is 236x278.
        content.setX(x + cs.getMargin(1));
        content.setY(y + th + cs.getMargin(0));
        content.setSize(new Size(Math.max(0, w - cs.getMargin(1) - cs.getMargin(3)),
                Math.max(0, h - th - softHeight - cs.getMargin(0) - cs.getMargin(2))));
        // Layout is forced only when the size changed, so an unchanged frame keeps its layout.
        if (old.getWidth() != content.getWidth() || old.getHeight() != content.getHeight()) {
            content.setLayoutDirty(true);
        }
        content.layoutContainer();
        // Keeps the focused component in view after the content is laid out again.
        if (focused != null) {
            content.scrollToVisible(focused);
        }
    }

    public void revalidate() {
        content.setLayoutDirty(true);
        setLayoutDirty(true);
        layoutContainer();
        repaint();
    }

    /** Re-lays out after a ScreenSwitch changed what is attached. */
    final void refreshItems() {
        // Walks backwards so removing an entry does not skip the next one.
        for (int i = switches.size() - 1; i >= 0; i--) {
            Component item = ((ScreenSwitch) switches.elementAt(i)).getItem();
            if (item.getParentForm() != this) {
                deregisterAnimated(item);
                switches.removeElementAt(i);
            }
        }
        revalidate();
    }

    final void attachSwitch(ScreenSwitch sw) {
        if (!switches.contains(sw)) {
            switches.addElement(sw);
        }
        registerAnimated(sw.getItem());
    }

    /** The display size changed. */
    final void sizeChanged(int w, int h) {
        setSize(new Size(w, h));
        setLayoutDirty(true);
        layoutContainer();
        onSizeChanged(w, h);
        repaint();
    }

    protected void onSizeChanged(int width, int height) {
    }

    // ---- focus ----
    private Vector focusables() {
        Vector v = new Vector();
        content.collectFocusables(v);
        return v;
    }

    public final Component getFocused() {
        return focused;
    }

    final void setFocused(Component c) {
        // Re-setting the same component only reasserts its focus flag, without focusLost or
        // focusGained events.
        if (c == focused) {
            if (c != null) {
                c.setFocus(true);
            }
            return;
        }
        Component old = focused;
        focused = c;
        // The old component loses focus before the new one gains it and is scrolled into view.
        if (old != null) {
            old.setFocus(false);
            old.focusLost();
        }
        if (c != null) {
            c.setFocus(true);
            c.focusGained();
            content.scrollToVisible(c);
        }
        repaint();
    }

    /** A component left the screen: drop the focus from it. */
    final void componentRemoved(Component c) {
        // Focus is also dropped when the removed component is a container holding the focused one.
        if (focused != null && (focused == c || c instanceof Container && ((Container) c).contains(focused))) {
            focused.setFocus(false);
            focused = null;
        }
        if (pressedComponent == c) {
            pressedComponent = null;
        }
    }

    private void moveFocus(int gameAction) {
        // The component's own next focus is tried first; otherwise focus goes to the first
        // focusable when none is held or the held one is no longer collected, else to the nearest
        // one in the arrow's direction.
        Component next = focused == null ? null : focused.getNextFocus(gameAction);
        Vector v = focusables();
        if (next == null && v.size() > 0) {
            if (focused == null || !v.contains(focused)) {
                next = (Component) v.elementAt(0);
            } else {
                next = nearest(v, gameAction);
            }
        }
        if (next != null && next.isFocusable()) {
            setFocused(next);
        } else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            // With nothing to focus, up and down scroll by a quarter of the content height but at
            // least 10: 50 px for 200, 10 px for 30.
            int step = Math.max(10, content.getHeight() / 4);
            content.setScrollY(content.getScrollY() + (gameAction == Canvas.DOWN ? step : -step));
            repaint();
        }
    }

    /** The closest focusable in the direction of the arrow, by absolute centre positions. */
    private Component nearest(Vector v, int gameAction) {
        int fx = focused.getAbsoluteX() + focused.getWidth() / 2, fy = focused.getAbsoluteY() + focused.getHeight() / 2;
        Component best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < v.size(); i++) {
            Component c = (Component) v.elementAt(i);
            if (c == focused) {
                continue;
            }
            int dx = c.getAbsoluteX() + c.getWidth() / 2 - fx, dy = c.getAbsoluteY() + c.getHeight() / 2 - fy;
            int main, side;
            switch (gameAction) {
            case Canvas.UP: main = -dy; side = dx; break;
            case Canvas.DOWN: main = dy; side = dx; break;
            case Canvas.LEFT: main = -dx; side = dy; break;
            default: main = dx; side = dy; break;
            }
            // Candidates level with or behind the current focus in the arrow's direction are
            // skipped.
            if (main <= 0) {
                continue;
            }
            // Sideways offset counts double: moving down, a centre 30 below scores 30 and one 10
            // below but 15 aside scores 40, so the first wins.
            int dist = main + 2 * Math.abs(side);
            if (dist < bestDist) {
                bestDist = dist;
                best = c;
            }
        }
        return best;
    }

    // ---- keys ----
    public void keyPressed(int keyCode) {
        // Soft keys are handled before the focused component, so components never receive them.
        if (keyCode == leftSoftKey) {
            leftSoft();
            return;
        }
        if (keyCode == rightSoftKey || keyCode == rightSoftKey2) {
            rightSoft();
            return;
        }
        // The back key is taken only when a back command exists; otherwise it goes to the focused
        // component.
        if (keyCode == backKey && backCommand != null) {
            dispatchCommand(backCommand);
            return;
        }
        Component f = focused;
        if (f != null) {
            // The flag is reset first so the component shows it consumed the key by setting it
            // again.
            f.setHandlesInput(false);
            f.keyPressed(keyCode);
            if (f.isHandlesInput()) {
                return;
            }
        }
        int game = AppManager.getInstance().getGameAction(keyCode);
        if (game == Canvas.UP || game == Canvas.LEFT || game == Canvas.RIGHT || game == Canvas.DOWN) {
            moveFocus(game);
        } else if (game == Canvas.FIRE && f == null && defaultCommand != null) {
            dispatchCommand(defaultCommand);
        }
    }

    public void keyReleased(int keyCode) {
        // Soft and back key releases are dropped because their presses already acted.
        if (keyCode == leftSoftKey || keyCode == rightSoftKey || keyCode == rightSoftKey2 || keyCode == backKey) {
            return;
        }
        handleGameKey(keyCode);
    }

    /** A released key goes to the focused component. */
    public void handleGameKey(int keyCode) {
        if (focused != null) {
            focused.keyReleased(keyCode);
        }
    }

    public void longKeyPress(int keyCode) {
        if (focused != null) {
            focused.longKeyPress(keyCode);
        }
    }

    // ---- pointer (absolute coordinates) ----
    private boolean inSoftBar(int x, int y) {
        // True only for points below the content's bottom margin, inside the bar's height and
        // width.
        return softHeight > 0 && y >= content.getY() + content.getHeight() + content.getStyle().getMargin(2)
                && y < getSoftBarY() + softHeight && x >= getSoftBarX() && x < getSoftBarX() + getSoftBarWidth();
    }

    int getSoftBarX() {
        return 0;
    }

    int getSoftBarY() {
        return getHeight() - softHeight;
    }

    int getSoftBarWidth() {
        return getWidth();
    }

    public void pointerPressed(int x, int y) {
        // A press in the soft bar reaches no component; the action waits for the release.
        softPressed = inSoftBar(x, y);
        if (softPressed) {
            return;
        }
        dragY = y;
        Component c = content.findComponentAt(x, y);
        pressedComponent = c;
        if (c != null) {
            // A tapped focusable component gets focus before it receives the press.
            if (c.isFocusable()) {
                setFocused(c);
            }
            c.pointerPressed(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        dragY = -1;
        if (softPressed) {
            softPressed = false;
            if (inSoftBar(x, y)) {
                // The bar is split in half: on a 240 px bar, a release at x 100 triggers the left
                // soft key.
                if (x < getSoftBarX() + getSoftBarWidth() / 2) {
                    leftSoft();
                } else {
                    rightSoft();
                }
            }
            return;
        }
        handlePointer(x, y);
    }

    /** A tap finished: the component that was pressed gets the release. */
    public void handlePointer(int x, int y) {
        Component c = pressedComponent;
        pressedComponent = null;
        if (c != null) {
            c.pointerReleased(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        if (pressedComponent != null) {
            pressedComponent.pointerDragged(x, y);
            // A component that consumes the drag stops the content from scrolling.
            if (pressedComponent.isHandlesInput()) {
                return;
            }
        }
        if (dragY >= 0 && content.isScrollable()) {
            // Dragging upward scrolls the content down: moving from y 200 to 180 adds 20 to the
            // scroll.
            content.setScrollY(content.getScrollY() + dragY - y);
            dragY = y;
            repaint();
        }
    }

    final void multiPointerPressed(int[] x, int[] y) {
        // Only the first pointer is used.
        pointerPressed(x[0], y[0]);
    }

    final void multiPointerDragged(int[] x, int[] y) {
        pointerDragged(x[0], y[0]);
    }

    // ---- animation ----
    /** Components (labels with timers, animated lists) advanced every frame while shown. */
    public final void registerAnimated(Animated a) {
        if (!animated.contains(a)) {
            animated.addElement(a);
        }
        AppManager.getInstance().requestRepaint();
    }

    public final void deregisterAnimated(Animated a) {
        animated.removeElement(a);
    }

    final boolean isAnimating() {
        return animated.size() > 0 || sprites.size() > 0;
    }

    /** One animation frame: advances the registered animations and sprites, repaints on change. */
    void repaintAnimations() {
        boolean changed = false;
        // Walks backwards and checks the bound because animate or tick may remove entries and
        // shrink the vector.
        for (int i = animated.size() - 1; i >= 0; i--) {
            if (i < animated.size()) {
                // The non-short-circuit |= advances every item even after one has reported a
                // change.
                changed |= ((Animated) animated.elementAt(i)).animate();
            }
        }
        for (int i = sprites.size() - 1; i >= 0; i--) {
            if (i < sprites.size()) {
                changed |= ((Sprite) sprites.elementAt(i)).tick();
            }
        }
        if (changed) {
            repaint();
        }
    }

    public final void addSprite(Sprite s) {
        if (!sprites.contains(s)) {
            sprites.addElement(s);
        }
        // the event thread sleeps while nothing animates: wake it so the sprite starts at once
        AppManager.getInstance().requestRepaint();
    }

    public final void removeSprite(Sprite s) {
        sprites.removeElement(s);
    }

    public final Drawable getOverlay() {
        return overlay;
    }

    public final void setOverlay(Drawable d) {
        overlay = d;
    }

    public void repaint() {
        if (isVisible()) {
            AppManager.getInstance().repaint(this);
        }
    }

    // ---- painting ----
    private Font getSoftFont() {
        // Until paintSoftBar loads the style, the default font sets the bar height.
        return softStyle != null ? softStyle.getFont() : Font.getDefaultFont();
    }

    /** Paints the whole screen at 0,0: background, title, content, soft keys, overlay and sprites. */
    public void paint(Painter g) {
        // Clips to the whole screen before the background is painted.
        g.setClip(0, 0, getWidth(), getHeight());
        paintBackground(g);
        paintFrame(g);
    }

    /** A screen always paints itself whole at 0,0. */
    public void paintComponent(Painter g, boolean background) {
        paint(g);
    }

    /** Lays out again and repaints (after a theme change). */
    protected void refresh() {
        revalidate();
    }

    /** Closes the screen when it is a dialog; a plain screen stays. */
    public void dispose() {
    }

    final void paintFrame(Painter g) {
        // Paint order puts the soft bar over the content, and the overlay and then the sprites
        // over everything.
        title.paintInternal(g, true);
        content.paintInternal(g, true);
        paintSoftBar(g);
        if (overlay != null) {
            overlay.draw(g, new DrawContext(0, 0, getWidth(), getHeight()));
        }
        for (int i = 0; i < sprites.size(); i++) {
            ((Sprite) sprites.elementAt(i)).drawOverlay(g);
        }
    }

    private void paintSoftBar(Painter g) {
        if (softHeight == 0) {
            return;
        }
        int x = getSoftBarX(), y = getSoftBarY(), w = getSoftBarWidth();
        if (softStyle == null) {
            softStyle = ThemeRegistry.getInstance().getComponentStyle("SoftButton");
        }
        Style s = softStyle;
        g.setColor(s.getBackgroundColor());
        g.fillRect(x, y, w, softHeight);
        g.setColor(s.getForegroundColor());
        Font f = getSoftFont();
        g.setRenderer(f);
        String l = leftLabel(), r = rightLabel();
        if (l != null) {
            // Labels are inset 3 px; the right one is right-aligned using its string width.
            g.drawString(l, x + 3, y + 2);
        }
        if (r != null) {
            g.drawString(r, x + w - 3 - f.stringWidth(r), y + 2);
        }
    }
}
