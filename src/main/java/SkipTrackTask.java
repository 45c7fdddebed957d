/**
 * The player screen's full-screen switch run on its own thread: a fire key or a tap in full-screen
 * video leaves full screen (false), a request for full screen enters it (true).
 */
final class SkipTrackTask implements Runnable {
    private final PlayerScreen owner;
    private final boolean fullscreen;

    SkipTrackTask(PlayerScreen owner, boolean fullscreen) {
        this.owner = owner;
        this.fullscreen = fullscreen;
    }

    public final void run() {
        // Runs DelayedRefresh on this same thread, with the fullscreen flag passed through
        // unchanged.
        new DelayedRefresh(owner, fullscreen).run();
    }
}
