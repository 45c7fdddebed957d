/**
 * Steps a BackgroundTask every 500 ms until it is stopped.
 */
final class TaskLoop implements Runnable {
    private final BackgroundTask task;

    TaskLoop(BackgroundTask task) {
        this.task = task;
        // looping is set under the task's monitor, before any thread runs this loop.
        synchronized (task) {
            task.looping = true;
        }
    }

    public final void run() {
        // next() decides whether to go on. A paused task still sleeps 500 ms each round, and a
        // throw from step is printed without ending the loop.
        while (task.next()) {
            if (!task.isPaused()) {
                try {
                    task.step();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }
}
