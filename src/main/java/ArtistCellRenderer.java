/** An artist row of the grouped list: "artist (n)" with n the artist's track count. */
final class ArtistCellRenderer extends PlaylistPanel {
    ArtistCellRenderer(MusicScreen owner) {
    }

    public final Component configureCell(ListView list, Object item, int index, boolean selected) {
        ListModel group = (ListModel) item;
        // The artist comes from the group's first track, so a group must not be empty.
        Track first = (Track) group.getItemAt(0);
        return configureRow(first.getArtist() + " (" + group.size() + ")", index, selected, false);
    }
}
