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

    public void translate(float tx, float ty, float tz) {
        setTranslation(translation[0] + tx, translation[1] + ty, translation[2] + tz);
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    /** angle in degrees about the axis (ax, ay, az). */
    public void setOrientation(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        float half = (float) Math.toRadians(angle) / 2;
        float s = length == 0 ? 0f : (float) Math.sin(half) / length;
        setQuaternion(new float[] {ax * s, ay * s, az * s, (float) Math.cos(half)});
    }

    /** Fills angleAxis with the angle in degrees and the unit axis. */
    public void getOrientation(float[] angleAxis) {
        float w = Math.max(-1f, Math.min(1f, orientation[3]));
        float s = (float) Math.sqrt(1 - w * w);
        angleAxis[0] = (float) Math.toDegrees(2 * Math.acos(w));
        for (int i = 0; i < 3; i++) {
            angleAxis[i + 1] = s == 0 ? 0f : orientation[i] / s;
        }
    }

    public void setScale(float sx, float sy, float sz) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }

    public void getScale(float[] xyz) {
        System.arraycopy(scale, 0, xyz, 0, 3);
    }

    /** translation * rotation * scale */
    public void getCompositeTransform(Transform transform) {
        transform.setIdentity();
        transform.postTranslate(translation[0], translation[1], translation[2]);
        transform.postRotateQuat(orientation[0], orientation[1], orientation[2], orientation[3]);
        transform.postScale(scale[0], scale[1], scale[2]);
    }

    private void setQuaternion(float[] q) {
        float length = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        for (int i = 0; i < 4; i++) {
            orientation[i] = length == 0 ? (i == 3 ? 1f : 0f) : q[i] / length;
        }
    }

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
