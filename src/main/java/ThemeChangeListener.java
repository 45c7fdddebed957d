/** Applies the theme picked in the settings' theme choice. */
final class ThemeChangeListener implements PlatformListener {
	private final SettingsForm form;
	private final ChoiceWidget choice;

	ThemeChangeListener(SettingsForm form, ChoiceWidget choice) {
		this.form = form;
		this.choice = choice;
	}

	/**
	 * Skips a selection of -1 or one past the stored theme names, and re-applies only when the
	 * picked name differs from the current theme, so picking the same theme again does nothing.
	 */
	public final void actionPerformed(CommandEvent evt) {
		int index = choice.getSelectedIndex();
		if (index < 0 || index >= SettingsForm.getThemeNames(form).size()) {
			return;
		}
		String name = (String) SettingsForm.getThemeNames(form).elementAt(index);
		if (!name.equals(SettingsForm.getSelectedTheme())) {
			SettingsForm.selectTheme(form, name);
		}
	}
}
