// Stand-in for the device's JSR-184 (M3G) renderer: the vertex arrays of a mesh with their scale and bias.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    private static final int UNITS = 2;

    private final VertexArray[] arrays = new VertexArray[1 + UNITS];   // positions, then texture units
    private final float[][] scaleBias = new float[1 + UNITS][4];

    /**
     * Short bias padded with 0; M3G throws IllegalArgumentException.
     */
    public void setPositions(VertexArray positions, float scale, float[] bias) {
        set(0, positions, scale, bias);
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        set(1 + index, texCoords, scale, bias);
    }

    private void set(int slot, VertexArray array, float scale, float[] bias) {
        arrays[slot] = array;
        scaleBias[slot][0] = scale;
        for (int i = 0; i < 3; i++) {
            scaleBias[slot][i + 1] = bias == null || i >= bias.length ? 0f : bias[i];
        }
    }
}
