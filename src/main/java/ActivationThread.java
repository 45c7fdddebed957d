/*
 * Activates a registration key online on a background thread. run sends the AdManager's device
 * code and the key to an activation servlet and reads one string back. The replies "e" and "i"
 * show a connection-error or invalid-key dialog and exit the midlet. Any other reply is checked
 * with AdManager.validateCodeFor, and a result starting with VE passes the owner, listener, text
 * screen, result and reply to completeRegistration.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ActivationThread extends Thread {
    public final void run() {
        try {
            String url = "http://examplesoft.example/ActivationServer/ActivationServlet?c=" + AdManager.getDeviceCodeOf(this.owner) + "&k=" + this.key + "&p=" + "100";
            HttpConnection connection;
            // Mode 1 is Connector.READ, so the connection is only read from.
            DataInputStream in = (connection = (HttpConnection)Connector.open(url, 1)).openDataInputStream();
            // The whole reply is one readUTF string, so the server must put a two-byte length
            // before the text.
            String response = in.readUTF();
            in.close();
            connection.close();
            if (response.equals("e")) {
                Dialog.show("Connection Error", "Error connecting to activation server, please try again later", "OK", "");
                MajiPlayerMidlet.exit();
            }

            if (response.equals("i")) {
                Dialog.show("Invalid Key", "The registration key has been used to activate a phone before and has expired. Contact support@examplesoft.example if you think this message is incorrect", "OK", "");
                MajiPlayerMidlet.exit();
            }

            String error = AdManager.validateCodeFor(this.owner, AdManager.getDeviceCodeOf(this.owner), response);
            if (error.startsWith("VE")) {
                AdManager.completeRegistration(this.owner, this.listener, this.screen, error, response);
            } else {
                Dialog.show("Invalid Key", "The key you have provided is designed for use with a different examplesoft product", "OK", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Dialog.show("Error", "Networking error occured: " + e, "OK", "");
            MajiPlayerMidlet.exit();
        }
    }

    ActivationThread(AdManager owner, String key, Container listener, TextInput screen) {
        this.owner = owner;
        this.key = key;
        this.listener = listener;
        this.screen = screen;
    }

    private final String key;
    private final Container listener;
    private final TextInput screen;
    private final AdManager owner;
}
