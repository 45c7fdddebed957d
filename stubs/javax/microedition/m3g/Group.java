// Stand-in for the device's JSR-184 (M3G) renderer: a node holding child nodes; animating it animates them.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    /**
     * Re-parenting isn't rejected here, unlike M3G.
     */
    public void addChild(Node child) {
        children.addElement(child);
        child.parent = this;
    }

    public int animate(int worldTime) {
        super.animate(worldTime);
        for (int i = 0; i < children.size(); i++) {
            ((Node) children.elementAt(i)).animate(worldTime);
        }
        return 0;
    }
}
