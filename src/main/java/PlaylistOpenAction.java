/**
 * Builds a screen for the playlist selected in the owner's playlist list: a title bar with its
 * name above a track list whose row action is a PlaylistMoveAction. An empty playlist instead gets
 * a timed message pointing to the Music tab, with a scroll transition except on low-end devices.
 * For a non-empty playlist it returns early while the owner's worker thread is alive. Otherwise it
 * adds arrow buttons wired to MoveTrackUpAction and MoveTrackDownAction, starts a new worker
 * running ShowPlaylistTask on the body and calls showMenu(0). getOwner exposes the owner to the
 * helper actions.
 */
final class PlaylistOpenAction implements PlatformListener {
	private final MusicScreen owner;

	PlaylistOpenAction(MusicScreen owner) {
		this.owner = owner;
	}

	public final void actionPerformed(CommandEvent commandEvent) {

		Container body = 
			new Container(
				new BorderLayout());

		Playlist playlist =
			(Playlist) MusicScreen.getPlaylistList(
					owner).getSelectedItem();

		ListView list = 
			new ContainerWrapper(new TrackCellRenderer());

		list.setFixedSelection(0);
		list.setModel(playlist.getTracks());

		list.addActionListener(new PlaylistMoveAction(this, playlist));

		Container topPanel = 
			new Container(new BorderLayout());

		Label titleLabel = 
			new Label(
					playlist.getName());

		titleLabel.getStyle().setBgTransparency(0x0);
		titleLabel.setAlignment(Label.CENTER);

		topPanel.addComponent(
				"Center", titleLabel);

		body.addComponent("North", topPanel);

		if (playlist.getTracks().size() > 0) {
			if (MusicScreen.getWorker(owner) != null
					&& MusicScreen.getWorker(owner).isAlive()) {
				return;
			}

			Container arrows = 
				new Container(new BoxLayout(BoxLayout.X_AXIS));

			IconButton button;

			button = new IconButton(MajiPlayerMidlet.getIcon("arrow_up.png"));
			button.addActionListener(new MoveTrackUpAction(this, playlist));

			IconButton button2;

			button2 = new IconButton(MajiPlayerMidlet.getIcon("arrow_down.png"));
			button2.addActionListener(new MoveTrackDownAction(this, playlist));

			arrows.addComponent(button);
			arrows.addComponent(button2);

			topPanel.addComponent("East", arrows);

			body.addComponent("Center", list);

			MusicScreen.setWorker(owner, 
				new Thread(new ShowPlaylistTask(this, body)));

			MusicScreen.getWorker(owner).start();

			owner.showMenu(0);
		}
		else {
			Dialog.showMessage("Message", 
				"Select Media in the \"Music\" tab to add to the Playlist.", 
				null, 4, null, 5000L,
				AppManager.getInstance().isLowEndDevice() ? null : 
					ScrollTransition.create(2000));
		}

	}

	static MusicScreen getOwner(
			PlaylistOpenAction s) {
		return s.owner;
	}
}
