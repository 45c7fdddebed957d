/**
 * Holds a named, ordered list of tracks stored in the playlists record store, with a cursor that
 * nextTrack and previousTrack move with wrap-around. parse and serialize convert the list to and
 * from a line of track record ids. setLooping(false) also clears the playing flag of every track.
 */
public final class Playlist extends StoredRecord {
	private String name = "";
	private TrackList tracks = new TrackList();
	/**
	 * Starts at -1, so the first nextTrack returns index 0.
	 */
	private int currentIndex = -1;
	private boolean looping;

	public Playlist() {
		super("playlists");
	}

	public Playlist(String name) {
		this();
		this.name = name;
	}

	public final void setTracks(TrackList tracks) {
		this.tracks = tracks;
	}

	public final void addTrack(Track track) {
		for (int i = 0; i < tracks.size(); i++) {
			// A track equal to one already listed is ignored, and nothing is saved.
			if (track.equals(tracks.elementAt(i))) {
				return;
			}
		}

		tracks.addElement(track);
		save();
		close();
	}

	public final String getName() {
		return name;
	}

	public final Track nextTrack() {
		++currentIndex;

		// Wraps to the first track; for example, with 3 tracks, index 2 steps to 3 and becomes 0.
		if (currentIndex >= tracks.size()) {
		    currentIndex = 0;
		}
		return ((Track)tracks.elementAt(currentIndex));
	}

	public final Track previousTrack() {
		// Wraps from 0 to the last track; a fresh cursor of -1 also gives the last track.
		--currentIndex;
		if (currentIndex < 0) {
		    currentIndex = tracks.size() - 1;
		}
		return ((Track)tracks.elementAt(currentIndex));
	}
	
	public final void removeCurrentTrack()
	{
	    tracks.elementAt(currentIndex);
	    tracks.removeElementAt(currentIndex);
	}

	public final TrackList getTracks() {
		return tracks;
	}

	public final void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public final boolean isLooping() {
		return looping;
	}

	public final void setLooping(boolean looping) {
		this.looping = looping;
		if (!looping)
		{
			for (int j = 0; j < tracks.size(); j++) {
				Track track = (Track)tracks.elementAt(j);
				
				track.setPlaying(false);
			}
		}
	}

	// format: name;trackId;trackId;...
	public final void parse(String line) {
		int idx = line.indexOf(';');

		// Example: Mix;3;5 gives the name Mix and loads tracks 3 and 5. A line with no ';' after
		// its first character is taken wholly as the name.
		if (idx > 0) {
			name = line.substring(0, idx);
			
			line = line.substring(idx + 1, line.length());
			idx = line.indexOf(';');

			while (idx > 0) {
				int id = Integer.parseInt(line.substring(0, idx));
				Track track = new Track();
				
				track.load(id);
				// Tracks whose load leaves a negative record id are skipped.
				if (track.getRecordId() >= 0) {
					tracks.addElement(track);
				}
				
				line = line.substring(idx + 1, line.length());
				idx = line.indexOf(';');
			}
			int id = Integer.parseInt(line.substring(0, line.length()));
			Track track = new Track();
			
			track.load(id);
			if (track.getRecordId() >= 0) {
				tracks.addElement(track);
			}
		} else {
			name = line.substring(0, line.length());
		}
	}

	public final String serialize() {
		String line = name + ";";
		
		for (int i = 0; i < tracks.size(); i++) {
			Track track = (Track)tracks.elementAt(i);
			line = line + ("" + track.getRecordId() + ";");
		}
		// Drops the trailing ';', so Mix with tracks 3 and 5 gives Mix;3;5, and an empty list
		// gives just Mix.
		line = line.substring(0, line.length() - 1);
		return line;
	}
}
