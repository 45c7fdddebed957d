/**
 * Downloads a theme from the theme service and saves it in chunks. A failure is thrown on, so
 * invokeTask reports it and the theme is not applied.
 */
final class ThemeInstallTask implements Runnable {
	private final ThemeInstallListener owner;
	private final NamedImage theme;

	ThemeInstallTask(ThemeInstallListener owner, NamedImage theme) {
		this.owner = owner;
		this.theme = theme;
	}

	public final void run() {
		try {
			SettingsForm.saveThemeData(theme.getName(),
					AdManager.getInstance().openThemeStream("majimob", theme.getName()));
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		} catch (Throwable t) {
			t.printStackTrace();
			throw new RuntimeException(t.toString());
		}
	}
}
