// Stand-in for the device's JSR-184 (M3G) renderer: binds a keyframe sequence and its controller to an animated property.
package javax.microedition.m3g;

public class AnimationTrack extends Object3D {
    public static final int ORIENTATION = 268;
    public static final int SCALE = 270;
    public static final int TRANSLATION = 275;
    public static final int VISIBILITY = 276;

    private final KeyframeSequence sequence;
    private final int property;
    private AnimationController controller;

    /**
     * Neither argument is checked here; M3G's constructor throws NullPointerException for a null
     * sequence and IllegalArgumentException for an unknown property.
     */
    public AnimationTrack(KeyframeSequence sequence, int property) {
        this.sequence = sequence;
        this.property = property;
    }

    public KeyframeSequence getKeyframeSequence() {
        return sequence;
    }

    public int getTargetProperty() {
        return property;
    }

    public void setController(AnimationController controller) {
        this.controller = controller;
    }

    public AnimationController getController() {
        return controller;
    }
}
