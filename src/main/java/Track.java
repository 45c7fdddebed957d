import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.MetaDataControl;

/**
 * Class which represents a music file. 
 */
public final class Track extends StoredRecord {
    
    /**
     * "N/A" marks an unknown value; getDisplayName tests title against this exact string, and
     * constructors given null keep it.
     */
    private String title = "N/A";
    private String artist = "N/A";    
    private String album = "N/A";    
    private String path;    
    private boolean favorite = false;
    private boolean playing = false;
    private boolean enabled = true;
    private boolean video;
    /** Set by checkLyrics when no lyrics file is beside the track: no loading or download then. */
    private boolean lyricsMissing;

    /**
     * Copies title, artist, album, path and favorite; playing starts false and enabled starts
     * true regardless of the source.
     */
    public Track(Track sourceTrack) {
        this();      
        
        this.title = sourceTrack.title;
        this.artist = sourceTrack.artist;
        this.album = sourceTrack.album;
        this.path = sourceTrack.path;
        this.favorite = sourceTrack.favorite;
        
        // Runs after the field copy and sets the same artist again.
        setArtist(sourceTrack.getArtist());        
        // The playlist stores the library record's id, so the copy keeps it.
        setRecordId(sourceTrack.getRecordId());
    }
    
    /**
     * Constructor which allows direct setting of all fields.
     * 
     * @param title Title of track.
     * @param artist Artist of track.
     * @param album Album of track.
     * @param path File system path of track.
     */
    public Track(String title, String artist, String album, String path) {
        this();
        
        if(null != title) {
            this.title = title;
        }
        
        if(null != artist) {
            this.artist = artist;
        }
        
        if(null != album) {
            this.album = album;
        }        
        this.path = path;
    }
    
    /**
     * Keys match case-insensitively and "author" fills the artist; null values and a null metaData
     * leave the "N/A" defaults.
     */
    public Track(MetaDataControl metaData, String path) {
        this();
        this.path = path;
        
        if(null != metaData) {
            String [] keys = metaData.getKeys();
            
            for(int current=0; current < keys.length; current++) {
                String key = keys[current];
                String value = metaData.getKeyValue(key);
                
                if(null != value) {
                    if(key.equalsIgnoreCase("author")) {
                        artist = value;
                    } else if(key.equalsIgnoreCase("album")) {
                        album = value;
                    } else if(key.equalsIgnoreCase("title")) {
                        title = value;
                    }
                }
            }
        }
    }
    
    public Track() {
        super("tracks");
    }
    
    public final String getAlbum() {
        return album;
    }
    
    public final void setAlbum(String album) {
        this.album = album;
    }
    
    /**
     * Covers are looked up by album name, so every track with the same album, including "N/A",
     * gets the same image.
     */
    public final Image getCover() {
        return AdManager.getInstance().getCover(album);
    }
    
    public final Image getThumbnail() {
        return AdManager.getInstance().getCoverImage(album);
    }
    
    public final boolean isAlbumCached() {
        return AdManager.getInstance().hasCover(album);
    }
    
    public final String getArtist() {
        return artist;
    }
    
    public final void setArtist(String artist) {
        this.artist = artist;
    }
    
    public final String getPath() {
        return path;
    }
    
    public final void setPath(String path) {
        this.path = path;
    }
    
    public final boolean isEnabled() {
        return enabled;
    }    
    
    /**
     * Gets lyrics path.
     * 
     * @return Track lyrics path.
     */
    public final String getLyricsPath() {
    
        // Path must contain a '.', or lastIndexOf gives -1 and substring throws; "/music/a.mp3"
        // gives "/music/a.lrc".
        String lyricsPath = path.substring(0, path.lastIndexOf('.'));
        lyricsPath += ".lrc";        
        
        return lyricsPath;
    }
    
    /**
     * Disable track.
     */
    public final void disable() {
        // Unlike the setters, this persists at once through save().
        this.enabled = false;
        save();
    }
    
    /**
     * Gets display name for track.
     * 
     * @return Either the title or simple name parsed from path.
     */
    public final String getDisplayName() {
        // With no title, shows the text after the last '/', e.g. "/music/song.mp3" gives
        // "song.mp3"; with no '/', -1+1 is 0 and the whole path is returned.
        if(title.equals("N/A")) {
            return path.substring(path.lastIndexOf('/')+1, path.length());
        }
        return title;
    }
    
    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
    
    public final boolean isFavorite() {
        return favorite;
    }
    
    public final void setFavorite(boolean val) {
        this.favorite = val;
    }
    
    public final boolean isPlaying() {
        return playing;
    }
    
    public final void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** Video when the player found a video control, or when the extension maps to a video type. */
    public final boolean isVideo() {
        if (video || path == null) {
            return video;
        }
        Object type = MajiPlayerMidlet.getMimeTypes().get(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        return type != null && type.toString().startsWith("video");
    }

    public final void setVideo(boolean video) {
        this.video = video;
    }

    public final boolean hasLyrics() {
        return !lyricsMissing;
    }

    public final boolean isLyricsDownloadEnabled() {
        return !lyricsMissing;
    }

    /** Looks for the lyrics file again, after a delete or a failed download. */
    public final void checkLyrics() {
        boolean exists = false;
        try {
            FileConnection file = (FileConnection) Connector.open(getLyricsPath(), Connector.READ);
            exists = file.exists();
            file.close();
        } catch (Exception e) {
        }
        lyricsMissing = !exists;
    }

    /**
     * Only the path feeds the hash, matching equals; a null path hashes to 41*7 = 287.
     */
    public final int hashCode() {
        int hash = 7;
        
        hash = 41 * hash + (this.path != null ? this.path.hashCode() : 0);
        
        return hash;
    }
    
    /**
     * Two tracks are equal when their paths are equal; all other fields are ignored.
     */
    public final boolean equals(Object o) {
        
        Track other = (Track)o;
        return this.path.equals(other.path);
    }
    
    /**
     * Reads the fields from the '@'-separated form written by serialize().
     */
    public final void parse(String data) {
        // Expects path@title@artist@album@favorite[@enabled]; the first four '@' are required, so
        // no field before favorite may contain '@'.
        int index = data.indexOf("@");
        path = data.substring(0, index);
        data = data.substring(index+1, data.length());
        index = data.indexOf("@");
        title = data.substring(0, index);
        data = data.substring(index+1, data.length());
        index = data.indexOf("@");
        artist = data.substring(0, index);
        data = data.substring(index+1, data.length());
        index = data.indexOf("@");
        album = data.substring(0, index);
        data = data.substring(index+1, data.length());
        
        index = data.indexOf("@");
        
        // Six-field form, e.g. "a.mp3@T@A@B@true@false" sets favorite true and enabled false.
        if(index >= 0) {
        
            String isFavorite = data.substring(0, data.indexOf("@"));
            
            favorite = isFavorite.equalsIgnoreCase("true");
            
            index += 1;
            String isEnabled = data.substring(index, data.length());
            isEnabled = isEnabled.substring(0, isEnabled.length());
            
            if(isEnabled.equalsIgnoreCase("true")) {
                enabled = true;
            } else {
                enabled = false;
            }
        } else {
            // Five-field form: the rest is favorite, and enabled keeps its current value.
            favorite = data.substring(0, data.length()).equalsIgnoreCase("true");
        }
    }
    
    /**
     * Writes all six fields; booleans become "true"/"false", which parse compares
     * case-insensitively.
     */
    public final String serialize() {
        StringBuffer data = new StringBuffer();
        data.append(path).append("@").append(title)
            .append("@").append(artist).append("@")
            .append(album).append("@").append(new Boolean(favorite))
            .append("@").append(new Boolean(enabled));
        
        return data.toString();
    }
}
