/*
 * Fetches one provider's folder tree for the given credentials and copies every top-level entry
 * into the caller's Hashtable. The caller reads the tree from that table once run returns.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

final class TreeFetchTask implements Runnable
{
	private final String userName;
	private final String password;
	private final String providerId;
	private final Hashtable result;
	private final CincopaSyncManager owner;
	TreeFetchTask(CincopaSyncManager manager, String userName, String password, String providerId, Hashtable hashtable) {
        this.owner = manager;
        this.userName = userName;
        this.password = password;
        this.providerId = providerId;
        this.result = hashtable;
    }
    
    public final void run() {
        try {
            final Hashtable fetchTree = CincopaSyncManager.fetchTree(this.owner, this.userName, this.password, this.providerId);
            // Entries are copied key by key into the caller's table rather than replacing it,
            // because the caller holds that same object.
            final Enumeration<Object> keys = fetchTree.keys();
            while (keys.hasMoreElements()) {
                final Object nextElement = keys.nextElement();
                this.result.put(nextElement, fetchTree.get(nextElement));
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
