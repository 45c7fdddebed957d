/**
 * Command that, when its PlayerScreen has a current track, deletes that track's lyrics through
 * LyricsLoader and empties the lyrics view.
 */
final class ResetCommand extends Command {
    public final void actionPerformed(CommandEvent ce) {
        if (PlayerScreen.currentTrackOf(this.owner) != null) {
            LyricsLoader.deleteLyrics(PlayerScreen.currentTrackOf(this.owner));
            PlayerScreen.lyricsViewOf(this.owner).removeAll();
        }
    }

    ResetCommand(PlayerScreen owner, String title, Image icon, int id) {
        super(title, icon, id);
        this.owner = owner;
    }

    private final PlayerScreen owner;
}
