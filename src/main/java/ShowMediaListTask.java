/** Slides the category list out and the album or artist list in. */
final class ShowMediaListTask implements Runnable {
    private final StartPlayerAction action;

    ShowMediaListTask(StartPlayerAction action) {
        this.action = action;
    }

    public final void run() {
        // A true result means this run does nothing; the swap is left to the event thread.
        if (MusicScreen.handedToEventThread(this)) {
            return;
        }
        MusicScreen owner = StartPlayerAction.getOwner(action);
        // Category list out, album or artist list in.
        MusicScreen.swap(MusicScreen.getMusicPanel(owner), MusicScreen.getCategoryList(owner), MusicScreen.getMediaList(owner), true);
    }
}
