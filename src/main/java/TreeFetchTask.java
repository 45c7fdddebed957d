import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fetches a tree and copies its entries into the caller's table, so whoever holds that table sees
 * the results once the thread ends.
 */
final class TreeFetchTask implements Runnable
{
	private final String baseUrl;
	private final String pathName;
	private final String query;
	private final Hashtable result;
	private final CincopaSyncManager owner;
	TreeFetchTask(CincopaSyncManager adManager, String s, String s2, String s3, Hashtable hashtable) {
        this.owner = adManager;
        this.baseUrl = s;
        this.pathName = s2;
        this.query = s3;
        this.result = hashtable;
    }
    
    public final void run() {
        try {
            // The fetch finishes before any copying starts, so on IOException the shared table is
            // left exactly as it was.
            final Hashtable fetchTree = CincopaSyncManager.fetchTree(this.owner, this.baseUrl, this.pathName, this.query);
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
