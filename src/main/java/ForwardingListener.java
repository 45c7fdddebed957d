final class ForwardingListener implements PointListener, InputListener {
    public final void onPoint(int x, int y) {
        this.owner.repaint();
    }

    private ForwardingListener(ListView owner, byte ignore) {
        this.owner = owner;
    }

    ForwardingListener(ListView owner) {
        this(owner, (byte) 0);
    }

    public final void onInput(int itemCount, int index) {
        this.owner.dispatchInput(itemCount, index);
    }

    private final ListView owner;
}
