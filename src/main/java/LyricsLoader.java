import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * LyricsLoader is a special 'component' that can download
 * and display lyrics, based on a track.
 */
public final class LyricsLoader extends Container {
    /**
     * Strings representing the song lyrics.
     */
    private String[] lines;
    
    /**
     * Times of the lines in milliseconds.
     */
    private int[] times;

    /**
     * Lyrics paths with a download in progress.
     */
    private static final Vector pending = new Vector();
    
    /**
     * Current playtime.
     */
    private long currentTime;

    /**
     * Current index.
     */
    private int currentIndex = -1;
    
    /**
     * Constructor, parses the given lyrics text.
     * @param data  lyrics text
     */
    private LyricsLoader(final String data) {
        parseLyrics(data);
    }
    
    /**
     * Constructor, downloads a song lyric.
     * @param mi    track
     */
    private LyricsLoader(final Track mi) {
        // Only one download runs per lyrics path. A duplicate request leaves this loader with no
        // content.
        if (pending.contains(mi.getLyricsPath()))
            return;
        pending.addElement(mi.getLyricsPath());
        
        setLayout(new BorderLayout());

        // create loading indicator (centered, automatically)
        Label progress = new Label("Downloading Lyrics");
        // With opacity 0 the label draws no background, so only its text shows.
        progress.getStyle().setBgTransparency(0);

        addComponent("Center", progress);
                     
        // waiting icon on the left
        addComponent("West", new Label(MajiPlayerMidlet.getIcon("wait-circle.png")));

        // start download, once the indicator is in place
        Thread th = new Thread(new LyricsDownloadTask(this, mi));
        th.start();
    }
    
    /**
     * Parse lyrics data.
     */
    private void parseLyrics(String data) {
        int len = data.length();
        
        // line storage
        StringBuffer timer = new StringBuffer(), line = new StringBuffer();
        Vector lines = new Vector(), times = new Vector();
        
        // get chars
        boolean timestamp = false, dynamic_lyrics = false, white_space = false;
        // chr starts as a null char, so the first character never counts as following '['.
        char lastChr, chr = '\0';
        for (int i=0;i<len;i++) {
            lastChr = chr;
            chr = data.charAt(i);
            
            // skip CR
            if (chr == '\r')
                continue;
            
            // get white space
            if (chr == ' ') {
                // Runs of spaces collapse to one, including spaces inside timestamps.
                if (!white_space)
                    white_space = true;
                else
                    // collapse white spaces
                    continue;
            } else
                white_space = false;
            
            // check char
            if (chr == '[') {
                // A '[' ends the current line. The line is kept only if it has text and a numeric
                // timestamp, so text before any tag is dropped.
                if (line.length() > 0 && timer.length() > 0) {
                    // commit
                    lines.addElement(line.toString());
                    times.addElement(new Integer(parseTimestamp(timer.toString())));
                    // clear
                    line.setLength(0);
                    timer.setLength(0);
                }
                
                timestamp = true;
            } else {
                if (timestamp) {
                    if (chr != ']') {
                        if (lastChr == '[') {
                            // start of timestamp
                            dynamic_lyrics = (chr >= '0' && chr <= '9');
                            
                            // clear timer
                            timer.setLength(0);
                        }
                        
                        if (dynamic_lyrics)
                            timer.append(chr);
                    } else {
                        // terminate timestamp
                        timestamp = false;
                    }
                } else {
                    line.append(chr);
                }
            }
        }
        
        // commit final line
        if (line.length() > 0 && timer.length() > 0) {
            // commit
            lines.addElement(line.toString());
            times.addElement(new Integer(parseTimestamp(timer.toString())));
            // clear
            line.setLength(0);
            timer.setLength(0);
        }
        
        // convert to array
        if (SettingsForm.isAutoScrollLyrics()) {
            // dynamic lyrics
            this.lines = new String[lines.size()];
            this.times = new int[times.size()];
            
            for (int i=0;i<this.lines.length;i++) {
                this.lines[i] = (String)lines.elementAt(i);
                this.times[i] = ((Integer)times.elementAt(i)).intValue();
            }
        } else {
            // static lyrics, turn into one big paragraph
            this.lines = new String[]{ "" };
            this.times = new int[]{ 0 };

            for (int i=0;i<lines.size();i++)
                this.lines[0] = this.lines[0] +
                                lines.elementAt(i) +
                                "\n";
        }

        // build interface
        setLayout(new BorderLayout());
        removeAll();
        // Rebuilds the display from an empty container.
        updateLine();
    }
  
    /**
     * Update grafix for line.
     */
    private void updateLine() {
        // hidden?
        if (!AppManager.getInstance().isShown()) {
            // update later
            AppManager.getInstance().runLater(new LyricsRefreshTask(this));
            return;
        }
        // no lyrics parsed yet?
        if (lines == null) return;
        
        // find the current line
        int index = 0;
        // The current line is the last one whose time has passed. Index 0 is used until times[1]
        // is exceeded.
        for (int i=1;i<times.length && currentTime > times[i];i++)
            index = i;
        
        // The label is only replaced when the line changes, so repeated setTime calls at the same
        // line do nothing.
        if (index != currentIndex && index < lines.length) {
            currentIndex = index;
            TextArea lbl = new TextArea(lines[ index ], 3, 20);
 
            ThemeRegistry.getInstance().reset();
            
            lbl.getStyle().setBgImage(null);
            lbl.getStyle().setBgTransparency(120);

            lbl.setFocusable(false);
            
            TransitionStyle transition = null;
            
            if (DeviceInfo.isFast())
                transition = DrawableFactory.createSlide(300, false);
            else
                transition = ScrollTransition.create(400);
            
            if (getComponentCount() != 0)
                try {
                    replace(getComponentAt(0), lbl, transition);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            else
                addComponent("Center", lbl);
        }
    }
    
    /**
     * Sets the current playtime.
     *
     * @param time  media time in microseconds
     */
    public final void setTime(long time) {
        // Microseconds become milliseconds. For example, 83500000 µs becomes 83500 ms.
        currentTime = time / 1000;
        updateLine();
    }
    
    /**
     * Parses a string into timestamp. The string has to be in the form of: M:S(.MS)+
     * @param str   timestamp text
     * @return time in milliseconds
     */
    private static int parseTimestamp(String str) {
        // No colon makes colon -1, and substring throws. Fractional seconds are dropped, so
        // "1:23.45" gives 83000 ms.
        int colon = str.indexOf(':');
        
        int min = Integer.parseInt(str.substring(0, colon));
        int sec = 0;
        
        int dot = str.indexOf('.');
        if (dot == -1)
            dot = str.length();
        
        sec = Integer.parseInt(str.substring(colon + 1, dot));
        
        return (min * 60 + sec) * 1000;
    }    
    
    /**
     * Constructs a lyrics loader for a given track.
     * @param mi track
     */
    public static LyricsLoader forTrack(Track mi) {
        // valid track?
        if (mi.getLyricsPath() != null) {
            // check for existence of lyrics file
            LyricsLoader ll = loadFromFile(mi);
            
            // do automatic download only if no file present
            if (ll == null && mi.isLyricsDownloadEnabled()) {
                // check for track validity
                if (mi.getArtist() == null || mi.getTitle() == null ||
                    mi.getArtist().equals("N/A") || mi.getTitle().equals("N/A"))
                    return null;
                
                // automatic download enabled?
                if (!SettingsForm.isAutoDownloadLyrics())
                    return null;
                // download lyrics
                return new LyricsLoader(mi);
            }
                
            // Null when no file exists and auto download does not apply.
            return ll;
        }
        
        return null;
    }
    
    /**
     * Delete the lyrics for a given track.
     *
     * @param mi    track
     */
    public static void deleteLyrics(Track mi) {
        // confirm deletion
        String query = "Are you sure you want to permanently delete the "+
                       "lyrics for " + mi.getTitle();

        if (Dialog.show("Delete Lyrics", query, "Delete", "Cancel")) {
            try {
                // file reference
                FileConnection reference = (FileConnection)Connector.open(mi.getLyricsPath(), Connector.READ_WRITE);
                
                if (reference.exists()) {
                    // delete
                    reference.delete();
                    
                    // recheck
                    mi.checkLyrics();
                }
                reference.close();
            } catch (IOException ioe) {
                Dialog.show("Error", "An error occured while deleting the lyrics: "+ioe, "OK", "");
                ioe.printStackTrace();
            }
        }
    }
    
    /**
     * Load lyrics from a lyrics file.
     *
     * @param mi    track
     * @return lyrics loader component (or null if impossible)
     */
    private static LyricsLoader loadFromFile(Track mi) {
        try {
            // file reference
            FileConnection reference = (FileConnection)Connector.open(mi.getLyricsPath(), Connector.READ);
            
            // OK?
            if (reference.exists()) {
                // lyrics reader
                Reader reader = new InputStreamReader(reference.openInputStream());
                StringBuffer lyrics = new StringBuffer();

                try {
                    // read stuff
                    char[] buffer = new char[0x1000];
                    int read = reader.read(buffer);
                    
                    // if equal to or more than 0 there's more to read
                    while (read >= 0) {
                        lyrics.append(buffer, 0, read);
                        read = reader.read(buffer);
                    }
                } finally {
                    // cleanup, also after a read error
                    reader.close();
                    reference.close();
                }
                
                // return
                return new LyricsLoader(lyrics.toString());
            } else {
                reference.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Refresh lyrics (To be called by downloader instances).
     * @param ll    loader
     */
    static void refreshLyrics(LyricsLoader ll) {
        ll.updateLine();
    }
    
    /**
     * Returns the list of pending downloads (on id)
     * @return pending downloads
     */
    static Vector getPendingDownloads() {
        return pending;
    }    
    
    /** 
     * Sets the lyrics text.
     * @param ll    lyrics loader
     * @param text  new lyrics
     */
    static void setLyricsText(LyricsLoader ll, String text) {
        ll.parseLyrics(text);
    }
    
    /** 
     * Handle download error.
     * @param ll    lyrics loader
     * @param t     throwable
     * @param mi    track
     */
    static void handleDownloadError(LyricsLoader ll, Throwable t, Track mi) {
        // output
        t.printStackTrace();
        
        // indicate error
        if (t instanceof SecurityException) {
            Dialog.show("Permission", "Application is not allowed to access the"+
                                  " network.\n"+
                                  "Please exit MajiPlayer and enable network"+
                                  " connectivity permissions.", "OK", "");
            // auto-close
            ll.removeAll();
        } else if (t instanceof IOException) {
            Dialog.show("Error", "Network error occured, failed to"+
                                " download a lyric file.", "OK", "");
            // auto-close
            ll.removeAll();
        } else if (t instanceof IllegalArgumentException) {
            // Each error clears the loading indicator. Only the last two kinds put a message in
            // its place.
            ll.removeAll();
            ll.addComponent("Center", new Label("Lyrics server error"));
        } else {
            ll.removeAll();
            // Rechecks the track's lyrics state before showing the not-found label.
            mi.checkLyrics();
            ll.addComponent("Center", new Label("Lyrics not found on server"));
        }
        
        // rebuild UI
        Screen frame = ll.getParentForm();
        if (frame != null)
            frame.revalidate();
    }
}
