final class LibraryCategoryRenderer extends PlaylistPanel
{
	private final MusicScreen model;
	LibraryCategoryRenderer(final MusicScreen model) {
        this.model = model;
    }
    
    /**
     * Row 0 counts all tracks, row 1 albums, and any other row artists. For example, "Albums" with
     * 12 albums gives "Albums(12)", with no space.
     */
    public final Component configureCell(final ListView list, final Object o, final int n, final boolean b) {
        String s;
        if (n == 0) {
            s = o + "(" + MusicScreen.getAllTracks(this.model).size() + ")";
        }
        else if (n == 1) {
            s = o + "(" + MusicScreen.getAlbums(this.model).size() + ")";
        }
        else {
            s = o + "(" + MusicScreen.getArtists(this.model).size() + ")";
        }
        return this.configureRow(s, n, b, false);
    }
}
