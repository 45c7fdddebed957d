/**
 * A "Select" command that acts only when no worker thread is alive. It builds a new track list
 * from the media list model's getTracks. If that list has any tracks, it starts a TrackLoader on a
 * new worker thread and calls showMenu(2). The loader receives the media list, or its container
 * when that container is neither the music panel nor null. While a worker runs, selecting does
 * nothing.
 */
final class SelectCommand extends Command
{
	private final MusicScreen owner;
	public SelectCommand(final MusicScreen library) {
        super("Select", MajiPlayerMidlet.getIcon("ok.png"), -1);
        this.owner = library;
    }
    
    public final void actionPerformed(final CommandEvent event) {
        if (MusicScreen.getWorker(this.owner) == null || !MusicScreen.getWorker(this.owner).isAlive()) {
            MusicScreen.setTrackList(this.owner, new ContainerWrapper(new TrackCellRenderer()));
            MusicScreen.getTrackList(this.owner).setModel(((GroupListModel)MusicScreen.getMediaList(this.owner).getModel()).getTracks());
            MusicScreen.getTrackList(this.owner).addActionListener(new TrackSelectListener(this));
            if (MusicScreen.getTrackList(this.owner).getModel().size() > 0) {
                Component item = MusicScreen.getMediaList(this.owner);
                if (item.getParent() != MusicScreen.getMusicPanel(this.owner) && item.getParent() != null) {
                    item = item.getParent();
                }
                MusicScreen.setWorker(this.owner, new Thread(new TrackLoader(this, item)));
                MusicScreen.getWorker(this.owner).start();
                this.owner.showMenu(2);
            }
        }
    }
    
    static MusicScreen getOwner(final SelectCommand command) {
        return command.owner;
    }
}
