/**
 * Adapts a ListView to two listener types: a point change only repaints the list, and an input
 * event goes to its dataChanged with the same type and index.
 */
final class ForwardingListener implements PointListener, InputListener {
    public final void onPoint(int oldIndex, int newIndex) {
        this.owner.repaint();
    }

    private ForwardingListener(ListView owner, byte ignore) {
        this.owner = owner;
    }

    ForwardingListener(ListView owner) {
        this(owner, (byte) 0);
    }

    public final void onInput(int type, int index) {
        this.owner.dataChanged(type, index);
    }

    private final ListView owner;
}
