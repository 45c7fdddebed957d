// Stand-in for the device's JSR-184 (M3G) renderer: a scene graph node with its parent and visibility.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    private boolean renderingEnabled = true;

    void apply(int property, float[] value) {
        if (property == AnimationTrack.VISIBILITY) {
            renderingEnabled = value[0] >= 0.5f;
        } else {
            super.apply(property, value);
        }
    }
}
