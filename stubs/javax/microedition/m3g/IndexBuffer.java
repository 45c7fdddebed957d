// Stand-in for the device's JSR-184 (M3G) renderer: the triangles of a submesh.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
    /** Number of indices in the triangle list: three per triangle. */
    public abstract int getIndexCount();

    /** Fills indices with the triangle list. */
    public abstract void getIndices(int[] indices);
}
