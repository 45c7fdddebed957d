/** Saves the 3D Album View toggle. */
final class CoverFlowListener implements PlatformListener {
	private final CheckBox box;

	CoverFlowListener(SettingsForm form, CheckBox box) {
		this.box = box;
	}

	public final void actionPerformed(CommandEvent evt) {
		// Stores the box's state each time it is toggled. The form is not kept.
		SettingsForm.setCoverFlow(box.isSelected());
	}
}
