/**
 * Labels the library's category rows with item counts. Row 0 counts all tracks, row 1 albums, and
 * any other row artists; for example, index 1 with 12 albums shows the category text followed by
 * "(12)".
 */
final class LibraryCategoryRenderer extends PlaylistPanel
{
	private final MusicScreen library;
	LibraryCategoryRenderer(final MusicScreen library) {
        this.library = library;
    }
    
    public final Component configureCell(final ListView list, final Object category, final int index, final boolean selected) {
        String text;
        if (index == 0) {
            text = category + "(" + MusicScreen.getAllTracks(this.library).size() + ")";
        }
        else if (index == 1) {
            text = category + "(" + MusicScreen.getAlbums(this.library).size() + ")";
        }
        else {
            text = category + "(" + MusicScreen.getArtists(this.library).size() + ")";
        }
        return this.configureRow(text, index, selected, false);
    }
}
