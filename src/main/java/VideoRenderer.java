/** A row of the Video tab: the video's display name, the playing icon while it plays. */
final class VideoRenderer extends PlaylistPanel {
    VideoRenderer(MusicScreen owner) {
    }

    /**
     * Items must be Track; the row is built the same way as a track row.
     */
    public final Component configureCell(ListView list, Object item, int index, boolean selected) {
        Track video = (Track) item;
        return configureRow(video.getDisplayName(), index, selected, video.isPlaying());
    }
}
