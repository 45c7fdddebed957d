/** Fire on a track of an album or artist: plays that group from the track. */
final class TrackSelectListener implements PlatformListener {
    private final SelectCommand command;

    TrackSelectListener(SelectCommand command) {
        this.command = command;
    }

    public final void actionPerformed(CommandEvent evt) {
        MusicScreen owner = SelectCommand.getOwner(command);
        GroupListModel groups = (GroupListModel) MusicScreen.getMediaList(owner).getModel();
        // The playlist is named after the group selected in the media list, not after the track.
        TrackListSelectAction.play(owner, groups.getName(groups.getSelectedIndex()));
    }
}
