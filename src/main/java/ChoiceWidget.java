import javax.microedition.lcdui.Canvas;

/**
 * A button showing the selected item of a list; pressing it opens the list in a dialog (fire on a
 * row or OK takes it, Cancel keeps the old one). When cyclic, left and right step through the
 * items in place. The listener hears of every change.
 */
public final class ChoiceWidget extends Button implements PlatformListener {
    private final ListView list;
    private PlatformListener listener;
    private boolean cyclic;
    private Dialog popup;

    public ChoiceWidget(Object[] items) {
        this(new ListView(items));
    }

    public ChoiceWidget(ListView list) {
        this.list = list;
        // The widget listens to its own list, so firing a row closes the open dialog.
        list.addActionListener(this);
        showSelection();
    }

    protected String getTypeName() {
        return "ChoiceWidget";
    }

    public final int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    public final void setSelectedIndex(int index) {
        list.setSelectedIndex(index);
        showSelection();
    }

    public final void setListener(PlatformListener listener) {
        this.listener = listener;
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    private void showSelection() {
        Object item = list.getSelectedItem();
        setText(item == null ? "" : item.toString());
    }

    private void select(int index) {
        if (index != list.getSelectedIndex()) {
            setSelectedIndex(index);
        } else {
            // The same index only refreshes the text, but the listener is still told.
            showSelection();
        }
        if (listener != null) {
            listener.actionPerformed(new CommandEvent(this));
        }
    }

    public void keyPressed(int keyCode) {
        int game = AppManager.getInstance().getGameAction(keyCode);
        // With an empty list the cyclic step is skipped, which also avoids a modulo by zero.
        int count = list.getModel().size();
        if (cyclic && count > 0 && (game == Canvas.LEFT || game == Canvas.RIGHT)) {
            // While stepping, the widget keeps the arrow keys so the screen does not move the
            // focus. Any other key hands them back.
            setHandlesInput(true);
            // Adding count - 1 instead of subtracting 1 keeps the sum non-negative. With 5 items,
            // left from 0 gives (0 + 4) % 5 = 4, and right from 4 gives 0.
            select((list.getSelectedIndex() + (game == Canvas.RIGHT ? 1 : count - 1)) % count);
            return;
        }
        setHandlesInput(false);
        super.keyPressed(keyCode);
    }

    /** The button was pressed: lets the user pick from the list. */
    protected void fireAction() {
        // A press while the dialog is open does nothing.
        if (!isEnabled() || popup != null) {
            return;
        }
        // The old index is kept so Cancel can put it back.
        int old = list.getSelectedIndex();
        Command ok = new Command("OK");
        Command cancel = new Command("Cancel");
        popup = new Dialog();
        popup.setLayout(new BorderLayout());
        popup.addComponent(BorderLayout.CENTER, list);
        popup.addCommand(ok);
        popup.addCommand(cancel);
        popup.setBackCommand(cancel);
        Command chosen = popup.showPacked(BorderLayout.CENTER, true);
        // Cleared once showPacked returns so the next press can open the dialog again.
        popup = null;
        if (chosen == cancel) {
            list.setSelectedIndex(old);
        } else if (list.getSelectedIndex() != old) {
            select(list.getSelectedIndex());
        }
    }

    /** A row of the open list was fired. */
    public final void actionPerformed(CommandEvent evt) {
        if (popup != null) {
            popup.dispose();
        }
    }
}
