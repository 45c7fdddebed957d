final class PlaylistMoveAction implements PlatformListener {
	private final Playlist list;
	private final PlaylistOpenAction GLOBAL;

	PlaylistMoveAction(
			PlaylistOpenAction GLOBAL, Playlist list) {
		this.GLOBAL = GLOBAL;
		this.list = list;
	}

	public final void actionPerformed(CommandEvent commandEvent) {
		// The selected index is reduced by one before play, and playback is stopped first so the
		// playlist restarts from that index.
		list.setCurrentIndex(list.getTracks().getSelectedIndex() - 1);
		MusicScreen.getPlayer(PlaylistOpenAction.getOwner(
				GLOBAL)).release();
		MusicScreen.getPlayer(PlaylistOpenAction.getOwner(
				GLOBAL)).setPlaylist(list);
	}

}
