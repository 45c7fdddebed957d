final class ForwardingListener implements PointListener, InputListener {
    public final void onPoint(int x, int y) {
        this.owner.repaint();
    }

    private ForwardingListener(ItemPanel owner, byte ignore) {
        this.owner = owner;
    }

    ForwardingListener(ItemPanel owner) {
        this(owner, (byte) 0);
    }

    public final void onInput(int itemCount, int index) {
        this.owner.dispatchInput(itemCount, index);
    }

    private final ItemPanel owner;
}
