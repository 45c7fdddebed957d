import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import org.microemu.MIDletBridge;

/**
 * Test helper: starts MajiPlayerMidlet once per JVM in MicroEmulator's headless host, the way the host
 * starts it (memory RMS, file roots under the test's user.home), with the stand-in server as its HTTP
 * proxy, and drives it through the display's key events.
 */
final class Emulator {
    /**
     * Negative codes as the display's key events take them; key() sends each as a press then a
     * release.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static MajiPlayerMidlet midlet;

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Starts only on the first call; later tests get the same MIDlet, screens and in-memory RMS,
     * so a test may begin where the one before it left off.
     */
    static synchronized MajiPlayerMidlet start() throws Exception {
        if (midlet == null) {
            startServer();
            System.setProperty("microedition.m3g.version", "1.0");
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "MajiPlayerMidlet", "--propertiesjad", "MajiPlayer.jad"});
            // The current MIDlet is read only after the player screen is up, so the bridge holds
            // the one just started.
            await("the player screen", () -> current() instanceof PlayerScreen);
            midlet = (MajiPlayerMidlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    private static void startServer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server.StandInServer.main(new String[] {String.valueOf(port), "stubs/server-data"});
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The emulator's first file root, shown to the MIDlet as file:///c/. */
    static File root() {
        File f = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
        f.mkdirs();
        return f;
    }

    static File write(String name, byte[] data) throws IOException {
        File f = new File(root(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** A mono 8 kHz 16-bit PCM WAV of the given length, a quiet tone. */
    static byte[] wav(double seconds) throws IOException {
        // 20 seconds gives 160000 samples and 320000 PCM bytes, before the WAV header.
        int samples = (int) (8000 * seconds);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // Amplitude 1000 of 32767; one cycle every 20π samples, about 127 Hz at 8 kHz. Low
            // byte first, to match the little-endian format below.
            short v = (short) (1000 * Math.sin(i / 10.0));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(pcm),
                new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false), samples),
                javax.sound.sampled.AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    static Screen current() {
        return AppManager.getInstance().getCurrentScreen();
    }

    static void key(int code) throws Exception {
        DisplayImpl d = (DisplayImpl) AppManager.getInstance().getDisplay();
        DisplayImpl.onKeyPressed(d, code);
        DisplayImpl.onKeyReleased(d, code);
        // Gives the UI thread time to handle the key before the next one.
        Thread.sleep(150);
    }

    /** Runs the screen's command of that name on the UI thread, as its menu does. */
    static void choose(Screen s, String name) {
        for (int i = 0; i < s.getCommandCount(); i++) {
            final Command c = s.getCommand(i);
            if (c.getName().equals(name)) {
                // callSerially returns at once, so callers await the command's effect.
                AppManager.getInstance().callSerially(() -> s.dispatchCommand(c));
                return;
            }
        }
        throw new AssertionError("no command " + name + " on " + s.getTitle());
    }

    static void ui(Runnable r) {
        AppManager.getInstance().callAndWait(r);
    }

    /** The first component of that class in the tree, depth first. */
    static <T> T find(Container c, Class<T> k) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component x = c.getComponentAt(i);
            // A matching container is returned without looking inside it; otherwise containers are
            // searched before later siblings.
            T r = k.isInstance(x) ? k.cast(x) : x instanceof Container ? find((Container) x, k) : null;
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Runs a step that may block (a modal dialog) on its own thread. */
    static Thread spawn(Runnable r) {
        Thread t = new Thread(r);
        // Daemon, so a step left blocked on a dialog does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void await(String what, Condition c) throws Exception {
        // Polls every 50 ms for up to 15 s; an exception from the condition ends the wait at once.
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
