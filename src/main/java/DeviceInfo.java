import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;

/** What the device can do: screen class, speed, optional 3D (JSR-184). */
final class DeviceInfo {
    private DeviceInfo() {
    }

    static boolean isLargeScreen() {
        AppManager m = AppManager.getInstance();
        // Uses the smaller side, so turning the screen does not change the class.
        return Math.min(m.getDisplayWidth(), m.getDisplayHeight()) >= 240;
    }

    /** Little memory for the screen size (see AppManager.isLowEndDevice). */
    static boolean isLowEnd() {
        return AppManager.getInstance().isLowEndDevice();
    }

    /** Fast enough for full screen effects. */
    static boolean isFast() {
        return !isLowEnd();
    }

    static boolean isM3GSupported() {
        // This property exists only with JSR-184. Check it before touching any
        // javax.microedition.m3g class.
        return System.getProperty("microedition.m3g.version") != null;
    }

    static Image2D createImage2D(int format, Image image) {
        return new Image2D(format, image.getNativeImage());
    }

    /** Binds the 3D renderer to g's target, lets the scene render itself, and releases it. */
    static void render3D(Painter g, boolean depthBuffer, int hints, Scene3D scene) {
        Graphics3D g3d = Graphics3D.getInstance();
        // Graphics3D is a single shared instance. Releasing in finally keeps a failed render from
        // leaving it bound, which would make the next bindTarget throw.
        g3d.bindTarget(g.getTarget(), depthBuffer, hints);
        try {
            scene.renderScene(g3d);
        } finally {
            g3d.releaseTarget();
        }
    }
}
