/**
 * A job run off the UI thread. As the base of ProgressUpdater it is a ticker: begin() runs once on
 * the UI thread (TaskStarter), step() runs every 500 ms on the thread of a TaskLoop until stop();
 * pause() skips the steps until resume(), start() runs it again after a stop(). Built with the
 * Find Media back command it imports the chosen media into the library and returns to My Music.
 */
class BackgroundTask implements Runnable {
    private final BackgroundTaskButton button;
    private boolean stopped;
    private boolean paused;
    /** True while a TaskLoop is stepping this task. */
    boolean looping;

    BackgroundTask() {
        this(null);
    }

    BackgroundTask(BackgroundTaskButton button) {
        this.button = button;
    }

    /**
     * The screen stays locked for the import and is unlocked even when the import throws.
     */
    public void run() {
        MusicScreen owner = BackgroundTaskButton.getOwner(button);
        owner.setLocked(true);
        try {
            owner.importMedia();
        } catch (Throwable t) {
            // A failed import is only printed; My Music is still unlocked and shown.
            t.printStackTrace();
        } finally {
            owner.setLocked(false);
        }
        owner.show();
    }

    void begin() {
    }

    void step() {
    }

    final synchronized void pause() {
        paused = true;
    }

    final synchronized void resume() {
        paused = false;
    }

    final synchronized void stop() {
        stopped = true;
    }

    final synchronized void start() {
        stopped = false;
        paused = false;
        // No second loop is started while one is stepping. A stopped loop clears looping in
        // next(), and only then can start() begin a new one.
        if (!looping) {
            new Thread(new TaskLoop(this)).start();
        }
    }

    final synchronized boolean isPaused() {
        return paused;
    }

    /** Called by the loop before each step; false ends the loop. */
    final synchronized boolean next() {
        // Clearing looping here, under the same lock as start(), lets a later start() launch a
        // fresh loop.
        if (stopped) {
            looping = false;
        }
        return !stopped;
    }
}
