// Stand-in for the device's JSR-184 (M3G) renderer: triangle strips given by explicit or consecutive indices.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    private final int[] indices;
    private final int[] stripLengths;

    public TriangleStripArray(int[] indices, int[] stripLengths) {
        this.indices = (int[]) indices.clone();
        this.stripLengths = (int[]) stripLengths.clone();
    }

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        this.stripLengths = (int[]) stripLengths.clone();
        int count = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            count += stripLengths[i];
        }
        indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = firstIndex + i;
        }
    }

    public int getIndexCount() {
        int count = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            count += 3 * (stripLengths[i] - 2);
        }
        return count;
    }

    /** Every odd triangle of a strip is turned round so all keep the same winding. */
    public void getIndices(int[] out) {
        int start = 0;
        int n = 0;
        for (int s = 0; s < stripLengths.length; start += stripLengths[s++]) {
            for (int t = 0; t < stripLengths[s] - 2; t++) {
                out[n++] = indices[start + t + (t & 1)];
                out[n++] = indices[start + t + 1 - (t & 1)];
                out[n++] = indices[start + t + 2];
            }
        }
    }
}
