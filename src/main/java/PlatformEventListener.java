/**
 * The host's display events: while the MIDlet is hidden (paused, a call, another application)
 * the player's ticker stops updating; when it is shown again the ticker resumes and the current
 * screen is repainted.
 */
final class PlatformEventListener implements ScreenListener {
    PlatformEventListener(MajiPlayerMidlet midlet) {
    }

    public final void onHide(Component parent) {
        ProgressUpdater ticker = PlayerScreen.tickerOf(MajiPlayerMidlet.getMainFormInstance());
        // Without a ticker there is nothing to pause.
        if (ticker != null) {
            ticker.pause();
        }
    }

    public final void onShow(Component parent) {
        PlayerScreen player = MajiPlayerMidlet.getMainFormInstance();
        ProgressUpdater ticker = PlayerScreen.tickerOf(player);
        // Resumes only while playing, so a paused track stays paused after returning.
        if (ticker != null && player.isPlaying()) {
            ticker.resume();
        }
        // A null parent means nothing is repainted.
        if (parent != null) {
            parent.repaint();
        }
    }
}
