/** Back from the group list to the categories; a cover view lets go of its 3D scene first. */
final class BackFromGroupTask implements Runnable {
    private final MusicScreen owner;
    private final Component groupView;

    BackFromGroupTask(MusicScreen owner, Component groupView) {
        this.owner = owner;
        this.groupView = groupView;
    }

    public final void run() {
        // Off the event thread, the task is handed over to run again there, and this call ends.
        if (MusicScreen.handedToEventThread(this)) {
            return;
        }
        ListView media = MusicScreen.getMediaList(owner);
        // The cover view releases its 3D scene before the swap takes it off the panel.
        if (media instanceof CoverFlowView) {
            ((CoverFlowView) media).dispose();
        }
        MusicScreen.swap(MusicScreen.getMusicPanel(owner), groupView, MusicScreen.getCategoryList(owner), false);
    }
}
