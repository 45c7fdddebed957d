/** Slides the category list out and the album or artist list in. */
final class ShowMediaListTask implements Runnable {
    private final StartPlayerAction action;

    ShowMediaListTask(StartPlayerAction action) {
        this.action = action;
    }

    public final void run() {
        // the worker waits while the UI thread swaps the views
        if (!AppManager.getInstance().isEventThread()) {
            AppManager.getInstance().callAndWait(this);
            return;
        }
        MusicScreen s = StartPlayerAction.getOwner(action);
        MusicScreen.swap(MusicScreen.getMusicPanel(s), MusicScreen.getCategoryList(s), MusicScreen.getMediaList(s), true);
    }
}
