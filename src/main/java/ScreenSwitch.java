/**
 * Attaches a component to a host Screen or detaches it. Only a real change of state does anything:
 * activating sets the item's screen and calls attachSwitch, and deactivating clears its parent and
 * refreshes the host's items. It starts inactive, with the item already pointing at the host.
 */
final class ScreenSwitch {
    public final void setActive(boolean activate) {
        if (this.active != activate) {
            this.active = activate;
            if (this.active) {
                this.item.setScreen(this.host);
                this.host.attachSwitch(this);
            } else {
                this.item.setParent(null);
                this.host.refreshItems();
            }

        }
    }

    public final Component getItem() {
        return this.item;
    }

    public ScreenSwitch(Screen host, Component item) {
        this.active = false;
        this.host = host;
        this.item = item;
        item.setScreen(host);
    }

    private Component item;
    private boolean active;
    private Screen host;
}
