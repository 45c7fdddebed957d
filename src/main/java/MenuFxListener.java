/**
 * Stores the chosen Menu Fx as the "menuTransition" byte (the choice index) and applies its pair
 * of transitions to the theme and the open screens' menus.
 */
final class MenuFxListener implements PlatformListener {
	private final ChoiceWidget choice;

	MenuFxListener(SettingsForm form, ChoiceWidget choice) {
		this.choice = choice;
	}

	public final void actionPerformed(CommandEvent evt) {
		// Stored as one signed byte, so an index above 127 reads back negative.
		SettingsForm.saveSettingRecord(new byte[] { (byte) choice.getSelectedIndex() }, "menuTransition");
		TransitionStyle[] fx = SettingsForm.getMenuTransitions();
		ThemeStyle theme = (ThemeStyle) ThemeRegistry.getInstance().getCurrent();
		// fx[0] is the enter transition and fx[1] the exit; the open screens' menus get the same
		// pair.
		theme.setEnterStyle(fx[0]);
		theme.setExitStyle(fx[1]);
		MajiPlayerMidlet.refreshMenuTransitions(fx[0], fx[1]);
	}
}
