/**
 * Opens the media view for the category chosen in the owner's category list, and does nothing
 * while the owner's worker thread is alive. Index 0 lists all tracks, 1 lists albums, and any
 * other index lists artists. Albums use a plain list unless M3G is supported and cover flow is
 * enabled. In that case the category list is replaced by an AlbumCoverView, with artist and album
 * labels taken from the first album's first track. Each non-empty plain list starts a new worker
 * thread to show it and calls showMenu, 2 for tracks and 5 otherwise; the cover view calls
 * showMenu(5) without a worker.
 */
final class StartPlayerAction implements PlatformListener {
	private final MusicScreen owner;

	StartPlayerAction(MusicScreen owner) {
		this.owner = owner;
	}

	public final void actionPerformed(CommandEvent commandEvent) {
		if (MusicScreen.getWorker(owner) != null
				&& MusicScreen.getWorker(owner).isAlive()) {
			return;
		}
		if (MusicScreen.getCategoryList(
				owner).getSelectedIndex() == 0) {
			MusicScreen.setMediaList(owner,
				null);

			MusicScreen.setTrackList(owner,
				new ContainerWrapper(new TrackCellRenderer()));

			MusicScreen.getTrackList(owner).setModel(
					MusicScreen.getAllTracks(owner));

			MusicScreen.getTrackList(owner).addActionListener(new TrackListSelectAction(this));

			if (MusicScreen.getTrackList(
					owner).getModel().size() > 0) {
				MusicScreen.setWorker(owner,
					new Thread(new ShowTrackListTask(this)));

				MusicScreen.getWorker(owner).start();

				owner.showMenu(2);
			}
		}
		else if (MusicScreen.getCategoryList(
				owner).getSelectedIndex() == 1) {
			final ListModel model = MusicScreen.getAlbums(
					owner);

			if (!(DeviceInfo.isM3GSupported() && SettingsForm.isCoverFlow())) {
				MusicScreen.setMediaList(owner,
					new ContainerWrapper(new AlbumCellRenderer()));

				MusicScreen.getMediaList(owner).setModel(
						model);

				if (MusicScreen.getMediaList(
						owner).getModel().size() > 0) {
					MusicScreen.setWorker(owner,
						new Thread(new ShowMediaListTask(this)));

					MusicScreen.getWorker(owner).start();

					owner.showMenu(5);

					MusicScreen.getMediaList(owner).addActionListener(
							new MediaSelectAction(owner));
				}
			}
			else {
				AdManager.getInstance().isRegistered();

				if (model.size() > 0) {
					MusicScreen.getMusicPanel(owner).removeComponent(
							MusicScreen.getCategoryList(
									owner));

					final Container bottomPanel = 
						new Container(
							new GridLayout(2, 1));

					final Label artistLabel = 
						new Label("");
					final Label albumLabel = 
						new Label("");

					if (model.size() > 0) {
						final Track track = 
							(Track) ((GroupListModel) model).getGroup(0).getItemAt(0);

						artistLabel.setText(
								track.getArtist());
						albumLabel.setText(
								track.getAlbum());
					}

					MusicScreen.setMediaList(owner, 
						new AlbumCoverView(this, model, artistLabel, albumLabel));

					Container centerPanel = 
						new Container(
							new BorderLayout());

					centerPanel.addComponent("Center",
							MusicScreen.getMediaList(
									owner));

					MusicScreen.getMusicPanel(
							owner).addComponent("Center",
							centerPanel);

					artistLabel.getStyle().setFont(
							Font.getDefaultFont());
					artistLabel.getStyle().setPadding(0, 0, 0, 0);

					albumLabel.getStyle().setFont(Font.getDefaultFont());
					albumLabel.getStyle().setPadding(0, 0, 0, 0);

					bottomPanel.addComponent(artistLabel);
					bottomPanel.addComponent(albumLabel);

					centerPanel.addComponent("South",
							bottomPanel);

					MusicScreen.getMusicPanel(
							owner).getParentForm().revalidate();

					owner.showMenu(5);

					MusicScreen.getMediaList(owner).addActionListener(
							new MediaSelectAction(owner));
				}
			}
		}
		else {
			final ListModel model = MusicScreen.getArtists(
					owner);

			MusicScreen.setMediaList(owner, 
				new ContainerWrapper(new ArtistCellRenderer(owner)));

			MusicScreen.getMediaList(owner).setModel(
					model);

			if (MusicScreen.getMediaList(
					owner).getModel().size() > 0) {
				MusicScreen.setWorker(owner, 
					new Thread(new ShowMediaListTask(this)));

				MusicScreen.getWorker(owner).start();

				owner.showMenu(5);

				MusicScreen.getMediaList(owner).addActionListener(
						new MediaSelectAction(owner));
			}
		}
	}

	static MusicScreen getOwner(
			StartPlayerAction action) {
		return action.owner;
	}

}
