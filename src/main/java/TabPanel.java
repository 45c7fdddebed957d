/*
 * Shows one tab component at a time below a horizontal, non-focusable ListView of titles. The
 * panel is the list's selection listener, so any selection change reaches onPoint, which swaps the
 * CENTER component through showTab. addTab fills contents and the list together, so list index i
 * names contents element i. Keys go to the panel: left and right are forwarded to the list, and
 * down moves focus into the shown tab.
 */
import javax.microedition.lcdui.Canvas;
import java.util.Vector;

/**
 * Tabs: a row of titles above the selected tab's component. The screen gives the panel the focus
 * (requestFocus); it then takes left and right to move to the previous / next tab and down to go
 * into the tab. Tab listeners get onPoint(oldIndex, newIndex).
 */
public final class TabPanel extends Container implements PointListener {
    /**
     * Not focusable, so focus stays on the panel, which forwards left and right keys to it.
     */
    private final ListView tabList = new ListView();
    private final Vector contents = new Vector();
    /**
     * The component now in CENTER; null until the first tab is added.
     */
    private Component shown;

    public TabPanel() {
        super(new BorderLayout());
        tabList.setOrientation(0);
        tabList.setFocusable(false);
        tabList.setRenderer(new TabRenderer());
        tabList.addSelectionListener(this);
        addComponent(BorderLayout.NORTH, tabList);
    }

    public final ListView getTabList() {
        return tabList;
    }

    public final void addTab(String title, Component c) {
        contents.addElement(c);
        tabList.addItem(title);
        // The first tab added is shown at once; later tabs appear only when selected.
        if (shown == null) {
            showTab(0);
        }
    }

    public final Component getTabComponentAt(int index) {
        return (Component) contents.elementAt(index);
    }

    public final int getSelectedIndex() {
        return tabList.getSelectedIndex();
    }

    public final void addTabListener(PointListener l) {
        tabList.addSelectionListener(l);
    }

    /**
     * Reselecting the shown tab does nothing. Otherwise the old component leaves CENTER before the
     * new one enters, then layout is redone.
     */
    private void showTab(int index) {
        Component next = getTabComponentAt(index);
        if (next == shown) {
            return;
        }
        if (shown != null) {
            removeComponent(shown);
        }
        shown = next;
        addComponent(BorderLayout.CENTER, next);
        revalidate();
    }

    public final void onPoint(int oldIndex, int newIndex) {
        // Indices outside the tab range, e.g. -1, are ignored.
        if (newIndex >= 0 && newIndex < contents.size()) {
            showTab(newIndex);
        }
    }

    /** Left / right change the tab, down goes into the tab shown. */
    public void keyPressed(int keyCode) {
        int game = AppManager.getInstance().getGameAction(keyCode);
        if (game == Canvas.LEFT || game == Canvas.RIGHT) {
            tabList.keyPressed(keyCode);
            // The panel handles input only as long as the list does.
            setHandlesInput(tabList.isHandlesInput());
            return;
        }
        Vector v = new Vector();
        // Down picks the shown tab itself when it is focusable, otherwise the first focusable that
        // collectFocusables gathers inside it.
        if (game == Canvas.DOWN && shown != null) {
            if (shown.isFocusable()) {
                v.addElement(shown);
            } else if (shown instanceof Container) {
                ((Container) shown).collectFocusables(v);
            }
        }
        if (v.size() > 0) {
            ((Component) v.elementAt(0)).requestFocus();
        }
        // True only when focus moved into the tab; any other key leaves the panel not handling
        // input.
        setHandlesInput(v.size() > 0);
    }

    /** A tab title on the theme's selected / unselected tab image. */
    private static final class TabRenderer extends ItemRenderer {
        protected String getTypeName() {
            return "Tab";
        }

        public Component configureCell(ListView list, Object item, int index, boolean selected) {
            super.configureCell(list, item, index, selected);
            Style s = getCurrentStyle();
            LookAndFeel lf = ThemeRegistry.getInstance().getCurrent();
            // A theme tab image is used only when the cell style has no background image: index 0
            // when selected, index 1 otherwise.
            if (s.getBgImage() == null && lf instanceof ThemeStyle) {
                Image[] images = ((ThemeStyle) lf).getTabImages();
                if (images != null && images[selected ? 0 : 1] != null) {
                    s.setBgImage(images[selected ? 0 : 1]);
                    s.setBackgroundScaled(true);
                }
            }
            setAlignment(CENTER);
            return this;
        }
    }
}
