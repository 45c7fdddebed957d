/** The up arrow of an opened playlist: moves the selected track one place up and saves. */
final class MoveTrackUpAction implements PlatformListener {
    private final Playlist playlist;

    MoveTrackUpAction(PlaylistOpenAction action, Playlist playlist) {
        this.playlist = playlist;
    }

    public final void actionPerformed(CommandEvent evt) {
        TrackList tracks = playlist.getTracks();
        int i = tracks.getSelectedIndex();
        // The first row cannot move up; save runs before close.
        if (i > 0) {
            tracks.moveItem(i, i - 1);
            playlist.save();
            playlist.close();
        }
    }
}
