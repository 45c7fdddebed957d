/*
 * Opens an input stream for a URL through the Java ME Connector; the constructor ignores its
 * AdManager argument.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

final class ConnectorStreamOpener extends StreamOpener
{
	ConnectorStreamOpener(final AdManager adManager) {
    }
    
    public final InputStream openStream(final String s) throws IOException {
        return Connector.openInputStream(s);
    }
}
