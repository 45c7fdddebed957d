final class ResetCommand extends Command {
    public final void actionPerformed(CommandEvent ce) {
        if (PlayerScreen.getCurrentTrack(this.owner) != null) {
            LyricsLoader.deleteLyrics(PlayerScreen.getCurrentTrack(this.owner));
            PlayerScreen.getLyricsView(this.owner).reset();
        }
    }

    ResetCommand(PlayerScreen owner, String title, Image icon, int id) {
        super(title, icon, -1);
        this.owner = owner;
    }

    private final PlayerScreen owner;
}
