/** The down arrow of an opened playlist: moves the selected track one place down and saves. */
final class MoveTrackDownAction implements PlatformListener {
    private final Playlist playlist;

    MoveTrackDownAction(PlaylistOpenAction action, Playlist playlist) {
        this.playlist = playlist;
    }

    public final void actionPerformed(CommandEvent evt) {
        TrackList tracks = playlist.getTracks();
        int i = tracks.getSelectedIndex();
        // Nothing happens on the last row; the move is saved before the playlist is closed.
        if (i < tracks.size() - 1) {
            tracks.moveItem(i, i + 1);
            playlist.save();
            playlist.close();
        }
    }
}
