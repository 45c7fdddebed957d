/** Saves the Auto Scroll Lyrics toggle. */
final class LyricsScrollListener implements PlatformListener {
	private final CheckBox box;

	LyricsScrollListener(SettingsForm form, CheckBox box) {
		this.box = box;
	}

	public final void actionPerformed(CommandEvent evt) {
		// Reads the box after the toggle, so the saved value is its new state.
		SettingsForm.setAutoScrollLyrics(box.isSelected());
	}
}
