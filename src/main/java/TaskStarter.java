/**
 * Runs a BackgroundTask's begin() on the UI thread.
 */
final class TaskStarter implements Runnable {
    private final BackgroundTask task;

    TaskStarter(BackgroundTask task) {
        this.task = task;
    }

    /**
     * begin() runs on whatever thread calls run(), and nothing here catches what it throws.
     */
    public final void run() {
        task.begin();
    }
}
