// Stand-in for the device's JSR-184 (M3G) renderer: maps world time to sequence time (position + speed * elapsed world time).
package javax.microedition.m3g;

public class AnimationController extends Object3D {
    private int activeStart;
    private int activeEnd;
    private float speed = 1f;
    private float referenceSequenceTime;
    private int referenceWorldTime;

    /** start == end means always active. */
    public void setActiveInterval(int start, int end) {
        activeStart = start;
        activeEnd = end;
    }

    public int getActiveIntervalStart() {
        return activeStart;
    }

    public int getActiveIntervalEnd() {
        return activeEnd;
    }

    boolean isActive(int worldTime) {
        return activeStart == activeEnd || (worldTime >= activeStart && worldTime < activeEnd);
    }

    public void setSpeed(float speed, int worldTime) {
        referenceSequenceTime = getPosition(worldTime);
        referenceWorldTime = worldTime;
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setPosition(float sequenceTime, int worldTime) {
        referenceSequenceTime = sequenceTime;
        referenceWorldTime = worldTime;
    }

    public float getPosition(int worldTime) {
        return referenceSequenceTime + speed * (worldTime - referenceWorldTime);
    }
}
