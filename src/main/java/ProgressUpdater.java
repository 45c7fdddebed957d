import javax.microedition.media.Player;

/**
 * The player screen's ticker: keeps the elapsed label, the progress bar and the lyrics in step
 * with the player's media time. Each step hands the update to the event thread.
 */
final class ProgressUpdater extends BackgroundTask {
    private final PlayerScreen screen;

    ProgressUpdater(PlayerScreen screen) {
        this.screen = screen;
    }

    final void begin() {
        PlayerScreen.progressBarOf(screen).setValue((byte) 0);
        PlayerScreen.refreshDuration(screen);
    }

    final void step() {
        // Queues run on the event thread rather than updating from this thread.
        AppManager.getInstance().callSerially(this);
    }

    public final void run() {
        if (isPaused()) {
            return;
        }
        Player player = PlayerScreen.playerOf(screen);
        if (player == null || player.getState() == Player.CLOSED) {
            return;
        }
        long time = player.getMediaTime();
        long duration = player.getDuration();
        // A negative media time skips the whole update.
        if (time < 0) {
            return;
        }
        PlayerScreen.elapsedLabelOf(screen).setText(timeText(time));
        if (duration > 0) {
            // Percent capped at 100; 30 s played of 120 s gives 25. Both times are microseconds.
            PlayerScreen.progressBarOf(screen).setValue((byte) Math.min(100, time * 100 / duration));
        }
        LyricsLoader lyrics = PlayerScreen.lyricsOf(screen);
        // Lyrics are updated only while attached to a parent.
        if (lyrics != null && lyrics.getParent() != null) {
            lyrics.setTime(time);
        }
    }

    /** Microseconds as m:ss, e.g. 83,500,000 gives "1:23". */
    static String timeText(long micros) {
        // Whole seconds first; minutes are not wrapped at 60, so 3,700 s gives "61:40".
        int totalSecs = (int) (micros / 1000000);
        int secs = totalSecs % 60;
        return (totalSecs / 60) + (secs < 10 ? ":0" : ":") + secs;
    }
}
