// Stand-in for the device's JSR-184 (M3G) renderer: triangle strips given by explicit or consecutive indices.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    private final int[] indices;
    private final int[] stripLengths;

    /**
     * Unlike M3G, short strips aren't rejected.
     */
    public TriangleStripArray(int[] indices, int[] stripLengths) {
        this.indices = indices.clone();
        this.stripLengths = stripLengths.clone();
    }
}
