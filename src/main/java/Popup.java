/*
 * Shows a menu dialog over a Vector of commands and reports which one was picked. showMenu presets
 * chosen to the cancel command and shows the dialog packed at the bottom. Once showPacked returns,
 * it hands back whatever accept or dismiss stored in chosen. The inner MenuList draws one row per
 * command and keeps the highlighted index in selected. It turns arrow keys, digits, Fire and taps
 * into selection changes or a call to accept, which reads the command at selected and disposes the
 * dialog.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

/** The soft key menu: a dialog listing commands; Select (accept) returns the highlighted one, Cancel (dismiss) the cancel command. */
final class Popup extends Dialog {
    private final Vector items;
    private final Command cancel;
    private final MenuList list;
    private Command chosen;

    Popup(Vector items) {
        super("");
        this.items = items;
        list = new MenuList();
        addComponent(list);
        addCommand(new ActionHandler(this, "Select", 2));
        cancel = new ActionHandler(this, "Cancel", 1);
        setBackCommand(cancel);
    }

    protected String getTypeName() {
        return "Menu";
    }

    /** Shows the menu at the bottom and waits; never null. */
    Command showMenu() {
        // Reset on every show, so an earlier choice does not carry into this call; if the dialog
        // closes without accept, the caller gets cancel.
        chosen = cancel;
        showPacked(BorderLayout.SOUTH, true);
        return chosen;
    }

    boolean isCancel(Command c) {
        return c == cancel;
    }

    void dismiss() {
        chosen = cancel;
        dispose();
    }

    void accept() {
        // With no items there is nothing to pick, so chosen keeps its value (cancel after
        // showMenu) and the dialog just closes.
        if (items.size() > 0) {
            chosen = (Command) items.elementAt(list.selected);
        }
        dispose();
    }

    /** The rows of the menu: icon and name of each command. */
    private final class MenuList extends Component {
        /**
         * Index into items of the highlighted row; it starts at 0 and each handler that changes it
         * keeps it within the item count.
         */
        int selected;

        MenuList() {
            setFocusable(true);
        }

        protected String getTypeName() {
            return "Menu";
        }

        /** Only the selected row shows the focus, not the whole menu. */
        public Style getSelectedStyle() {
            return getStyle();
        }

        /**
         * Every row has the same height: the tallest of the font and all icons, plus 4 pixels. A
         * 16-pixel font and a 20-pixel icon give 24.
         */
        private int rowHeight() {
            int h = getStyle().getFont().getHeight();
            for (int i = 0; i < items.size(); i++) {
                Image icon = ((Command) items.elementAt(i)).getIcon();
                if (icon != null) {
                    h = Math.max(h, icon.getHeight());
                }
            }
            return h + 4;
        }

        protected Size calcPreferredSize() {
            Font f = getStyle().getFont();
            int w = 0;
            for (int i = 0; i < items.size(); i++) {
                Command c = (Command) items.elementAt(i);
                // The widest row is its text plus, when it has an icon, the icon's width and a
                // 4-pixel gap.
                w = Math.max(w, f.stringWidth(c.getName()) + (c.getIcon() == null ? 0 : c.getIcon().getWidth() + 4));
            }
            // The 8 extra pixels cover the 4-pixel left inset used in paint and the same amount on
            // the right.
            return new Size(w + 8, rowHeight() * items.size());
        }

        public void keyPressed(int keyCode) {
            int game = AppManager.getInstance().getGameAction(keyCode);
            int count = items.size();
            if (count == 0) {
                return;
            }
            if (game == Canvas.UP) {
                // Adding count before the modulo keeps the index non-negative, so Up on row 0 of 5
                // wraps to 4.
                selected = (selected + count - 1) % count;
                setHandlesInput(true);
            } else if (game == Canvas.DOWN) {
                selected = (selected + 1) % count;
                setHandlesInput(true);
            } else if (keyCode >= '1' && keyCode <= '9' && keyCode - '1' < count) {
                selected = keyCode - '1';
                accept();
                return;
            }
            // Scrolls the content pane so that the highlighted row, which starts at selected times
            // the row height, stays on screen.
            getParentForm().getContentPane().scrollToVisible(this, selected * rowHeight(), rowHeight());
            repaint();
        }

        public void keyReleased(int keyCode) {
            if (AppManager.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
                accept();
            }
        }

        public void pointerPressed(int x, int y) {
            // Integer division maps the tap offset to a row; only rows 0 to size-1 change the
            // selection.
            int row = (y - getAbsoluteY()) / rowHeight();
            if (row >= 0 && row < items.size()) {
                selected = row;
                repaint();
            }
        }

        public void pointerReleased(int x, int y) {
            int row = (y - getAbsoluteY()) / rowHeight();
            // Release accepts only on the selected row, so sliding off the pressed row before
            // releasing picks nothing.
            if (row == selected) {
                accept();
            }
        }

        public void paint(Painter g) {
            Style s = getStyle();
            Font f = s.getFont();
            int rh = rowHeight();
            g.setRenderer(f);
            for (int i = 0; i < items.size(); i++) {
                Command c = (Command) items.elementAt(i);
                int y = getY() + i * rh;
                // The selected row gets a highlight band across the full width, drawn before its
                // icon and text.
                if (i == selected) {
                    g.setColor(s.getHighlightColor());
                    g.fillRect(getX(), y, getWidth(), rh);
                }
                int x = getX() + 4;
                if (c.getIcon() != null) {
                    g.drawWith(c.getIcon(), x, y + (rh - c.getIcon().getHeight()) / 2);
                    x += c.getIcon().getWidth() + 4;
                }
                g.setColor(i == selected ? 0xffffff : s.getForegroundColor()); // getSelectedStyle() is getStyle() here
                g.drawString(c.getName(), x, y + (rh - f.getHeight()) / 2);
            }
        }
    }
}
