/**
 * Deletes the downloaded theme picked in the theme choice; the built-in Wood stays. When the
 * theme is in use, Wood is applied first.
 */
final class DeleteThemeCommand extends Command {
	private final SettingsForm form;

	DeleteThemeCommand(SettingsForm form, String title) {
		super(title, MajiPlayerMidlet.getIcon("delete.png"));
		this.form = form;
	}

	public final void actionPerformed(CommandEvent evt) {
		String name = (String) SettingsForm.getThemeList(form).getSelectedItem();
		// null means nothing is picked. The built-in Wood theme is refused.
		if (name == null || name.equals("Wood")) {
			Dialog.show("Delete Theme", "The built-in theme can not be deleted", "OK", "");
			return;
		}
		// Switches to Wood before deleting, so the theme in use is never one that is gone.
		if (name.equals(SettingsForm.getSelectedTheme())) {
			SettingsForm.selectTheme(form, "Wood");
		}
		SettingsForm.deleteTheme(form, name);
		// The menu is rebuilt so the deleted name leaves the choice.
		SettingsForm.rebuildMenu(form);
		form.revalidate();
	}
}
