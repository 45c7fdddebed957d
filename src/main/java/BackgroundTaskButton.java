/**
 * A command that starts a new thread running a BackgroundTask, given this button, each time it
 * fires; getOwner returns the button's owning screen.
 */
final class BackgroundTaskButton extends Command {
	BackgroundTaskButton(final MusicScreen owner, String text,
			Image icon) {
		super(text, icon);
		this.owner = owner;
	}

	private final MusicScreen owner;

	public final void actionPerformed(CommandEvent commandEvent) {
		new Thread(new BackgroundTask(this)).start();
	}

	static MusicScreen getOwner(
		BackgroundTaskButton btn) {
		return btn.owner;
	}
}
