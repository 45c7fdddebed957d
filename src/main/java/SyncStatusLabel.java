final class SyncStatusLabel extends StatusLabel
{
	private final SyncManager manager;
	SyncStatusLabel(final SyncManager adManager, final String s) {
        super(s);
        this.manager = adManager;
    }
    
    /**
     * Polls the manager every 200 ms.
     */
    public final void onStart() {
        super.onStart();
        this.setRefreshInterval(200L, true);
    }
    
    public final boolean refresh() {
        final boolean refresh = super.refresh();
        // The state is copied only when it differs from the shown one.
        if (SyncManager.getStatus(this.manager) != this.getState()) {
            this.setState(SyncManager.getStatus(this.manager));
        }
        return refresh;
    }
}
