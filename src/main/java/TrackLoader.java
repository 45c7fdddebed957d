/** Replaces the group list (or the panel holding the cover view) with the selected group's tracks. */
final class TrackLoader implements Runnable {
    private final SelectCommand command;
    private final Component groupView;

    TrackLoader(SelectCommand command, Component groupView) {
        this.command = command;
        this.groupView = groupView;
    }

    public final void run() {
        // When handedToEventThread returns true, the run is left to it; the swap below happens
        // only when it returns false.
        if (MusicScreen.handedToEventThread(this)) {
            return;
        }
        MusicScreen owner = SelectCommand.getOwner(command);
        // Swaps the group view out for the track list inside the music panel.
        MusicScreen.swap(MusicScreen.getMusicPanel(owner), groupView, MusicScreen.getTrackList(owner), true);
    }
}
