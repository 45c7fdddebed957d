/*
 * Delivers command events to the registered listeners on the event thread. A call from any other
 * thread parks the event in pending and schedules this object with callSerially; run later takes
 * the oldest parked event and re-enters fireEvent, which then finds itself on the event thread.
 */
import java.util.Vector;

/**
 * Action listeners fired on the event thread.
 */
public final class ListenerList implements Runnable {
    private final Vector listeners = new Vector();
    private final Vector pending = new Vector();

    public final void addListener(PlatformListener l) {
        listeners.addElement(l);
    }

    public final void removeListener(PlatformListener l) {
        listeners.removeElement(l);
    }

    public final void fireEvent(CommandEvent evt) {
        if (!AppManager.getInstance().isEventThread()) {
            pending.addElement(evt);
            AppManager.getInstance().callSerially(this);
            return;
        }
        // Delivery stops at the first listener that consumes the event, so listeners added later
        // never see it.
        for (int i = 0; i < listeners.size() && !evt.isConsumed(); i++) {
            ((PlatformListener) listeners.elementAt(i)).actionPerformed(evt);
        }
    }

    public final void run() {
        CommandEvent evt;
        synchronized (pending) {
            evt = (CommandEvent) pending.elementAt(0);
            pending.removeElementAt(0);
        }
        fireEvent(evt);
    }
}
