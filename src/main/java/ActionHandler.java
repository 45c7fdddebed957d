/**
 * Menu action that dismisses or accepts its owner.
 */
final class ActionHandler extends Command {
    /**
     * Owner component.
     */
    private final Popup owner;

    /**
     * Constructor.
     * @param owner     owner component
     * @param name      action name
     * @param id        action id
     */
    ActionHandler(Popup owner, String name, int id) {
        super(name, id);
        this.owner = owner;
    }

    /**
     * Handle action.
     */
    public final void actionPerformed(CommandEvent evt) {
        evt.consume();

        // handle menu item selection
        switch (getId()) {
            // dismiss
            case 1:
                // Id 1 dismisses the popup and id 2 accepts it. Other ids are consumed without any
                // other action.
                owner.dismiss();
                break;
            // accept
            case 2:
                evt.consume();
                owner.accept();
                break;
        }
    }
}
