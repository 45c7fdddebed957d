/**
 * Plays the track selected in the owner's video list, first releasing the owner's player and then
 * asking it to play that track.
 */
final class AddToPlaylistAction implements PlatformListener {
	private final MusicScreen owner;

	AddToPlaylistAction(MusicScreen owner) {
		this.owner = owner;
	}

	public final void actionPerformed(CommandEvent commandEvent) {
		final Track track = 
			(Track) MusicScreen.getVideoList(
					owner).getSelectedItem();

		MusicScreen.getPlayer(
				owner).release();

		MusicScreen.getPlayer(
				owner).playTrack(track);
	}

}
