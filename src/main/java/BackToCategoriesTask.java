/** Back from the "All" track list to the categories. */
final class BackToCategoriesTask implements Runnable {
    private final MusicScreen owner;

    BackToCategoriesTask(MusicScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // Off the event thread, the task is handed over to run again there, and this call ends.
        if (MusicScreen.handedToEventThread(this)) {
            return;
        }
        MusicScreen.swap(MusicScreen.getMusicPanel(owner), MusicScreen.getTrackList(owner), MusicScreen.getCategoryList(owner), false);
    }
}
