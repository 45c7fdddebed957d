/**
 * Runs a task for AppManager. Mode 0: callAndWait's task on the event thread, then wakes the
 * waiter through the lock. Mode 1: invokeAndBlock's task on a worker thread, keeping a runtime
 * error for the event thread to rethrow. A screen given instead of a task is shown on the event
 * thread (setCurrentForm called from another thread).
 */
final class RunnableWrapper implements Runnable {
    private final Runnable target;
    private final int mode;
    private Screen screen;
    private volatile boolean done;
    /**
     * Written before the volatile done, so a thread that sees done true also sees the error.
     */
    private RuntimeException error;

    RunnableWrapper(Runnable target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    /** The second argument is not used (callers pass null). */
    RunnableWrapper(Screen screen, Object unused) {
        this.target = null;
        this.mode = 2;
        this.screen = screen;
    }

    public void run() {
        try {
            if (mode == 2) {
                AppManager.getInstance().setCurrentForm(screen);
            } else if (mode == 1) {
                try {
                    // Only RuntimeExceptions are kept; Errors still propagate.
                    target.run();
                } catch (RuntimeException e) {
                    error = e;
                }
            } else {
                // Exceptions propagate, but the finally block still wakes the waiter.
                target.run();
            }
        } finally {
            // Set in finally so a waiter is woken even when the task throws.
            done = true;
            // done is set before the notify, so a waiter that checks isDone under the lock cannot
            // miss the wake.
            synchronized (AppManager.lock) {
                AppManager.lock.notifyAll();
            }
        }
    }

    boolean isDone() {
        return done;
    }

    RuntimeException getError() {
        return error;
    }
}
