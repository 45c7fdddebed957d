/**
 * Command that closes the list's ThemeList model, then shows the owner's settings form again; the
 * list's model must be a ThemeList for the cast.
 */
final class ThemeCloseButton extends Command {
	
	private final ListView list;
	private final ThemeBrowser owner;
	
	ThemeCloseButton(ThemeBrowser manager, String title, Image icon, ListView list) {
		super(title, icon);
		this.owner = manager;
		this.list = list;
	}
	
	public final void actionPerformed(CommandEvent evt) {
		((ThemeList)list.getModel()).close();
		ThemeBrowser.getSettingsForm(owner).show();
	}
}
