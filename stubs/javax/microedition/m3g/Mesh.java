// Stand-in for the device's JSR-184 (M3G) renderer: a node made of a vertex buffer, its triangles and their appearance.
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final IndexBuffer submesh;
    private Appearance appearance;

    /**
     * Null vertices or submesh are kept; M3G throws.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.vertices = vertices;
        this.submesh = submesh;
        this.appearance = appearance;
    }
}
