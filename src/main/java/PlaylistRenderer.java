/** A playlist row: "name (n)" with n its track count. */
final class PlaylistRenderer extends PlaylistPanel {
    PlaylistRenderer(MusicScreen owner) {
    }

    public final Component configureCell(ListView list, Object item, int index, boolean selected) {
        Playlist playlist = (Playlist) item;
        // Counts the tracks each time the row is configured, so the number follows edits.
        return configureRow(playlist.getName() + " (" + playlist.getTracks().size() + ")", index, selected, false);
    }
}
