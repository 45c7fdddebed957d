// Stand-in for the device's JSR-184 (M3G) renderer: the base of every scene object; animate() applies its tracks (nothing is drawn).
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D {
    private final Vector tracks = new Vector();

    public void addAnimationTrack(AnimationTrack track) {
        tracks.addElement(track);
    }

    /** Samples every track whose controller is active at worldTime and sets the animated property; returns 0 (may change at once). */
    public int animate(int worldTime) {
        for (int i = 0; i < tracks.size(); i++) {
            AnimationTrack track = (AnimationTrack) tracks.elementAt(i);
            AnimationController controller = track.getController();
            if (controller != null && controller.isActive(worldTime)) {
                KeyframeSequence sequence = track.getKeyframeSequence();
                float[] value = new float[sequence.getComponentCount()];
                sequence.sample(controller.getPosition(worldTime), value);
                // Later tracks overwrite; M3G blends same-property tracks by controller weight.
                apply(track.getTargetProperty(), value);
            }
        }
        return 0;
    }

    /** Sets an animated property; subclasses handle the ones they have. */
    void apply(int property, float[] value) {
    }
}
