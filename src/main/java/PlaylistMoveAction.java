/**
 * Sets the playlist's current index to one below the selected row, so row 3 gives 2, then releases
 * the owner screen's player and hands it this playlist.
 */
final class PlaylistMoveAction implements PlatformListener {
	private final Playlist list;
	private final PlaylistOpenAction openAction;

	PlaylistMoveAction(
			PlaylistOpenAction openAction, Playlist list) {
		this.openAction = openAction;
		this.list = list;
	}

	public final void actionPerformed(CommandEvent commandEvent) {
		list.setCurrentIndex(list.getTracks().getSelectedIndex() - 1);
		MusicScreen.getPlayer(PlaylistOpenAction.getOwner(
				openAction)).release();
		MusicScreen.getPlayer(PlaylistOpenAction.getOwner(
				openAction)).setPlaylist(list);
	}

}
