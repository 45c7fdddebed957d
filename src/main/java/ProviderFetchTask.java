import java.io.IOException;
import java.util.Vector;

/**
 * Fetches providers and appends them to the caller's vector.
 */
final class ProviderFetchTask implements Runnable
{
	private final String baseUrl;
	private final String pathName;
	private final Vector result;
	private final CincopaSyncManager owner;
	ProviderFetchTask(final CincopaSyncManager adManager, final String s, final String s2, final Vector vector) {
        this.owner = adManager;
        this.baseUrl = s;
        this.pathName = s2;
        this.result = vector;
    }
    
    public final void run() {
        try {
            // Appending starts only after the fetch succeeds. On IOException the vector is
            // unchanged.
            final Vector fetchProviders = CincopaSyncManager.fetchProviders(this.owner, this.baseUrl, this.pathName);
            for (int i = 0; i < fetchProviders.size(); ++i) {
                this.result.addElement(fetchProviders.elementAt(i));
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
