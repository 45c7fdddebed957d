final class SelectCommand extends Command
{
	private final LibraryScreen owner;
	public SelectCommand(final LibraryScreen library) {
        super("Select", MajiPlayerMidlet.getIcon("ok.png"), -1);
        this.owner = library;
    }
    
    public final void actionPerformed(final CommandEvent event) {
        // Ignored while a previous loader thread is still alive, so only one load runs at a time.
        if (LibraryScreen.getWorker(this.owner) == null || !LibraryScreen.getWorker(this.owner).isAlive()) {
            LibraryScreen.setTrackList(this.owner, new TrackList(new TrackCellRenderer()));
            LibraryScreen.getTrackList(this.owner).setItems(((TrackListModel)LibraryScreen.getMediaList(this.owner).getModel()).getTracks());
            LibraryScreen.getTrackList(this.owner).addSelectionListener(new TrackSelectListener(this));
            // With no tracks, no loader starts and the menu does not change.
            if (LibraryScreen.getTrackList(this.owner).getModel().getSize() > 0) {
                Widget item = LibraryScreen.getMediaList(this.owner);
                // The loader gets the media list's parent, except when that parent is the music
                // panel or the list has no parent.
                if (item.getParent() != LibraryScreen.getMusicPanel(this.owner) && item.getParent() != null) {
                    item = item.getParent();
                }
                LibraryScreen.setWorker(this.owner, new Thread(new TrackLoader(this, item)));
                LibraryScreen.getWorker(this.owner).start();
                this.owner.showMenu(2);
            }
        }
    }
    
    static LibraryScreen getOwner(final SelectCommand command) {
        return command.owner;
    }
}
