/** Slides the category list out and the album or artist list in. */
final class ShowMediaListTask implements Runnable {
    private final StartPlayerAction action;

    ShowMediaListTask(StartPlayerAction action) {
        this.action = action;
    }

    public final void run() {
        if (MusicScreen.handedToEventThread(this)) {
            return;
        }
        MusicScreen s = StartPlayerAction.getOwner(action);
        MusicScreen.swap(MusicScreen.getMusicPanel(s), MusicScreen.getCategoryList(s), MusicScreen.getMediaList(s), true);
    }
}
