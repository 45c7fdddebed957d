/** Slides the category list out and the track list ("All") in. */
final class ShowTrackListTask implements Runnable {
    private final StartPlayerAction action;

    ShowTrackListTask(StartPlayerAction action) {
        this.action = action;
    }

    public final void run() {
        // A true result means this run does nothing; the swap is left to the event thread.
        if (MusicScreen.handedToEventThread(this)) {
            return;
        }
        MusicScreen owner = StartPlayerAction.getOwner(action);
        // Category list out, track list in.
        MusicScreen.swap(MusicScreen.getMusicPanel(owner), MusicScreen.getCategoryList(owner), MusicScreen.getTrackList(owner), true);
    }
}
