/**
 * Runnable that, when run, asks its AdManager to show the registration dialog.
 */
final class CallbackRunner implements Runnable {
    public final void run() {
        this.owner.showRegisterDialog();
    }

    CallbackRunner(AdManager owner) {
        this.owner = owner;
    }

    private final AdManager owner;
}
