/**
 * Hears the files the Cincopa sync has downloaded (the event's source is the file's URL) and hands
 * each one to My Music.
 */
final class PlayerStateListener implements PlatformListener {
    PlayerStateListener(MajiPlayerMidlet midlet) {
    }

    public final void actionPerformed(CommandEvent evt) {
        MusicScreen library = MajiPlayerMidlet.getLibraryScreen();
        // Non-String sources, or no library screen yet, are ignored.
        if (library != null && evt.getSource() instanceof String) {
            library.navigateTo((String) evt.getSource());
        }
    }
}
