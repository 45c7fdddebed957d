/*
 * Drives a media screen around one MMAPI Player at a time. setPlaylist, playTrack and playUri
 * choose what to play, and each of them funnels into playMedia. playMedia stops the old player,
 * loads the new one through a PlayerLoader task and rebuilds the content area as either an info
 * and lyrics panel or a video view. actionPerformed starts, pauses and resumes the player together
 * with a ProgressUpdater ticker, and the player's endOfMedia event advances a playlist. Volume,
 * saved media time and full-screen video state live in fields shared by these paths, and static
 * accessors expose them to helper tasks and commands.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VolumeControl;

public final class PlayerScreen extends Screen implements PlatformListener, PlayerListener, InputListener {
	/**
	 * The track on screen. It is set at the end of a successful playMedia and cleared by release,
	 * and several handlers test it together with videoMode to detect full-screen video.
	 */
	private Track currentTrack;
	private Player player;
	private ProgressUpdater ticker;
	private Slider progressBar;
	private Slider volumeBar;
	private IconButton previousButton;
	private IconButton playButton;
	private IconButton nextButton;
	private Container contentPanel = new Container(new BorderLayout());
	/**
	 * Remembered volume, kept within 0 to 100 by setVolume and reapplied to each new player in
	 * playMedia; the slider starts at this value of 70.
	 */
	private int volumeLevel = 70;
	private Playlist playlist;
	private Label elapsedLabel = new Label("0:00");
	private Label durationLabel = new Label("0:00");
	/**
	 * Media time in microseconds, saved when the play button pauses. Zero means start without
	 * seeking, and release resets it to zero.
	 */
	private long lastMediaTime = 0;
	private Container controlsPanel;
	/**
	 * True while video is shown full screen, and written only through setVideoMode. In that state
	 * keys, taps and painting are handled here instead of by the superclass.
	 */
	private boolean videoMode;
	private Command fullscreenItem;
	private Command deleteLyricsItem;
	private Container bottomPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
	private Container titlePanel = new Container(new BorderLayout());
	private Container lyricsView = new Container(new BorderLayout());
	private Label artistLabel = new Label();
	private Label albumLabel = new Label();
	private Container buttonRow = new Container(new BoxLayout(BoxLayout.X_AXIS));
	private LyricsLoader lyrics;

	/**
	 * Each array holds the normal, focused, disabled and pressed frames at indexes 0 to 3, as
	 * built by createButtonImages.
	 */
	private Image[] playButtonImages;
	private Image[] pauseButtonImages;
	private Image[] nextButtonImages;
	private Image[] previousButtonImages;

	public PlayerScreen() {
		setLayout(new BorderLayout());
		setFocusable(false);
		
		setTitle("MajiPlayer");
		getTitleLabel().setIcon(MajiPlayerMidlet.getIcon("maji.png"));
		getTitleLabel().getStyle().setFont(Font.create(0, 1, 8));
		
		volumeBar = new Slider(MajiPlayerMidlet.getImage("volume_empty.png"),
                MajiPlayerMidlet.getImage("volume_full.png"),
                MajiPlayerMidlet.getImage("volume_selected.png"));
		progressBar = new Slider(MajiPlayerMidlet.getImage("progress_empty.png"),
                MajiPlayerMidlet.getImage("progress_full.png"),
                MajiPlayerMidlet.getImage("progress_selected.png"));
		progressBar.getStyle().setMargin(0, 0, 0, 0);
		progressBar.getStyle().setPadding(0, 0, 0, 0);
		progressBar.addListener(new ToggleListener(this));

		elapsedLabel.getStyle().setBgTransparency(0);
		elapsedLabel.getStyle().setPadding(0, 0, 0, 0);
		
		durationLabel.getStyle().setBgTransparency(0);
		durationLabel.getStyle().setPadding(0, 0, 0, 0);
		
		Container progressPanel = new Container(new BorderLayout());
		progressPanel.addComponent("West", elapsedLabel);
		progressPanel.addComponent("Center", progressBar);
		progressPanel.addComponent("East", durationLabel);
		
		// This local panel, not the field of the same name, holds the progress row and the
		// controls and is docked South. The field bottomPanel holds the track info and lyrics and
		// is placed in contentPanel by playMedia.
		Container bottomPanel = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		bottomPanel.addComponent(progressPanel);

		controlsPanel = new Container(new BorderLayout());

		loadButtonImages();

		previousButton = createButton(previousButtonImages);
		playButton = createButton(playButtonImages);
		nextButton = createButton(nextButtonImages);

		buttonRow.addComponent(previousButton);
		buttonRow.addComponent(playButton);
		buttonRow.addComponent(nextButton);

		// centers the button row in the space left beside the volume bar
		int freeSpace = (AppManager.getInstance().getDisplayWidth() - buttonRow.getPreferredWidth()) / 2 - volumeBar.getPreferredWidth();

		// Example: a 240 px display, a row whose preferred width is 120 and a 40 px volume bar
		// give (240 - 120) / 2 - 40 = 20. A negative result is clamped to 0.
		buttonRow.getStyle().setMargin(1, Math.max(freeSpace, 0));

		controlsPanel.addComponent("Center", buttonRow);

		volumeBar.setInteractive(true);
		volumeBar.setFocusable(true);

		volumeBar.setPreferredSize(new Size(volumeBar.getPreferredWidth(), 10));
		volumeBar.addListener(this);
		volumeBar.setValue((byte)volumeLevel);
		controlsPanel.addComponent("West", volumeBar);

		bottomPanel.addComponent(controlsPanel);
		addComponent("South", bottomPanel);
		
		Container titleBox = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		titleBox.addComponent(titlePanel);
		
		Container infoPanel = new Container(new BoxLayout(BoxLayout.X_AXIS));
		
		this.bottomPanel.addComponent(infoPanel);
		infoPanel.addComponent(titleBox);
		
		Container labelRow = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		artistLabel = new Label();
		artistLabel.getStyle().setFont(Font.create(0, 0, 8));
		artistLabel.getStyle().setBgTransparency(150);
		
		albumLabel = new Label();
		albumLabel.getStyle().setFont(Font.create(0, 0, 8));
		albumLabel.getStyle().setBgTransparency(150);
		
		labelRow.addComponent(artistLabel);
		labelRow.addComponent(albumLabel);

		infoPanel.addComponent(labelRow);
		
		this.bottomPanel.getStyle().setPadding(0, 0, 0, 0);
		this.bottomPanel.getStyle().setMargin(2, 1, 10, 10);
			
		infoPanel.getStyle().setPadding(0, 0, 0, 0);
		infoPanel.getStyle().setMargin(0, 0, 0, 0);
		
		this.bottomPanel.addComponent(lyricsView);
		
		addComponent("Center", contentPanel);
		
		// Both commands are created once; playMedia adds and removes them depending on lyrics and
		// video.
		deleteLyricsItem = new ResetCommand(this, "Delete Lyrics", MajiPlayerMidlet.getIcon("delete.png"), -1);
        fullscreenItem = new OpenPanelCommand(this, "Fullscreen", MajiPlayerMidlet.getIcon("monitor.png"), -1);
	}

    private void loadButtonImages() {
		playButtonImages = createButtonImages(40);
		pauseButtonImages = createButtonImages(80);
		previousButtonImages = createButtonImages(0);
		nextButtonImages = createButtonImages(120);
	}

	/**
	 * Cuts one 40 by 30 frame from each of the four state strips. srcX selects the button: 0 for
	 * previous, 40 for play, 80 for pause and 120 for next, as loadButtonImages passes. Slots are
	 * normal 0, focused 1, disabled 2 and pressed 3, matching setButtonImages.
	 */
	private static Image[] createButtonImages(int srcX) {
		Image normalImage = MajiPlayerMidlet.getImage("button_bar.png");
		Image disabledImage = MajiPlayerMidlet.getImage("button_bar_disabled.png");
		Image focusedImage = MajiPlayerMidlet.getImage("button_bar_focused.png");
		Image pressedImage = MajiPlayerMidlet.getImage("button_bar_pressed.png");

		Image images[] = new Image[4];

		images[0] = normalImage.subImage(srcX, 0, 40, 30, true);
		images[2] = disabledImage.subImage(srcX, 0, 40, 30, true);
		images[1] = focusedImage.subImage(srcX, 0, 40, 30, true);
		images[3] = pressedImage.subImage(srcX, 0, 40, 30, true);

		return images;
	}

	/**
	 * Runs the full-screen switch on its own thread so the caller, often a key or pointer handler, is not
	 * blocked.
	 */
	private void switchFullscreen(boolean fullscreen) {
		Thread thread = new Thread(new SkipTrackTask(this, fullscreen));

		thread.start();
	}

	private IconButton createButton(Image[] images) {
		IconButton button = new IconButton();

		button.getStyle().setBorder(null);
		button.getStyle().setBgTransparency(0);
		button.getStyle().setPadding(0, 0, 0, 0);
		button.getStyle().setMargin(0, 0, 0, 0);

		setButtonImages(button, images);

		button.setAlignment(Label.CENTER);
		button.addActionListener(this);
		// Buttons start disabled. playMedia enables play after a successful load, and setPlaylist
		// enables previous and next.
		button.setEnabled(false);

		return button;
	}

	private static void setButtonImages(IconButton button, Image[] images) {
		button.setIcon(images[0]);
		button.setPressedIcon(images[3]);
		button.setFocusedIcon(images[1]);
		button.setDisabledIcon(images[2]);
	}

	public final void setPlaylist(Playlist playlist) {
		try {
			// Turning looping off on the old playlist also clears the playing flag of each of its
			// tracks.
			if (this.playlist != null) {
				this.playlist.setLooping(false);
			}

			this.playlist = playlist;
			nextButton.setEnabled(true);
			previousButton.setEnabled(true);
			// These links form a left/right ring of volume, previous, play, next and back to
			// volume, with up from every button going to the progress bar.
			volumeBar.setNextFocusRight(previousButton);
			volumeBar.setNextFocusLeft(nextButton);
			previousButton.setNextFocusLeft(volumeBar);
			previousButton.setNextFocusRight(playButton);
			nextButton.setNextFocusRight(volumeBar);
			nextButton.setNextFocusLeft(playButton);
			previousButton.setNextFocusUp(progressBar);
			nextButton.setNextFocusUp(progressBar);
			playButton.setNextFocusUp(progressBar);
			playButton.setNextFocusRight(nextButton);
			playButton.setNextFocusLeft(previousButton);
			playlist.setLooping(true);
			// Advances the playlist cursor, so a fresh playlist starts at index 0, then starts
			// playback by simulating a play-button press.
			Track track = playlist.nextTrack();
			playMedia(track, track.getPath());
			actionPerformed(new CommandEvent(playButton));
		} catch (Throwable t) {
			// Any Throwable raised while switching is printed and not rethrown.
			t.printStackTrace();
		}
	}

	public final void playTrack(Track track) {
        if (playlist != null) {
            playlist.setLooping(false);
        }
		// Single-track mode: previous and next are disabled, and the focus ring shrinks to the
		// volume bar and the play button.
		playlist = null;
		nextButton.setEnabled(false);
		previousButton.setEnabled(false);
		volumeBar.setNextFocusRight(playButton);
		playButton.setNextFocusLeft(volumeBar);
		playButton.setNextFocusUp(progressBar);
		volumeBar.setNextFocusLeft(playButton);
		playButton.setNextFocusRight(volumeBar);
		playMedia(track, track.getPath());
	}

	public final void playUri(String mediaName) {
		if (playlist != null) {
			playlist.setLooping(false);
		}
		playlist = null;
		nextButton.setEnabled(false);
		previousButton.setEnabled(false);
		volumeBar.setNextFocusRight(playButton);
		volumeBar.setNextFocusLeft(playButton);
		playButton.setNextFocusLeft(volumeBar);
		playButton.setNextFocusRight(volumeBar);
		// No Track object exists yet; playMedia builds one from the player's metadata.
		playMedia(null, mediaName);
	}

	private void playMedia(Track track, final String mediaName) {
		try {
			// Stops the old player before loading a new one and resets the play button to its play
			// image. A failure here shows a dialog and aborts without loading.
			if ((player != null) && (player.getState() != Player.CLOSED)) {
				player.stop();
                playButton.setIcon(playButtonImages[0]);
			    playButton.setPressedIcon(playButtonImages[3]);
			    playButton.setFocusedIcon(playButtonImages[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Dialog.show("Error", "An internal error occured: " + e.toString(), "OK", "");
			return;
		}
		// Dropping the ticker means the next play press creates a fresh one. If lastMediaTime is
		// nonzero, that press then seeks to 100 microseconds instead of a saved position.
		if (ticker != null) {
			ticker.stop();
			ticker = null;
		}
        
        // set by the loader task when access to user data is denied
        final boolean[] securityFail = new boolean[1];
        // true when the player could not be created
        boolean loadFailed = MajiPlayerMidlet.invokeTask(new PlayerLoader(this, mediaName, securityFail));
        if (securityFail[0]) {
            Dialog.show("Error", "Application read/write user data is denied. Please enable the read/write permission.", "OK", null);
            return;
        }
        if (loadFailed) {
			// In playlist mode the failing entry is dropped and the previous current track, if
			// any, is saved.
			if (playlist != null) {
                playlist.removeCurrentTrack();
                if (currentTrack != null) {
                    currentTrack.save();
                }
            }
			Dialog.showMessage("Error", "The media is corrupted or not accessible", null, 3, null, 2000L, ScrollTransition.create(2000));
            return;
        }

		// From here on, player is dereferenced, so a load that did not fail must have left the new
		// player in the player field.
		playButton.setEnabled(true);
		progressBar.setFocusable(true);
        player.addPlayerListener(this);
        // Reapplies the remembered level to the new player.
        setVolume(2, volumeLevel);
        updateDurationLabel();
		
		if (track == null) {
			// For playUri there is no stored track, so one is built from the player's metadata
			// control and marked as video when a VideoControl exists.
			track = new Track((MetaDataControl)player.getControl("MetaDataControl"), mediaName);
			track.setVideo(player.getControl("VideoControl") != null);
        }

        // The delete-lyrics command is removed for every track and put back below only when a
        // lyrics file exists.
        removeCommand(deleteLyricsItem);
        if (!track.isVideo()) {
           	Track t = track;
           	PlayerScreen s = this;
           	int panelShown = 0;
           	// panelShown becomes 1 when the info panel is already in the content area. Otherwise
           	// the content, such as a previous video view, is cleared and the panel is added.
           	if (s.contentPanel.contains(s.bottomPanel)) {
				panelShown = 1;
			} else {
				s.contentPanel.removeAll();
           		s.contentPanel.addComponent("Center", s.bottomPanel);
           	}
			s.albumLabel.setText(t.getAlbum());
			s.artistLabel.setText(t.getArtist());
			track = t;
			
			s.setTitle(track.getDisplayName());
			s.getTitleLabel().setIcon(null);
			s.getTitleLabel().startTicker(100L, true);
            s.removeCommand(s.fullscreenItem);

			Label titleLabel = new Label(t.getTitle());
			titleLabel.getStyle().setBgTransparency(150);
			
			// The title is swapped with an animated transition only when the panel was already
			// shown, the device is fast and this screen is current. Low-end devices get a null
			// transition, and in every other case the label is replaced directly.
			if ((panelShown != 0) && DeviceInfo.isFast() && AppManager.getInstance().getCurrentScreen() == s) {
				s.titlePanel.replace(s.titlePanel.getComponentAt(0), titleLabel, AppManager.getInstance().isLowEndDevice() ? null : DrawableFactory.createTransition(500, true));
			} else {
				s.titlePanel.removeAll();
				s.titlePanel.addComponent("Center", titleLabel);
			}
			
			s.lyricsView.removeAll();

			// Lyrics are loaded only when the track names a lyrics path and reports having lyrics.
			if ((t.getLyricsPath() != null) && t.hasLyrics()) {
				try {
					s.lyrics = LyricsLoader.forTrack(t);
					
					if (s.lyrics != null) {
					    if (s.lyrics.getComponentCount() > 0)
					    {
					        // Links the first lyrics line to the play button above it and the
					        // progress bar below it for key navigation.
					        s.lyrics.getComponentAt(0).setNextFocusUp(s.playButton);
							s.lyrics.getComponentAt(0).setNextFocusDown(s.progressBar);
					    }
						s.lyricsView.addComponent("Center", s.lyrics);
					}
					
					FileConnection lyricsFile = (FileConnection) Connector.open(t.getLyricsPath(), Connector.READ);
		            if (lyricsFile.exists())
		            {
		                // Places the command in the middle of the command list, for example at
		                // index 2 when there are 5 commands.
		                s.insertCommand(s.deleteLyricsItem, s.getCommandCount() / 2);
		            }	
					lyricsFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        } else {
            PlayerScreen s = this;
            // Video branch: the view shows the player's video in the center of contentPanel, the
            // title is blanked and the fullscreen command is offered.
            VideoView vc = new VideoView(s.player);
            vc.getStyle().setPadding(0, 0, 0, 0);
			vc.getStyle().setMargin(10, 10, 10, 10);
			vc.getStyle().setBgTransparency(0);
            vc.setPreferredSize(new Size(10, 10));
            s.contentPanel.addComponent("Center", vc);
			vc.setVisible(true);
			s.setTitle("");
			s.getTitleLabel().setIcon(null);
			s.getTitleLabel().stopTicker();
            s.addCommand(s.fullscreenItem);
        }
        // Set only after the content is built, so currentTrack describes what is on screen when
        // show runs.
        currentTrack = track;
		show();
	}

	public final void keyPressed(int code) {
        // In full-screen video, key presses are not passed to the superclass.
        if (currentTrack != null && currentTrack.isVideo() && videoMode) {
            return;
        }
		super.keyPressed(code);
	}

	/**
	 * In full-screen video: fire leaves full screen, left and right seek by 3 s, up and down step volume by 4,
	 * and other actions are ignored.
	 */
	public final void handleGameKey(int code) {
        int game = AppManager.getInstance().getGameAction(code);
        if (currentTrack != null && currentTrack.isVideo() && videoMode) {
            if (game == Canvas.FIRE) {
                switchFullscreen(false);
                return;
            } else if (game == Canvas.LEFT) {
                seek(false);
                return;
            } else if (game == Canvas.RIGHT) {
                seek(true);
                return;
            } else if (game == Canvas.UP) {
                // Example: from 98, up gives 102, which setVolume clamps to 100.
                setVolume(0, volumeLevel + 4);
                return;
            } else if (game == Canvas.DOWN) {
                setVolume(0, volumeLevel - 4);
                return;
            } else {
                return;
            }
        }
        super.handleGameKey(code);
	}

	/**
	 * Any tap in full-screen video leaves full screen.
	 */
	public final void handlePointer(int x, int y) {
        if (currentTrack != null && currentTrack.isVideo() && videoMode) {
            switchFullscreen(false);
            return;
        }
		super.handlePointer(x, y);
	}

	public final void paint(Painter g) {
        if (currentTrack != null && currentTrack.isVideo() && videoMode) {
            // Only a black background is drawn in full-screen video; the screen's components are
            // skipped.
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            return;
        }
		super.paint(g);
	}

	public final void actionPerformed(CommandEvent event) {
		// Without a player there is nothing to toggle, so play, next and previous presses are
		// ignored.
		if (player == null) {
			return;
		}
		try {
			if (event.getSource().equals(playButton)) {
				// Pause path: the position is saved before stopping, so a later press can seek
				// back to it.
				if (player.getState() == Player.STARTED) {
					lastMediaTime = player.getMediaTime();
					player.stop();
					if (ticker != null) {
						ticker.pause();
					}
					playButton.setIcon(playButtonImages[0]);
				    playButton.setPressedIcon(playButtonImages[3]);
				    playButton.setFocusedIcon(playButtonImages[1]);
				} else {
					// Resume path: zero means start from wherever the player is. A saved time is
					// restored only while the ticker exists. Otherwise, after end of media or a
					// new track, the player is set to 100 microseconds, near the start.
					if (lastMediaTime == 0) {
						player.start();
					} else {
						try {
							if (ticker != null) {
								player.setMediaTime(lastMediaTime);
							} else {
								lastMediaTime = 100;
								player.setMediaTime(lastMediaTime);
							}
						} catch (MediaException mex) {
						} finally {
							player.start();
						}
					}
					Component mvc = contentPanel.getComponentAt(0);

					if (mvc instanceof VideoView) {
						// On platforms whose microedition.platform property contains NOKIA, in any
						// case, the video view is refreshed after starting.
						if (String.valueOf(System.getProperty("microedition.platform")).toUpperCase().indexOf("NOKIA") >= 0) {
							VideoView vc = (VideoView)mvc;
	
							vc.refreshVideo();
						}
					}
					if (currentTrack != null) {
						currentTrack.setPlaying(true);
					}

					// A new ticker is begun on the event thread, either directly or through
					// runLater, and its loop runs on a new thread; an existing ticker is only
					// resumed.
					if (ticker == null) {
						ticker = new ProgressUpdater(this);
						BackgroundTask at = ticker;
						if (AppManager.getInstance().isEventThread()) {
							at.begin();
						} else {
							AppManager.getInstance().runLater(new TaskStarter(at));
						}
						Thread t = new Thread(new TaskLoop(at));
						t.start();
					} else {
						ticker.resume();
					}
					playButton.setIcon(pauseButtonImages[0]);
				    playButton.setPressedIcon(pauseButtonImages[3]);
				    playButton.setFocusedIcon(pauseButtonImages[1]);
				}
				return;
			}

			// Next and previous step the playlist cursor with wrap-around, load the track and
			// start it with a simulated play press. Without a playlist they do nothing.
			if (event.getSource().equals(nextButton)) {
				if (playlist != null) {
					Track track = playlist.nextTrack();

					if (track != null) {
						playMedia(track, track.getPath());
						actionPerformed(new CommandEvent(playButton));
					}
				}
			} else if (event.getSource().equals(previousButton)) {
				if (playlist != null) {
					Track track = playlist.previousTrack();

					if (track != null) {
						playMedia(track, track.getPath());
						actionPerformed(new CommandEvent(playButton));
					}
				}
			}
		} catch (MediaException mex) {
            lyricsView.removeAll();
            mex.printStackTrace();
        } catch (SecurityException ex) {
            lyricsView.removeAll();
            Dialog.show("Permission", "Application is not allowed to access files on the device.\nPlease exit MajiPlayer and enable read/write permissions goto player-support.example for further details and help.", "OK", "");
        }
	}

	/**
	 * MMAPI reports durations in microseconds. Example: 185,000,000 gives 3 minutes with a
	 * remainder of 5,000,000, which is 5 seconds, shown as 3:05. An unknown duration of -1 gives 0
	 * and 0, shown as 0:00.
	 */
	private void updateDurationLabel() {
		long duration = player.getDuration();

		int totalMin = (int)(duration / (60 * 1000 * 1000));

		duration %= (60 * 1000 * 1000);
		int totalSecs = (int)duration / (1000 * 1000);
        String minutes = ("" + totalMin);
		String seconds = ("" + totalSecs);

		if (totalSecs < 10) {
			seconds = ("0" + seconds);
		}
		durationLabel.setText(minutes + ":" + seconds);
		elapsedLabel.setText("0:00");
	}

	/**
	 * Steps the media time by 3,000,000 microseconds, which is 3 s, between a stop and a start.
	 * The player is restarted in finally even if setting the time fails.
	 */
	private void seek(boolean forward) {
		long mediaTime = player.getMediaTime();

		try {
			player.stop();
			long increment = 3000000;

			if (forward) {
				player.setMediaTime(mediaTime + increment);
			} else {
				player.setMediaTime(mediaTime - increment);
			}
		} catch (MediaException mex) {
			mex.printStackTrace();
		} finally {
			try {
				player.start();
			} catch (MediaException mex) {
				mex.printStackTrace();
			}
		}
	}

	/**
	 * The video view is taken to be the first component of contentPanel; audio tracks are left
	 * alone.
	 */
	public final void setVideoVisible(boolean visible) {
		if (currentTrack != null && currentTrack.isVideo()) {
			Component videoCard = contentPanel.getComponentAt(0);
			
			videoCard.setVisible(visible);
		}
	}

	public final void setVolume(int type, int level) {
		// Clamps to 0 to 100 and remembers the level even with no open player, so the next
		// playMedia applies it; for example -3 becomes 0.
		if (level > 100) {
			level = 100;
		}
		if (level < 0) {
			level = 0;
		}
		volumeLevel = level;
		
		if ((player != null) && (player.getState() != Player.CLOSED)) {
			VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
			volumeControl.setLevel(level);
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		// On end of media the ticker is stopped and dropped, and the play image is restored unless
		// video is full screen. A playlist then moves to its next track, wrapping at the end, and
		// starts it.
		if ((event != null) && (event.equals("endOfMedia"))) {
			ticker.stop();
			ticker = null;
			if (!videoMode) {
			    playButton.setIcon(playButtonImages[0]);
		        playButton.setPressedIcon(playButtonImages[3]);
		        playButton.setFocusedIcon(playButtonImages[1]);
		    }
			if (playlist != null) {
				Track track = playlist.nextTrack();
				playMedia(track, track.getPath());
				actionPerformed(new CommandEvent(playButton));
			}
		}
	}

	/**
	 * Reloads every skin image and reapplies it, choosing the pause images for the play button
	 * while the player is started.
	 */
	public final void refreshSkin() {
		super.updateAll();
		
		volumeBar.setImages(
			MajiPlayerMidlet.getImage("volume_empty.png"),
			MajiPlayerMidlet.getImage("volume_full.png"),
			MajiPlayerMidlet.getImage("volume_selected.png"));
			
		progressBar.setImages(
			MajiPlayerMidlet.getImage("progress_empty.png"),
			MajiPlayerMidlet.getImage("progress_full.png"),
			MajiPlayerMidlet.getImage("progress_selected.png"));
		
		loadButtonImages();

		setButtonImages(previousButton, previousButtonImages);
		
		if (isPlaying())
		    setButtonImages(playButton, pauseButtonImages);
		else
		    setButtonImages(playButton, playButtonImages);
		
		setButtonImages(nextButton, nextButtonImages);
		bottomPanel.updateAll();
	}
	
	public final boolean isPlaying()
    {
        if (player != null && player.getState() == Player.STARTED)
        {
            return true;
        }
        return false;
    }
	
	/**
	 * Closes the player, marks the track as not playing and removes a video view. The fields are
	 * reset even when no player exists.
	 */
	public final void release() {
		
		if (player != null) {
			
    	    player.close();
            if (currentTrack != null) {
                currentTrack.setPlaying(false);
                if (currentTrack.isVideo()) {
                    contentPanel.removeAll();
                }
			}
			lastMediaTime = 0;
		}
		player = null;
        currentTrack = null;
        System.gc();
        lastMediaTime = 0;
	}
	
	protected final void onShow() {
		super.onShow();
		// Clears a pressed state left on the play button and resumes a paused ticker.
		if (playButton.isPressed()) {
		    playButton.released();
		}
		if (ticker != null) {
			ticker.resume();
		}
	}
	
	/**
	 * The ticker and video card are paused and hidden while the command dialog is up, and
	 * restored only when the result is "Cancel".
	 */
	protected final Command onCommand(Dialog sender) {
		if (ticker != null) {
			ticker.pause();
		}

		setVideoVisible(false);
		Command result = super.onCommand(sender);
		
		if (result.getName().equals("Cancel")) {
			setVideoVisible(true);
			if (ticker != null) {
				ticker.resume();
			}
		}
		
		return result;
	}
	
	protected final void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // Same margin calculation as in the constructor, rerun with the new display width.
        int freeSpace = (AppManager.getInstance().getDisplayWidth() - buttonRow.getPreferredWidth()) / 2 - volumeBar.getPreferredWidth();

		buttonRow.getStyle().setMargin(1, Math.max(freeSpace, 0));
    }

	// Accessors used by the helper tasks and commands of this screen.
	static void seekStep(PlayerScreen screen, boolean forward) {
		screen.seek(forward);
	}

	static Track currentTrackOf(PlayerScreen screen) {
		return screen.currentTrack;
	}

	static Container lyricsViewOf(PlayerScreen screen) {
		return screen.lyricsView;
	}

	// always requests switchFullscreen(true), whatever flag is passed
	static void enterFullscreen(PlayerScreen screen, boolean fullscreen) {
		screen.switchFullscreen(true);
	}

	static ProgressUpdater tickerOf(PlayerScreen screen) {
		return screen.ticker;
	}

	static boolean isVideoMode(PlayerScreen screen) {
		return screen.videoMode;
	}

	/**
	 * Returns the value it stored so callers can use the call in an expression.
	 */
	static boolean setVideoMode(PlayerScreen screen, boolean videoMode) {
		screen.videoMode = videoMode;
		return videoMode;
	}

	static Container contentPanelOf(PlayerScreen screen) {
		return screen.contentPanel;
	}

	static Player setPlayer(PlayerScreen screen, Player player) {
		screen.player = player;
		return player;
	}

	static Player playerOf(PlayerScreen screen) {
		return screen.player;
	}

	static LyricsLoader lyricsOf(PlayerScreen screen) {
		return screen.lyrics;
	}

	static Label elapsedLabelOf(PlayerScreen screen) {
		return screen.elapsedLabel;
	}

	static Slider progressBarOf(PlayerScreen screen) {
		return screen.progressBar;
	}

	static Label durationLabelOf(PlayerScreen screen) {
		return screen.durationLabel;
	}

	static void refreshDuration(PlayerScreen screen) {
		screen.updateDurationLabel();
	}

	// InputListener: the volume slider reports its new level here.
	public final void onInput(int type, int value) {
		setVolume(type, value);
	}

	// Fullscreen: switches the video mode on its own thread (switchFullscreen, as enterFullscreen does).
	static void requestFullscreen(PlayerScreen screen, boolean fullscreen) {
		screen.switchFullscreen(fullscreen);
	}
}
