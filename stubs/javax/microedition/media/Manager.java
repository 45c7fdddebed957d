// Stand-in for the device's JSR-135 media engine: WAV (JDK javax.sound) and MP3 (mp3spi/jlayer) players over Connector
// locators, and a plain stand-in for its video decoder (3GP/MP4: duration and clock only, see SoundPlayer).
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import org.microemu.MIDletBridge;

public final class Manager {
    private Manager() {
    }

    /** The types SoundPlayer plays; the same for every protocol Connector opens. */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] {"audio/x-wav", "audio/wav", "audio/mpeg", "audio/mp3", "video/3gpp", "video/mp4"};
    }

    /** Reads the whole media behind the locator (file:///… through FileConnection) and decodes it. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        InputStream in = Connector.openInputStream(locator);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        Player player = new SoundPlayer(data.toByteArray());
        // The host closes registered players when the MIDlet is destroyed.
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
