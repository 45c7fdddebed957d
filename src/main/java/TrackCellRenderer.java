/** A track row: its display name, with the playing icon on the track being played. */
final class TrackCellRenderer extends PlaylistPanel {
    TrackCellRenderer() {
    }

    /**
     * Items must be Track, or the cast throws. The playing flag chooses the playing icon.
     */
    public final Component configureCell(ListView list, Object item, int index, boolean selected) {
        Track track = (Track) item;
        return configureRow(track.getDisplayName(), index, selected, track.isPlaying());
    }
}
