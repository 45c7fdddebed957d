/** An action: its source (component or command), the command chosen if any, and a consumed flag. */
public class CommandEvent {
    private final Object source;
    private final Command command;
    private boolean consumed;

    public CommandEvent(Object source) {
        // A Command as source is also the event's command; any other source gives none.
        this(source, source instanceof Command ? (Command) source : null);
    }

    public CommandEvent(Object source, Command command) {
        this.source = source;
        this.command = command;
    }

    public final Object getSource() {
        return source;
    }

    public final Command getCommand() {
        return command;
    }

    /**
     * Consuming stops Component.fireAction from passing the event to later listeners.
     */
    public final void consume() {
        consumed = true;
    }

    public final boolean isConsumed() {
        return consumed;
    }
}
