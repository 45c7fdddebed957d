// Stand-in for the device's JSR-184 (M3G) renderer: timed keyframe values, sampled by linear interpolation (normalised for quaternions).
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D {
    public static final int LINEAR = 176;
    public static final int SLERP = 177;
    public static final int SQUAD = 179;
    public static final int STEP = 180;
    public static final int CONSTANT = 192;
    public static final int LOOP = 193;

    private final int interpolation;
    private final int[] times;
    private final float[][] values;
    private int duration;
    private int repeatMode = CONSTANT;

    /**
     * Accepts any interpolation value, where M3G throws IllegalArgumentException for an undefined
     * one; here any value other than STEP, SLERP or SQUAD is sampled linearly.
     */
    public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
        this.interpolation = interpolation;
        times = new int[numKeyframes];
        values = new float[numKeyframes][numComponents];
    }

    public void setKeyframe(int index, int time, float[] value) {
        times[index] = time;
        System.arraycopy(value, 0, values[index], 0, values[index].length);
    }

    public int getComponentCount() {
        return values[0].length;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    /** The value at a sequence time; LOOP wraps the time into the duration and runs from the last keyframe on to the first. */
    void sample(float time, float[] out) {
        boolean loop = repeatMode == LOOP && duration > 0;
        if (loop) {
            time %= duration;
            if (time < 0) {
                time += duration;
            }
        }
        int last = times.length - 1;
        int k = -1;
        for (int i = 0; i <= last; i++) {
            if (times[i] <= time) {
                k = i;
            }
        }
        int a = k;
        int b = k + 1;
        float ta = k < 0 ? 0 : times[k];
        float tb = k < last ? times[k + 1] : 0;
        if (k < 0 || k == last) {
            if (!loop) {
                System.arraycopy(values[k < 0 ? 0 : last], 0, out, 0, out.length);
                return;
            }
            a = last;
            b = 0;
            ta = k < 0 ? times[last] - duration : times[last];
            tb = k < 0 ? times[0] : times[0] + duration;
        }
        float s = tb > ta && interpolation != STEP ? (time - ta) / (tb - ta) : 0f;
        float length = 0;
        for (int c = 0; c < out.length; c++) {
            out[c] = values[a][c] + s * (values[b][c] - values[a][c]);
            length += out[c] * out[c];
        }
        // SLERP and SQUAD are sampled as a straight-line blend that is then normalised, not along
        // M3G's spherical and spline curves, so in-between orientations differ slightly.
        if ((interpolation == SLERP || interpolation == SQUAD) && length > 0) {
            length = (float) Math.sqrt(length);
            for (int c = 0; c < out.length; c++) {
                out[c] /= length;
            }
        }
    }
}
