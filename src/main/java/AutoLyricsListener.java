/**
 * Persists the lyrics auto-download checkbox state on every action; when the box ends up checked,
 * it first shows a dialog warning that a found lyric may be wrong and how to delete it.
 */
final class AutoLyricsListener implements PlatformListener {
	private final CheckBox autoDownLyrics;

	AutoLyricsListener(SettingsForm form, CheckBox box) {
		autoDownLyrics = box;
	}

	public final void actionPerformed(CommandEvent ev) {
		if(autoDownLyrics.isSelected()){
			Dialog.show("Message",
			"MajiPlayer tries to find a suitable lyric for your music.\nIt might fail and bring a wrong lyric file," +
			"\n" +
			"to delete a wrong lyric select the \"Delete Lyrics\" Command from the main menu", "OK", "");
		}
		SettingsForm.setAutoDownloadLyrics(autoDownLyrics.isSelected());
	}

}
