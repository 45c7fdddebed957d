// Stand-in for the device's JSR-184 (M3G) renderer: per-vertex values (positions, texture coordinates) kept as given.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    private final int componentCount;
    private final int componentSize;
    private final short[] values;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        this.componentCount = numComponents;
        this.componentSize = componentSize;
        values = new short[numVertices * numComponents];
    }

    /**
     * Works for componentSize 1 too; M3G throws IllegalStateException.
     */
    public void set(int firstVertex, int numVertices, short[] values) {
        System.arraycopy(values, 0, this.values, firstVertex * componentCount, numVertices * componentCount);
    }
}
