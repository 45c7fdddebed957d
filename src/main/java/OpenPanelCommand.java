/**
 * Command that, when triggered, calls PlayerScreen.requestFullscreen with true for its screen.
 */
final class OpenPanelCommand extends Command {
    public final void actionPerformed(CommandEvent ce) {
        PlayerScreen.requestFullscreen(this.owner, true);
    }

    OpenPanelCommand(PlayerScreen owner, String title, Image icon, int id) {
        super(title, icon, id);
        this.owner = owner;
    }

    private final PlayerScreen owner;
}
