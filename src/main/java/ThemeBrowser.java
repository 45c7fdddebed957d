/**
 * "More Themes...": a screen listing the themes of the theme service with their previews.
 * Selecting one installs it (ThemeInstallListener); Close returns to the settings.
 */
final class ThemeBrowser extends Command implements CellRenderer {
	private final SettingsForm form;
	private final ItemRenderer cell = new ItemRenderer();

	ThemeBrowser(SettingsForm form, String title) {
		super(title, MajiPlayerMidlet.getIcon("download.png"));
		this.form = form;
	}

	public final void actionPerformed(CommandEvent evt) {
		// A new screen and list are built on each call.
		Screen screen = new Screen("More Themes");
		screen.setLayout(new BorderLayout());
		ListView list = new ListView(new ThemeList(form));
		list.setRenderer(this);
		list.addActionListener(new ThemeInstallListener(this, list, screen));
		screen.addComponent("Center", list);
		ThemeCloseButton close = new ThemeCloseButton(this, "Close", MajiPlayerMidlet.getIcon("cancel.png"), list);
		screen.addCommand(close);
		// One button serves as both the Close command and the back command, so the back key and
		// Close act alike.
		screen.setBackCommand(close);
		screen.show();
	}

	/** A row is the theme's name with its preview, once the preview has arrived. */
	public final Component configureCell(ListView list, Object item, int index, boolean selected) {
		NamedImage theme = (NamedImage) item;
		cell.configureCell(list, theme.getName(), index, selected);
		cell.setIcon(theme.getImage());
		return cell;
	}

	public final Component getFocusComponent(ListView list) {
		// There is no separate focus component.
		return null;
	}

	static SettingsForm getSettingsForm(ThemeBrowser browser) {
		return browser.form;
	}
}
