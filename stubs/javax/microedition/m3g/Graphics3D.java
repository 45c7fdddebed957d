// Stand-in for the device's JSR-184 (M3G) renderer: the render target binding, viewport and camera; clear() and render() draw nothing.
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    private Object target;
    private boolean depthBuffer;
    private int hints;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    private Camera camera;
    private final Transform cameraTransform = new Transform();

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** target is a javax.microedition.lcdui.Graphics (its clip becomes the viewport) or an Image2D. */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        // Rebinding without releaseTarget is accepted; M3G throws IllegalStateException.
        this.target = target;
        this.depthBuffer = depthBuffer;
        this.hints = hints;
        // Null or other target types are kept without a viewport; M3G throws.
        if (target instanceof javax.microedition.lcdui.Graphics) {
            javax.microedition.lcdui.Graphics g = (javax.microedition.lcdui.Graphics) target;
            setViewport(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        } else if (target instanceof Image2D) {
            setViewport(0, 0, ((Image2D) target).getWidth(), ((Image2D) target).getHeight());
        }
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Draws nothing: the stand-in has no rasteriser. */
    public void clear(Background background) {
    }

    /** Draws nothing: the stand-in has no rasteriser. */
    public void render(World world) {
    }

    /** A null transform is the identity. */
    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        if (transform == null) {
            cameraTransform.setIdentity();
        } else {
            cameraTransform.set(transform);
        }
    }

    /** No lights are kept (none are ever added), so there is nothing to drop. */
    public void resetLights() {
    }
}
