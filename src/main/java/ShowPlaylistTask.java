/** Shows an opened playlist (title, move arrows, tracks) in place of the playlist list. */
final class ShowPlaylistTask implements Runnable {
    private final PlaylistOpenAction action;
    private final Container body;

    ShowPlaylistTask(PlaylistOpenAction action, Container body) {
        this.action = action;
        this.body = body;
    }

    public final void run() {
        // A true result means this run does nothing; the swap is left to the event thread.
        if (MusicScreen.handedToEventThread(this)) {
            return;
        }
        MusicScreen owner = PlaylistOpenAction.getOwner(action);
        // The playlist list is replaced by the body given to the constructor.
        MusicScreen.swap(MusicScreen.getPlaylistsPanel(owner), MusicScreen.getPlaylistList(owner), body, true);
    }
}
