/**
 * Downloads a theme from the theme service and saves it in chunks. A failure is thrown on, so
 * invokeTask (TaskRunner) logs and reports it and the theme is not applied.
 */
final class ThemeInstallTask implements Runnable {
	private final NamedImage theme;

	ThemeInstallTask(ThemeInstallListener owner, NamedImage theme) {
		this.theme = theme;
	}

	public final void run() {
		// The stream is opened and saved in one call. Any exception leaves run() uncaught.
		SettingsForm.saveThemeData(theme.getName(),
				AdManager.getInstance().openThemeStream("majimob", theme.getName()));
	}
}
