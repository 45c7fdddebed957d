/*
 * Browses a folder tree of Hashtables in a list. Each node keeps its subnodes under "children" and
 * its parent under "parent". showChildren replaces the list model with ".." followed by the
 * children. Selecting a node opens it, and selecting the ".." string goes up a level.
 */
import java.util.Hashtable;
import java.util.Vector;

final class FolderNavigator implements PlatformListener
{
	private final ListView browser;
	private final Hashtable rootNode;
	FolderNavigator(final CincopaSyncManager manager, final ListView list, final Hashtable rootNode) {
        this.browser = list;
        this.rootNode = rootNode;
    }
    
    private void showChildren(final Hashtable hashtable) {
        final Vector vector;
        // A node with no children, or an empty children vector, leaves the list unchanged.
        if ((vector = (Vector)hashtable.get("children")) != null && vector.size() > 0) {
            final Vector vector2 = new Vector();
            vector2.addElement("..");
            for (int i = 0; i < vector.size(); ++i) {
                vector2.addElement(vector.elementAt(i));
            }
            this.browser.setModel(new VectorListModel(vector2));
        }
    }
    
    public final void actionPerformed(final CommandEvent event) {
        Object selected;
        if ((selected = this.browser.getSelectedItem()) != null) {
            if (selected instanceof String) {
                // The ".." entry: go up to the parent of the current folder
                final Hashtable hashtable;
                // The item at index 1 is the first child, and its "parent" is the folder shown.
                // That folder's own parent is opened, or the root when it has none.
                final Hashtable hashtable2 = (Hashtable)(hashtable = (Hashtable)this.browser.getModel().getItemAt(1)).get("parent");
                if ((selected = hashtable2.get("parent")) == null) {
                    this.showChildren(this.rootNode);
                }
                else {
                    this.showChildren((Hashtable)selected);
                }
            }
            else {
                this.showChildren((Hashtable)selected);
            }
        }
    }
}
