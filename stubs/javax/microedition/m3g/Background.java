// Stand-in for the device's JSR-184 (M3G) renderer: the clear colour or image of a scene and how it is cleared.
package javax.microedition.m3g;

public class Background extends Object3D {
    public static final int BORDER = 32;
    public static final int REPEAT = 33;

    private int color;
    private Image2D image;
    private int imageModeX = BORDER;
    private int imageModeY = BORDER;
    private boolean colorClear = true;
    private boolean depthClear = true;

    public void setColor(int argb) {
        color = argb;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    /**
     * Takes any mode; M3G throws unless BORDER or REPEAT.
     */
    public void setImageMode(int modeX, int modeY) {
        imageModeX = modeX;
        imageModeY = modeY;
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setDepthClearEnable(boolean enable) {
        depthClear = enable;
    }
}
