/**
 * Runs a task behind MajiPlayerMidlet's wait dialog: shows the dialog (and the ad in its centre
 * when there is one), runs the task, sets failed[0] when the task failed, and closes the dialog.
 */
final class TaskRunner implements Runnable {
    private final Runnable task;
    private final AdRecord ad;
    private final boolean[] failed;
    private final Dialog dialog;

    TaskRunner(Runnable task, AdRecord ad, boolean[] failed, Dialog dialog) {
        this.task = task;
        this.ad = ad;
        this.failed = failed;
        this.dialog = dialog;
    }

    public final void run() {
        // Modeless, so run goes on to the task while the dialog is showing.
        dialog.showModeless();
        if (ad != null) {
            // The ad part is shown only when there is an ad.
            dialog.setPartVisible("Center", true);
            // Logged as soon as the ad shows, before the task runs.
            AdManager.getInstance().logAdEvent(new AdLogEntry(0, false, ad.getAdId(),
                    System.currentTimeMillis(), ad.getEventId(), true, ad.getType()));
        }
        try {
            task.run();
        } catch (Throwable t) {
            t.printStackTrace();
            // failed is a one-element array shared with the caller, so the result reaches it.
            failed[0] = true;
        } finally {
            // The dialog closes whether or not the task threw.
            dialog.dispose();
        }
    }
}
