// Stand-in for the device's JSR-184 (M3G) renderer: how a mesh looks: compositing mode and textures.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private CompositingMode compositingMode;
    private final Texture2D[] textures = new Texture2D[2];

    public void setCompositingMode(CompositingMode mode) {
        compositingMode = mode;
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }
}
