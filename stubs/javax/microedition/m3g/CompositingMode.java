// Stand-in for the device's JSR-184 (M3G) renderer: blending and buffer-write settings.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int REPLACE = 68;

    private int blending = REPLACE;
    private boolean alphaWrite = true;
    private boolean depthTest = true;

    /**
     * Keeps any int, where M3G throws IllegalArgumentException for a mode that is not one of its
     * blending constants.
     */
    public void setBlending(int mode) {
        blending = mode;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }
}
