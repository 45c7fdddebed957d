final class DelayedRefresh implements Runnable {
    public final void run() {
        if (PlayerScreen.getTicker(this.owner) != null && PlayerScreen.isVideoMode(this.owner)) {
            PlayerScreen.getTicker(this.owner).stop();
        }

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PlayerScreen.setVideoMode(this.owner, this.reload);
        Component itemAt;
        if ((itemAt = PlayerScreen.getContentPanel(this.owner).getItemAt(0)) instanceof CheckBox) {
            CheckBox toggle = (CheckBox)itemAt;

            toggle.setChecked(PlayerScreen.isVideoMode(this.owner));
            if (System.getProperty("microedition.platform").toUpperCase().indexOf("NOKIA") >= 0) {
                this.owner.repaint();
            }

            if (PlayerScreen.getTicker(this.owner) != null && !PlayerScreen.isVideoMode(this.owner)) {
                PlayerScreen.getTicker(this.owner).start();
                return;
            }
        }

    }

    DelayedRefresh(PlayerScreen owner, boolean reload) {
        this.owner = owner;
        this.reload = reload;
    }

    private final boolean reload;
    private final PlayerScreen owner;
}
