/** The ID3 fields Id3TagReader found; null where the tag has none. cover is the APIC image data. */
final class TagInfo {
    /**
     * Any field may be null when the tag lacks it.
     */
    private final String artist;
    private final String title;
    private final String album;
    private final byte[] cover;

    TagInfo(String artist, String title, String album, byte[] cover) {
        this.artist = artist;
        this.title = title;
        this.album = album;
        this.cover = cover;
    }

    final String getArtist() {
        return artist;
    }

    final String getTitle() {
        return title;
    }

    final String getAlbum() {
        return album;
    }

    /**
     * Returns the stored array, not a copy; the constructor keeps it the same way.
     */
    final byte[] getCover() {
        return cover;
    }
}
