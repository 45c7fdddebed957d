/**
 * The Albums category as a 3D cover flow ("3D Album View" on and M3G present). The artist and
 * album labels under it follow the selected album; fire opens the album (MediaSelectAction).
 */
final class AlbumCoverView extends CoverFlowView {
    private final StartPlayerAction action;
    private final Label artistLabel;
    private final Label albumLabel;
    private boolean built;

    AlbumCoverView(StartPlayerAction action, ListModel albums, Label artistLabel, Label albumLabel) {
        super(albums);
        this.action = action;
        this.artistLabel = artistLabel;
        this.albumLabel = albumLabel;
    }

    /** The scene is built once, when the view first joins the shown screen. */
    protected final void initComponent() {
        super.initComponent();
        // initComponent runs again after a deinitialize, and this flag keeps the scene from being
        // built a second time.
        if (!built) {
            built = true;
            buildScene();
        }
    }

    /** Up and down turn the covers again once the focus is back (left/right let it leave). */
    protected final void focusGained() {
        super.focusGained();
        setHandlesInput(true);
    }

    /** The per-frame step moves the covers toward the selected album. */
    public final boolean animate() {
        // Before the scene exists, this reports no change, so nothing is repainted.
        return built && updateAnimation();
    }

    protected final void syncSelection() {
        super.syncSelection();
        GroupListModel albums = (GroupListModel) getModel();
        // The labels show the first track of the selected album group.
        Track track = (Track) albums.getGroup(albums.getSelectedIndex()).getItemAt(0);
        artistLabel.setText(track.getArtist());
        albumLabel.setText(track.getAlbum());
        // The labels sit outside this view, so the music panel around them is repainted.
        MusicScreen.getMusicPanel(StartPlayerAction.getOwner(action)).repaint();
    }
}
