import java.util.Enumeration;
import java.util.Vector;

/**
 *  The <code>TreeNode</code> class represent a node in a tree. 
 */ 
public final class TreeNode {
    /**
     * Parent of this node.
     */
    private TreeNode parent;
    /**
     * Child nodes of this node.
     */
    private Vector children = new Vector();

    /**
     * All options for this node.
     */
    private String[] keys, values;

    /**
     * Name of this node.
     */
    private String name;

    /**
     * Text of this node.
     */
    private String text;

    /**
     * Constructor.
     * @param parent    parent node (or null)
     * @param name      name of this node (copy link)
     * @param keys      list of item keys to be stored (copy link)
     * @param values    list of item values to be stored (copy link)
     */
    public TreeNode(TreeNode parent, String name, String[] keys, String[] values) {
        // Stores the given references as they are, so later changes to the caller's arrays show up
        // in this node's options.
        this.parent = parent;
        this.name = name;
        this.keys = keys;
        this.values = values;
    }

    /**
     * Returns the parent node.
     * @return parent node (or null)
     */
    public final TreeNode getParent() {
        return parent;
    }

    /**
     * Sets the text of this node.
     * @param text  text of this node
     */    
    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Returns a list of children.
     * @return children
     */
    public final Enumeration getChildren() {
        return children.elements();
    }

    /**
     * Adds a child to this node.
     * @param node  child node
     */
    public final void addChild(TreeNode node) {
        children.addElement(node);
    }

    /**
     * Returns the name of this node.
     * @return name (or null)
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the value of an option.
     * @param key   option to look for
     * @param defval    not used
     * @return option value (or null if not present)
     */
    public final String getValue(String key, String defval) {
        // Keys and values are paired by index, so values must be at least as long as keys. An
        // explicit "text" option takes precedence over the node text.
        for (int i=0;i<keys.length;i++)
            if (key.equals(keys[i]))
                return values[i];
        // The node text is reached through the pseudo-key "text" only when no stored option has
        // that key.
        if (key.equals("text")) return text;
        // defval is never returned, so callers get null for a missing option.
        return null;
    }
}
