/**
 * Runnable that switches a PlayerScreen into or out of video mode after a pause. It stops the
 * screen's ticker first if video mode is on, sleeps one second, and sets the requested mode. When
 * the content panel's first component is a CheckBox, it shows it and matches its selection to the
 * mode. It repaints on platforms whose name contains NOKIA, and restarts the ticker when video
 * mode is now off.
 */
final class DelayedRefresh implements Runnable {
    public final void run() {
        if (PlayerScreen.tickerOf(this.owner) != null && PlayerScreen.isVideoMode(this.owner)) {
            PlayerScreen.tickerOf(this.owner).stop();
        }

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PlayerScreen.setVideoMode(this.owner, this.fullscreen);
        Component itemAt;
        if ((itemAt = PlayerScreen.contentPanelOf(this.owner).getComponentAt(0)) instanceof CheckBox) {
            CheckBox toggle = (CheckBox)itemAt;

            // The menu that chose Fullscreen hid the video card; in and out of full screen it shows.
            toggle.setVisible(true);
            toggle.setSelected(PlayerScreen.isVideoMode(this.owner));
            if (String.valueOf(System.getProperty("microedition.platform")).toUpperCase().indexOf("NOKIA") >= 0) {
                this.owner.repaint();
            }

            if (PlayerScreen.tickerOf(this.owner) != null && !PlayerScreen.isVideoMode(this.owner)) {
                PlayerScreen.tickerOf(this.owner).start();
                return;
            }
        }

    }

    DelayedRefresh(PlayerScreen owner, boolean fullscreen) {
        this.owner = owner;
        this.fullscreen = fullscreen;
    }

    private final boolean fullscreen;
    private final PlayerScreen owner;
}
