/**
 * Mirrors the sync manager's status in the label's state. Once started, it requests refreshes at
 * an interval of 200. On each refresh it copies the status when it differs and returns the
 * superclass's refresh result.
 */
final class SyncStatusLabel extends Label
{
	private final CincopaSyncManager manager;
	SyncStatusLabel(final CincopaSyncManager manager, final String s) {
        super(s);
        this.manager = manager;
    }
    
    public final void onStart() {
        super.onStart();
        this.setRefreshInterval(200L, true);
    }
    
    public final boolean refresh() {
        final boolean refresh = super.refresh();
        if (CincopaSyncManager.getStatus(this.manager) != this.getState()) {
            this.setState(CincopaSyncManager.getStatus(this.manager));
        }
        return refresh;
    }
}
