final class ThemeInstallListener implements PlatformListener {
	
	private final ListView list;
	private final Screen screen;
	private final ThemeBrowser owner;
	
	ThemeInstallListener(ThemeBrowser manager, ListView list, Screen screen) {
		owner = manager;
		this.list = list;
		this.screen = screen;
	}
	
	/**
	 * Downloads, saves and applies the selected theme, or only shows a message if a theme with the
	 * same name is already installed.
	 */
	public final void actionPerformed(CommandEvent evt) {
		final NamedImage theme = (NamedImage) list.getSelectedItem();
		
		final String name = theme.getName();
		if (SettingsForm.getThemeNames(ThemeBrowser.getSettingsForm(owner)).contains(name)) {
			Dialog.showMessage("Message", "The selected theme is already installed", null, 4, null,
					 4000, AppManager.getInstance().isLowEndDevice() ? null : ScrollTransition.create(2000)
			);
			return;
		}
		AdManager fetcher = AdManager.getInstance();
		fetcher.isRegistered();
		
		// invokeTask returns true when the task failed; otherwise the theme is selected and the UI
		// refreshed here.
		boolean failed = MajiPlayerMidlet.invokeTask(new ThemeInstallTask(this, theme));
		if(!failed) {
			SettingsForm.selectTheme(ThemeBrowser.getSettingsForm(owner), theme.getName());
			screen.updateAll();
			SettingsForm.rebuildMenu(ThemeBrowser.getSettingsForm(owner));
		}
	}
}
