/*
 * Creates and realizes a media Player for a URI, and only then releases the PlayerScreen's old
 * player and installs the new one. Failures are printed and rethrown as a RuntimeException
 * carrying the message. A SecurityException also sets slot 0 of the securityDenied array shared
 * with the caller, so that case can be told apart.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class PlayerLoader implements Runnable {
    public final void run() {
        Player newPlayer = null;
        try {
            (newPlayer = Manager.createPlayer(this.uri)).realize();
            this.owner.release();
            PlayerScreen.setPlayer(this.owner, newPlayer);
        } catch (SecurityException se) {
            se.printStackTrace();
            this.securityDenied[0] = true;
            throw new RuntimeException(se.getMessage());
        } catch (Throwable loadThrowable) {
            loadThrowable.printStackTrace();
            if (newPlayer != null) {
                // A player that was created but failed later is closed before the error is
                // rethrown.
                newPlayer.close();
            }
            throw new RuntimeException(loadThrowable.getMessage());
        }
    }

    PlayerLoader(PlayerScreen owner, String mediaUri, boolean[] securityDenied) {
        this.owner = owner;
        this.uri = mediaUri;
        this.securityDenied = securityDenied;
    }

    private final boolean[] securityDenied;
    private final String uri;
    private final PlayerScreen owner;
}
