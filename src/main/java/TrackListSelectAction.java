/** Fire on a track of the "All" list: plays the list from that track. */
final class TrackListSelectAction implements PlatformListener {
    private final StartPlayerAction action;

    TrackListSelectAction(StartPlayerAction action) {
        this.action = action;
    }

    public final void actionPerformed(CommandEvent evt) {
        play(StartPlayerAction.getOwner(action), "All");
    }

    /** Plays the tracks of the shown track list, as an unsaved playlist, from the selected one. */
    static void play(MusicScreen owner, String name) {
        // The shown tracks are copied into a new list, so the playlist keeps its own order if the
        // shown list changes later.
        ListView list = MusicScreen.getTrackList(owner);
        ListModel model = list.getModel();
        // With an empty list nothing plays and the player is not shown.
        if (model.size() == 0) {
            return;
        }
        TrackList tracks = new TrackList();
        for (int i = 0; i < model.size(); i++) {
            tracks.addElement(model.getItemAt(i));
        }
        Playlist playlist = new Playlist(name);
        playlist.setTracks(tracks);
        // one before the selected track: the player's first advance lands on it
        playlist.setCurrentIndex(list.getSelectedIndex() - 1);
        PlayerScreen player = MusicScreen.getPlayer(owner);
        player.show();
        player.setPlaylist(playlist);
    }
}
