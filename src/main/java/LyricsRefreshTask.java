/**
 * Redraws a LyricsLoader's current line later, on the event thread.
 */
final class LyricsRefreshTask implements Runnable {
    /**
     * The loader whose current line is redrawn each time this task runs.
     */
    private final LyricsLoader loader;

    LyricsRefreshTask(LyricsLoader loader) {
        this.loader = loader;
    }

    public final void run() {
        LyricsLoader.refreshLyrics(loader);
    }
}
