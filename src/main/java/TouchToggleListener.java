/** Saves the Finger Touch toggle and applies the theme again, so the touch paddings come or go. */
final class TouchToggleListener implements PlatformListener {
	private final SettingsForm form;
	private final CheckBox box;

	TouchToggleListener(SettingsForm form, CheckBox box) {
		this.form = form;
		this.box = box;
	}

	public final void actionPerformed(CommandEvent evt) {
		// The setting is saved first, so the theme applied again below sees the new value.
		// selectTheme is called even though the name is unchanged.
		SettingsForm.setTouchEnabled(box.isSelected());
		SettingsForm.selectTheme(form, SettingsForm.getSelectedTheme());
	}
}
