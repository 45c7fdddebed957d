/** Back from a group's tracks to the group list (or the panel holding the cover view). */
final class BackToGroupTask implements Runnable {
    private final MusicScreen owner;
    private final Component groupView;

    BackToGroupTask(MusicScreen owner, Component groupView) {
        this.owner = owner;
        this.groupView = groupView;
    }

    public final void run() {
        // Off the event thread, the task is handed over to run again there, and this call ends.
        if (MusicScreen.handedToEventThread(this)) {
            return;
        }
        // The group view may be the list itself or the panel holding the cover view.
        MusicScreen.swap(MusicScreen.getMusicPanel(owner), MusicScreen.getTrackList(owner), groupView, false);
    }
}
