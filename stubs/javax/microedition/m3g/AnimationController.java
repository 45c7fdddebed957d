// Stand-in for the device's JSR-184 (M3G) renderer: maps world time to sequence time (position + speed * elapsed world time).
package javax.microedition.m3g;

/**
 * No setters are provided, so speed stays 1 and all other values stay 0, unlike M3G, which has
 * setSpeed, setPosition and setActiveInterval.
 */
public class AnimationController extends Object3D {
    private int activeStart;
    private int activeEnd;
    private float speed = 1f;
    private float referenceSequenceTime;
    private int referenceWorldTime;

    boolean isActive(int worldTime) {
        return activeStart == activeEnd || (worldTime >= activeStart && worldTime < activeEnd);
    }

    public float getPosition(int worldTime) {
        return referenceSequenceTime + speed * (worldTime - referenceWorldTime);
    }
}
