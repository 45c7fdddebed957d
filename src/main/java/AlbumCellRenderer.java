/** An album row: the album's cover thumbnail (the placeholder until one is stored), then "album (n)". */
final class AlbumCellRenderer extends PlaylistPanel {
    private final Label cover = new Label();

    AlbumCellRenderer() {
        // A transparent cover label lets the row's own background show in both the normal and the
        // selected look.
        cover.getStyle().setBgTransparency(0);
        cover.getSelectedStyle().setBgTransparency(0);
        addComponent("West", cover);
    }

    public final Component configureCell(ListView list, Object item, int index, boolean selected) {
        ListModel group = (ListModel) item;
        // The first track stands for the whole album, for both the cover and the name, so a group
        // must hold at least one track.
        Track first = (Track) group.getItemAt(0);
        cover.setIcon(first.getThumbnail());
        return configureRow(first.getAlbum() + " (" + group.size() + ")", index, selected, false);
    }
}
