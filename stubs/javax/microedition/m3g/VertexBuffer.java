// Stand-in for the device's JSR-184 (M3G) renderer: the vertex arrays of a mesh with their scale and bias.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    private static final int UNITS = 2;

    private final VertexArray[] arrays = new VertexArray[1 + UNITS];   // positions, then texture units
    private final float[][] scaleBias = new float[1 + UNITS][4];
    private int defaultColor = 0xFFFFFFFF;

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        set(0, positions, scale, bias);
    }

    /** Fills scaleBias (if given) with the scale and the three bias values. */
    public VertexArray getPositions(float[] scaleBias) {
        return get(0, scaleBias);
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        set(1 + index, texCoords, scale, bias);
    }

    public VertexArray getTexCoords(int index, float[] scaleBias) {
        return get(1 + index, scaleBias);
    }

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    /** The vertex count of the arrays set, 0 when there are none. */
    public int getVertexCount() {
        for (int i = 0; i < arrays.length; i++) {
            if (arrays[i] != null) {
                return arrays[i].getVertexCount();
            }
        }
        return 0;
    }

    private void set(int slot, VertexArray array, float scale, float[] bias) {
        arrays[slot] = array;
        scaleBias[slot][0] = scale;
        for (int i = 0; i < 3; i++) {
            scaleBias[slot][i + 1] = bias == null || i >= bias.length ? 0f : bias[i];
        }
    }

    private VertexArray get(int slot, float[] out) {
        if (out != null && arrays[slot] != null) {
            System.arraycopy(scaleBias[slot], 0, out, 0, Math.min(out.length, 4));
        }
        return arrays[slot];
    }
}
