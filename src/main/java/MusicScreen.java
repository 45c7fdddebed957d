/*
 * Builds the library screen with three tabs (music categories, videos and playlists) and loads
 * tracks and playlists from RMS record stores when it is constructed. Track records that parse as
 * video go to videoList and all others go to allTracks, which the album and artist grouped models
 * are built on. Tab changes reach onPoint, which calls showMenu to rebuild the soft-key commands
 * for the current tab and view. Each command carries a numeric id that actionPerformed switches
 * on. Back navigation runs task objects on a worker thread, and actionPerformed ignores every
 * command while that thread is alive. The static accessors at the end expose private fields to
 * other classes.
 */
import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class MusicScreen extends Screen implements PlatformListener, PointListener {
	
	/**
	 * Every non-video track read from the "tracks" store; the album and artist models group this
	 * same model.
	 */
	private ListModel allTracks = new DefaultListModel();
	/**
	 * Created only after loading, so the grouped views are built over the already filled
	 * allTracks.
	 */
	private ListModel albums, artists;
	/**
	 * Holds the Music tab's current view, categoryList at first; onPoint inspects which list it
	 * contains to pick a menu.
	 */
	private Container musicPanel = new Container(new BorderLayout()),
	playlistsPanel;
	/**
	 * trackList and mediaList stay null until set through setTrackList/setMediaList; videoList
	 * holds video tracks directly in its model.
	 */
	private ListView trackList, mediaList, categoryList, videoList = new ContainerWrapper(new VideoRenderer(this)),
	playlistList;
	private PlayerScreen player;
	private FileBrowser browser;
	/**
	 * Background thread for view transitions; while it is alive, actionPerformed drops commands.
	 */
	private Thread worker;
	private TabPanel tabs;
	/**
	 * The screen's original back or exit command, found by caption once and reused by menus of
	 * types 1, 3 and 4.
	 */
	private Command backCommand;
	private boolean locked = false;
	
	/**
	 * Tabs are added in the order Music, Video, Playlists, which gives the indices 0, 1 and 2 that
	 * onPoint switches on.
	 */
	public MusicScreen(PlayerScreen player) {
		super("My Music");
		tabs = new TabPanel();
		this.player = player;
		
		// With RESOURCE_EDITOR set, no records are read and the library starts empty.
		if (MajiPlayerMidlet.RESOURCE_EDITOR) {
			
		} else {
			RecordStore trackStore = null;
			RecordEnumeration enumerator = null;
			try {
				// Opens the store, creating it if absent; each record is a text string that
				// Track.parse decodes, and the record id is kept on the track so a later delete
				// targets the same record.
				trackStore = RecordStore.openRecordStore("tracks", true, RecordStore.AUTHMODE_ANY, true);
				
				// No filter and no comparator, so records arrive in the store's own order rather
				// than sorted.
				enumerator = trackStore.enumerateRecords(null, null, true);
				while (enumerator.hasNextElement()) {
					int id = enumerator.nextRecordId();
					Track track = new Track();
					byte[] data = trackStore.getRecord(id);
					String value = new String(data);
					track.parse(value);
					track.setRecordId(id);
					if (track.isVideo())
						videoList.addItem(track);
					else
						allTracks.addItem(track);
				}
				trackStore.closeRecordStore();
			} catch (Exception e) {
				// A failure part way through keeps the tracks already added, and construction
				// continues.
				e.printStackTrace();
			} finally {
				AdManager.closeQuietly(enumerator);
				AdManager.closeQuietly(trackStore);
			}
		}
		albums = new GroupListModel("albums", allTracks);
		artists = new GroupListModel("artists", allTracks);
		
		// Must exist before loadPlaylists, which adds into its model.
		playlistList = new ContainerWrapper(new PlaylistRenderer(this));

		loadPlaylists();
		Playlist defaultPlaylist;
		// An empty store, whether on first run or after every record failed to load, gets a
		// Default playlist so index 0 is always filled.
		if (playlistList.getModel().size() == 0) {
			defaultPlaylist = new Playlist("Default");
			playlistList.addItem(defaultPlaylist);
			// Stored at once, so it is still first after a restart once other playlists are saved.
			defaultPlaylist.save();
			defaultPlaylist.close();
		}
		browser = new FileBrowser(this);
		addCommandListener(this);
		setLayout(new BorderLayout());
		setScrollable(false);
		tabs.getTabList().setFixedSelection(0);
		tabs.addTabListener(this);
		playlistsPanel = new Container(new BorderLayout());
		playlistsPanel.addComponent("Center", playlistList);
		playlistList.addActionListener(new PlaylistOpenAction(this));

		// The file browser's back command is appended after its existing commands and also set as
		// its back command.
		BackgroundTaskButton backCmd = new BackgroundTaskButton(this, "Back", MajiPlayerMidlet.getIcon("bck.png"));
		browser.insertCommand(backCmd, browser.getCommandCount());
		browser.setBackCommand(backCmd);
		
		// Fixed three categories; selecting one runs StartPlayerAction.
		categoryList = new ListView(new String[] {"All", "Albums", "Artists"});
		categoryList.setWrapEnabled(false);
		categoryList.setRenderer(new LibraryCategoryRenderer(this));
		categoryList.addActionListener(new StartPlayerAction(this));
		musicPanel.addComponent("Center", categoryList);
		
		tabs.addTab("Music", musicPanel);
		// Selecting a video runs AddToPlaylistAction.
		videoList.addActionListener(new AddToPlaylistAction(this));
		tabs.addTab("Video",  videoList);
		tabs.addTab("Playlists", playlistsPanel);
		addComponent("Center", tabs);
	}
	
	public final void navigateTo(String url) {
		browser.open(url);
	}
	
	/**
	 * Appends each stored playlist to playlistList, except one named "Default", which is inserted
	 * at index 0. Example: records X, Default, Y give the list Default, X, Y. The delete guard in
	 * actionPerformed case 10 depends on this position.
	 */
	private void loadPlaylists() {
		if (MajiPlayerMidlet.RESOURCE_EDITOR) {
			
		} else {
			RecordStore playlistStore = null;
			RecordEnumeration enumerator = null;
			
			try {
				playlistStore = RecordStore.openRecordStore("playlists", true, RecordStore.AUTHMODE_ANY, true);
				
				enumerator = playlistStore.enumerateRecords(null, null, true);
				while (enumerator.hasNextElement()) {
					int id = enumerator.nextRecordId();
					byte[] data = playlistStore.getRecord(id);
					String value = new String(data);
					Playlist playlist = new Playlist();
					playlist.parse(value);
					playlist.setRecordId(id);
					// the "Default" playlist is always kept first
					if (playlist.getName().equals("Default")) {
						((DefaultListModel)playlistList.getModel()).insertItem(playlist, 0);
					} else {
						playlistList.addItem(playlist);
					}
				}
				playlistStore.closeRecordStore();
				// After a normal close the reference is cleared, so the finally block passes null
				// to closeQuietly.
				playlistStore = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AdManager.closeQuietly(enumerator);
				AdManager.closeQuietly(playlistStore);
			}
		}
	}
	
	/**
	 * Both lists become focusable and request focus in turn, playlistList last.
	 */
	protected final void refresh() {
		categoryList.setFocusable(true);
		categoryList.requestFocus();
		playlistList.setFocusable(true);
		playlistList.requestFocus();
	}
	
	/**
	 * Finds the selected tab's list: the tab component itself when it is a ListView, or a
	 * Container's first child when that child is one. Example: on the Playlists tab,
	 * playlistsPanel's child 0 is playlistList. Focus moves before the key is passed on.
	 */
	public final void keyPressed(int keyCode) {
		int action = AppManager.getInstance().getGameAction(keyCode);
		Component target = tabs.getTabComponentAt(tabs.getSelectedIndex());
		ListView list = null;
		
		if (target instanceof ListView) {
			list = (ListView)target;
		} else if (target instanceof Container) {
			Container panel = (Container) target;
			if (panel.getComponentAt(0) instanceof ListView) {
				list = (ListView)panel.getComponentAt(0);
			}
		}
		// down, up and fire move the focus into the list, right and left back to the tabs
		if (action == Canvas.DOWN || action == Canvas.UP || action == Canvas.FIRE) {
			if (list != null && !list.hasFocus()) {
				list.requestFocus();
			}
		} else if (action == Canvas.RIGHT || action == Canvas.LEFT) {
			if (list != null && !tabs.hasFocus()) {
				tabs.requestFocus();
			}
		}
		// Always forwarded, so normal key handling still runs after the focus change.
		super.keyPressed(keyCode);
	}
	
	/**
	 * Maps tab index to menu type: Playlists (2) gives 1 while the playlist list is shown and 0
	 * otherwise; Music (0) gives 4 for categories, 5 for the media list and 2 otherwise; Video (1)
	 * gives 3. Any other index leaves the menu as it is.
	 */
	public final void onPoint(int oldIndex, int newIndex) {
		if (newIndex == 2) {
			if (playlistsPanel.contains(playlistList)) {
				showMenu(1);
			} else {
				showMenu(0);
			}
		} else if (newIndex == 0) {
			if (musicPanel.contains(categoryList)) {
				showMenu(4);
			} else if (musicPanel.contains(mediaList)) {
				showMenu(5);
			} else {
				showMenu(2);
			}
		} else if (newIndex == 1){
			showMenu(3);
		}
	}
	
	/**
	 * The numeric third argument of each Command is the id actionPerformed switches on. The back
	 * ids differ per type (52, 50, 22) so that each back press runs a different return task.
	 */
	public final void showMenu(int type) {
		
		// Must be captured before removeAllCommands erases it; it is matched by either of two
		// captions, ignoring case, and looked up only while still null.
		if (backCommand == null) {
			for (int i = 0; i < getCommandCount(); i++) {
				Command cm = getCommand(i);
				String caption = cm.getName();
				if (caption.equalsIgnoreCase("Back") || caption.equalsIgnoreCase("MajiPlayer")) {
					backCommand = getCommand(i);
					break;
				}
			}
		}
		// Every call starts from an empty command set, and the ad items are appended last.
		removeAllCommands();
		Command cm;
		if (type == 0) {
			Command back = new Command("Back", MajiPlayerMidlet.getIcon("bck.png"), 52);
			addCommand(back);
			
			cm = new Command("Remove track", MajiPlayerMidlet.getIcon("delete.png"), 1);
			addCommand(cm);
			
			cm = new Command("Play", MajiPlayerMidlet.getIcon("playtrack.png"), 2);
			addCommand(cm);
			
			setBackCommand(back);
		} else if (type == 5) {
			Command back = new Command("Back", MajiPlayerMidlet.getIcon("bck.png"), 50);
			addCommand(back);
			
			cm = new Command("Cover Download", MajiPlayerMidlet.getIcon("download_cover.png"), 51);
			addCommand(cm);
			
			cm = new SelectCommand(this);
			addCommand(cm);
			
			setBackCommand(back);
		} else if (type == 2) {
			Command back = new Command("Back", MajiPlayerMidlet.getIcon("bck.png"), 22);
			addCommand(back);
			// Delete and add are offered only when a track list exists and is not empty; the add
			// caption names the selected playlist, e.g. "add to [Default]".
			if (trackList != null && trackList.getModel().size() > 0) {
				cm = new Command("Delete track", MajiPlayerMidlet.getIcon("cd_delete.png"), 20);
				addCommand(cm);
				
				cm = new Command("add to ["+((Playlist)playlistList.getSelectedItem()).getName()+"]", MajiPlayerMidlet.getIcon("cd_add.png"), 21);
				addCommand(cm);
			}
			setBackCommand(back);
		} else {
			// Types 1, 3, 4 and any other value restore the original back command and add Find
			// Media, then type-specific entries.
			addCommand(backCommand);
			setBackCommand(backCommand);
			
			cm = new Command("Find Media...", MajiPlayerMidlet.getIcon("search.png"), 3);
			addCommand(cm);
			
			if (type == 1) {
				cm = new Command("Delete playList", MajiPlayerMidlet.getIcon("cd_delete.png"), 10);
				addCommand(cm);
				cm = new Command("New playList", MajiPlayerMidlet.getIcon("cd_add.png"), 11);
				addCommand(cm);
				cm = new Command("Play", MajiPlayerMidlet.getIcon("playtrack.png"), 12);
				addCommand(cm);
			} else if (type == 3) {
				if (videoList.getModel().size() > 0) {
					cm = new Command("Delete video", MajiPlayerMidlet.getIcon("cd_delete.png"), 30);
					addCommand(cm);
				}
			} else if (type == 4) {
				allTracks.size();
			}
		}
		AdManager.getInstance().addMenuItems(this);
	}
	
	/**
	 * Returning while the worker is alive keeps a second command from starting during a view
	 * transition; the switch itself runs synchronized on this screen.
	 */
	public final void actionPerformed(CommandEvent evt) {
		if (worker != null && worker.isAlive()) return;
		synchronized (this) {
			switch (evt.getCommand().getId()) {
				case 1: { //remove current track
					// Removes the selected track from the selected playlist by deleting the
					// playlist's stored record, removing the item from its model and saving the
					// playlist again.
					Playlist currentList = (Playlist)playlistList.getSelectedItem();
					ListModel trackList = currentList.getTracks();
					if (trackList.size() > 0) {
						int trackIndex = trackList.getSelectedIndex();
						trackList.getItemAt(trackIndex);
						currentList.delete();
						trackList.removeItem(trackIndex);
						currentList.save();
					}
				}
				break;
				case 2: { //play playlist
					Playlist playlist = (Playlist) playlistList.getSelectedItem();
					if (playlist.getTracks().size() == 0) break;
					// Stored as the selected track index minus one, e.g. selected track 3 gives 2;
					// case 12 stores -1 to play from the start.
					playlist.setCurrentIndex(playlist.getTracks().getSelectedIndex() - 1);
					player.show();
					player.setPlaylist(playlist);
				}
				break;
				case 3: //search media
					browser.show();
				break;
				case 10: { //delete playlist
					// Index 0 holds Default, because both the constructor and loadPlaylists place
					// it there.
					if (playlistList.getSelectedIndex() == 0) {
						Dialog.showMessage("Error", "[Default] playlist cannot be deleted", null, 4, null,
							4000, AppManager.getInstance().isLowEndDevice() ? null : ScrollTransition.create(2000)
						);
						break;
					}
					ListModel currentList = playlistList.getModel();
					int listIndex = currentList.getSelectedIndex();
					Playlist list = (Playlist)currentList.getItemAt(listIndex);
					// The record and list item are removed only after the user answers Yes.
					if (Dialog.show("Warning", "Are you sure you want to delete \"" + list.getName() + "\" playlist?", "Yes", "No")) {
						list.delete();
						currentList.removeItem(listIndex);
					}
				}
				break;
				case 11: { //create playlist
					TextInput field = new TextInput();
					Container panel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
					panel.addComponent(field);
					final Dialog dialog = new Dialog("Create PlayList");
					dialog.setLayout(new BorderLayout());
					dialog.addComponent("Center", panel);
					
					Command ok = new Command("Ok", MajiPlayerMidlet.getIcon("ok.png"));
					Command cancel = new Command("Cancel", MajiPlayerMidlet.getIcon("cancel.png"));
					dialog.addCommand(ok);
					dialog.addCommand(cancel);
					Command answer = dialog.showPacked("Center", true);
					Playlist newList;
					if (answer.getName().equals("Ok")) {
						String text = field.getText();
						// Names must be non-empty and must differ from every existing playlist
						// name by exact, case-sensitive comparison.
						if (text.length() == 0) {
							Dialog.showMessage("Error", "a PlayList must contain at least 1 character", null, 4, null,
								4000, AppManager.getInstance().isLowEndDevice() ? null : ScrollTransition.create(2000)
							);
							break;
						}
						int listsCount = playlistList.getModel().size();
						for (int i = 0; i < listsCount; i++) {
							Playlist list = (Playlist)playlistList.getModel().getItemAt(i);
							if (list.getName().equals(text)) {
								Dialog.showMessage("Error", "a PlayList with this name is already exists", null, 4, null,
									4000, AppManager.getInstance().isLowEndDevice() ? null : ScrollTransition.create(2000)
								);
								return;
							}
						}
						// The new playlist is only appended to the list here.
						newList = new Playlist(text);
						playlistList.addItem(newList);
					}
				}
				break;
				case 12: //play playlist from the start
					Playlist playlist = (Playlist) playlistList.getSelectedItem();
					if (playlist.getTracks().size() == 0) break;
					playlist.setCurrentIndex(-1);
					player.show();
					player.setPlaylist(playlist);
				break;
				case 20: //delete track
					// Deletes the selected track after confirmation, removes it from the shown
					// list and then from allTracks at its first equal entry, then rebuilds menu 2
					// so Delete and add vanish once the list is empty.
					Track track = (Track) trackList.getSelectedItem();
					if (track == null) break;
					if (!Dialog.show("Warning", "Are you sure you want to delete \"" + track.getTitle() + "\" track?", "Yes", "No")) break;
					track.delete();
					trackList.getModel().removeItem(trackList.getSelectedIndex());
					for (int i = 0; i < allTracks.size(); i++) {
						if (allTracks.getItemAt(i).equals(track)) {
							allTracks.removeItem(i);
							break;
						}
					}
					showMenu(2);
				break;
				case 21: //add to playlist
					Playlist currentPlaylist = (Playlist) playlistList.getSelectedItem();
					// When the playlist has no tracks and the panel shows something else, the
					// panel is reset to show playlistList.
					if (currentPlaylist.getTracks().size() == 0 && !playlistsPanel.contains(playlistList)) {
						playlistsPanel.removeAll();
						playlistsPanel.addComponent("Center", playlistList);
					}
					// A copy of the selected track is added, not the library instance itself.
					Track newTrack = new Track((Track) trackList.getSelectedItem());
					currentPlaylist = (Playlist) playlistList.getSelectedItem();
					currentPlaylist.addTrack(newTrack);
				break;
				case 22: { //back from the track list
					// With no media list, the return goes straight to the categories and menu 4.
					if (mediaList == null) {
						worker = new Thread(new BackToCategoriesTask(this));
						worker.start();
						showMenu(4);
						break;
					}
					// If mediaList sits inside a wrapper other than musicPanel, that wrapper is
					// the node handed to the task.
					Component node = mediaList;
					if (node.getParent() != musicPanel && node.getParent() != null) {
						node = node.getParent();
					}
					worker = new Thread(new BackToGroupTask(this, node));
					worker.start();
					showMenu(5);
				break;
				}
				case 30: //delete video
					// Deletes the selected video without confirmation and rebuilds menu 3, so
					// Delete video vanishes once the list is empty.
					track = (Track) videoList.getSelectedItem();
					if (track == null) break;
					track.delete();
					videoList.getModel().removeItem(videoList.getSelectedIndex());
					showMenu(3);
				break;
				case 50: {
					// Back from a group list: the same node choice as case 22, but the task
					// returns to the categories and shows menu 4.
					Component node = mediaList;
					if (node.getParent() != musicPanel && node.getParent() != null) {
						node = node.getParent();
					}
					worker = new Thread(new BackFromGroupTask(this, node));
					worker.start();
					showMenu(4);
				}
				break;
				case 51: {
					AdManager.getInstance().isRegistered();
					// Prefills artist and album from the first track of the selected group; Search
					// passes the edited texts together with the track's original album name.
					GroupListModel albumList = (GroupListModel) mediaList.getModel();
					ListModel album = albumList.getGroup(albumList.getSelectedIndex());
					Track albumTrack = (Track) album.getItemAt(0);
					TextInput artistField = new TextInput(albumTrack.getArtist());
					TextInput albumField = new TextInput(albumTrack.getAlbum());
					Dialog dialog = new Dialog("Download Cover");
					dialog.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
					
					Container artistPanel = new Container(new BorderLayout());
					artistPanel.addComponent("West", new Label("Artist"));
					artistPanel.addComponent("Center", artistField);
					dialog.addComponent(artistPanel);
					
					Container albumPanel = new Container(new BorderLayout());
					albumPanel.addComponent("West", new Label("Album"));
					albumPanel.addComponent("Center", albumField);
					dialog.addComponent(albumPanel);
					
					Command enter = new Command("Search", MajiPlayerMidlet.getIcon("search.png"));
					Command cancel = new Command("Cancel", MajiPlayerMidlet.getIcon("cancel.png"));
					dialog.addCommand(enter);
					dialog.addCommand(cancel);
					
					Command ans = dialog.showPacked("Center", true);
					if (ans == enter) {
						AdManager.getInstance().showDownloadForm(artistField.getText(), albumField.getText(), albumTrack.getAlbum());
					}
				}
				break;
				case 52:
					// Back from a playlist's tracks to the playlist list, with menu 1.
					worker = new Thread(new BackToPlaylistsTask(this));
					worker.start();
					showMenu(1);
				break;
			}
		}
	}
	
	public final ListModel getAllTracks() {
		return allTracks;
	}
	
	public final ListView getVideos() {
		return videoList;
	}
	
	/**
	 * The null checks cover lists that are not created until a view is opened.
	 */
	public final void updateAll() {
		super.updateAll();
		if (categoryList != null) categoryList.updateAll();
		if (mediaList != null) mediaList.updateAll();
		if (trackList != null) trackList.updateAll();
		if (playlistList != null) playlistList.updateAll();
		browser.updateAll();
	}
	
	public final void loadFileRoots() {
		TransitionStyle transition = browser.getTransitionIn();
		browser.setShowTransition(null);
		browser.show();
		try {
			Enumeration roots = FileSystemRegistry.listRoots();
			while (roots.hasMoreElements()) {
				String root = (String) roots.nextElement();
				browser.addRoot("file:///"+root);
			}
		} catch (SecurityException e) {
			Dialog.show("Permission", "Application is not allowed to access files on the device."
			+"\nPlease exit MajiPlayer and enable read/write permissions.", "OK", "");
		}
		browser.updateView();
		browser.setShowTransition(transition);
	}
	
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public final boolean isLocked() {
		return this.locked;
	}

	/** Scans the folder the Find Media browser shows into the library (off the UI thread). */
	public final void importMedia() {
		new ScanContext(this, browser.getFolders()).run();
	}

	/**
	 * Shows next in panel in place of current (the whole content when current is not there) and
	 * focuses it, or the list inside it. Runs on the UI thread.
	 */
	static void swap(Container panel, Component current, Component next, boolean forward) {
		// When current is missing from panel, the whole panel is cleared; otherwise a 300 ms slide
		// runs in the given direction, or no animation on low-end devices.
		if (current == null || panel.getComponentIndex(current) < 0) {
			panel.removeAll();
			panel.addComponent("Center", next);
			panel.revalidate();
		} else {
			panel.replace(current, next, AppManager.getInstance().isLowEndDevice() ? null
				: DrawableFactory.createSlide(300, forward));
		}
		Component focus = next;
		if (next instanceof Container) {
			Container c = (Container) next;
			// The loop does not stop at a match, so the last ListView among next's direct children
			// gets the focus; deeper children are not searched.
			for (int i = 0; i < c.getComponentCount(); i++) {
				if (c.getComponentAt(i) instanceof ListView) {
					focus = c.getComponentAt(i);
				}
			}
		}
		if (focus.isFocusable()) {
			focus.requestFocus();
		}
	}

	/**
	 * The view tasks start here: off the event thread the task is run there and the worker waits
	 * for it (true, the caller returns); on the event thread false, and the caller swaps the views.
	 */
	static boolean handedToEventThread(Runnable task) {
		if (AppManager.getInstance().isEventThread()) {
			return false;
		}
		AppManager.getInstance().callAndWait(task);
		return true;
	}

	/**
	 * Package-level static accessors expose this screen's private state to other classes, which
	 * pass the screen in explicitly.
	 */
	static Thread getWorker(MusicScreen s) {
		return s.worker;
	}

	static void setWorker(MusicScreen s, Thread worker) {
		s.worker = worker;
	}

	static ListView getCategoryList(MusicScreen s) {
		return s.categoryList;
	}

	static ListView getMediaList(MusicScreen s) {
		return s.mediaList;
	}

	static void setMediaList(MusicScreen s, ListView list) {
		s.mediaList = list;
	}

	static ListView getTrackList(MusicScreen s) {
		return s.trackList;
	}

	static void setTrackList(MusicScreen s, ListView list) {
		s.trackList = list;
	}

	static ListView getPlaylistList(MusicScreen s) {
		return s.playlistList;
	}

	static ListView getVideoList(MusicScreen s) {
		return s.videoList;
	}

	static ListModel getAllTracks(MusicScreen s) {
		return s.allTracks;
	}

	static ListModel getAlbums(MusicScreen s) {
		return s.albums;
	}

	static ListModel getArtists(MusicScreen s) {
		return s.artists;
	}

	static Container getMusicPanel(MusicScreen s) {
		return s.musicPanel;
	}

	static Container getPlaylistsPanel(MusicScreen s) {
		return s.playlistsPanel;
	}

	static PlayerScreen getPlayer(MusicScreen s) {
		return s.player;
	}
}
