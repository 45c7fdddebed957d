// Stand-in for the device's JSR-184 (M3G) renderer: a camera node keeping its projection parameters.
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int projection = PARALLEL;
    private final float[] params = {2f, 1f, 0.1f, 1f};

    /**
     * No range checks, unlike M3G, which throws.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        set(PERSPECTIVE, fovy, aspectRatio, near, far);
    }

    private void set(int type, float fovy, float aspectRatio, float near, float far) {
        projection = type;
        params[0] = fovy;
        params[1] = aspectRatio;
        params[2] = near;
        params[3] = far;
    }
}
