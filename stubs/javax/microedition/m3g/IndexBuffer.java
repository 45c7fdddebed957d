// Stand-in for the device's JSR-184 (M3G) renderer: the triangles of a submesh.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
}
