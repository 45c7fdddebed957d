/*
 * Fetches the provider list for a user name and password on whatever thread runs it, and appends
 * each entry to the caller's vector. The caller reads the results from that vector once run
 * returns.
 */
import java.io.IOException;
import java.util.Vector;

final class ProviderFetchTask implements Runnable
{
	private final String userName;
	private final String password;
	private final Vector result;
	private final CincopaSyncManager owner;
	ProviderFetchTask(final CincopaSyncManager manager, final String userName, final String password, final Vector vector) {
        this.owner = manager;
        this.userName = userName;
        this.password = password;
        this.result = vector;
    }
    
    public final void run() {
        try {
            final Vector fetchProviders = CincopaSyncManager.fetchProviders(this.owner, this.userName, this.password);
            for (int i = 0; i < fetchProviders.size(); ++i) {
                this.result.addElement(fetchProviders.elementAt(i));
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
