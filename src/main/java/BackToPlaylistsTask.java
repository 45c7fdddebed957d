/** Back from an opened playlist to the playlist list. */
final class BackToPlaylistsTask implements Runnable {
    private final MusicScreen owner;

    BackToPlaylistsTask(MusicScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // When handedToEventThread reports true, the work is left to that hand-off and this call
        // stops, so the swap is not done twice.
        if (MusicScreen.handedToEventThread(this)) {
            return;
        }
        Container panel = MusicScreen.getPlaylistsPanel(owner);
        // The playlists panel's first child is the view being left; an empty panel gives null as
        // the outgoing component.
        Component shown = panel.getComponentCount() > 0 ? panel.getComponentAt(0) : null;
        MusicScreen.swap(panel, shown, MusicScreen.getPlaylistList(owner), false);
    }
}
