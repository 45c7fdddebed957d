/** The toolkit's event thread ("EDT"): runs AppManager's loop for the life of the MIDlet. */
final class EventThread extends Thread {
    EventThread(String name) {
        super(name);
    }

    public void run() {
        // The thread ends only when runLoop returns.
        AppManager.getInstance().runLoop();
    }
}
