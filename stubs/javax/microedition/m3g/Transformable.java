// Stand-in for the device's JSR-184 (M3G) renderer: translation, orientation (kept as a quaternion) and scale of a node or texture.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private final float[] translation = new float[3];
    private final float[] orientation = {0f, 0f, 0f, 1f};
    private final float[] scale = {1f, 1f, 1f};

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void setScale(float sx, float sy, float sz) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }

    private void setQuaternion(float[] q) {
        float length = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        for (int i = 0; i < 4; i++) {
            orientation[i] = length == 0 ? (i == 3 ? 1f : 0f) : q[i] / length;
        }
    }

    /**
     * Each sampled track value replaces the property outright, whereas M3G sums the tracks that
     * target one property, each weighted by its controller's weight.
     */
    void apply(int property, float[] value) {
        if (property == AnimationTrack.TRANSLATION) {
            setTranslation(value[0], value[1], value[2]);
        } else if (property == AnimationTrack.ORIENTATION) {
            setQuaternion(value);
        } else if (property == AnimationTrack.SCALE) {
            setScale(value[0], value[value.length > 1 ? 1 : 0], value[value.length > 2 ? 2 : 0]);
        } else {
            super.apply(property, value);
        }
    }
}
