import java.io.InputStream;
import java.util.Enumeration;

/**
 * Shows a parsed HTML tree: words and line breaks as FlowElements, images through the StreamOpener,
 * placed by AlignLayout (an img's align attribute floats it left or right).
 */
public final class HtmlView extends Container {
    private final StreamOpener opener;

    public HtmlView(StreamOpener opener, TreeNode root) {
        super(new AlignLayout());
        this.opener = opener;
        addNodes(root);
    }

    private void addNodes(TreeNode parent) {
        Enumeration e = parent.getChildren();
        while (e.hasMoreElements()) {
            TreeNode node = (TreeNode) e.nextElement();
            String name = node.getName();
            if (name == null) {
                // A nameless node is text. It is split at each single space into one FlowElement
                // per word, with a space appended so words stay apart. Two spaces in a row yield
                // an element of just " ", and empty text adds nothing.
                String text = node.getValue("text", null);
                int start = 0;
                while (start < text.length()) {
                    int end = text.indexOf(' ', start);
                    if (end < 0) {
                        end = text.length();
                    }
                    add(node, new FlowElement(text.substring(start, end) + " ", 0));
                    start = end + 1;
                }
            } else if (name.equals("br") || name.equals("p") || name.equals("div")) {
                // br, p and div each start a new line before their children. Nothing ends the line
                // after them.
                add(node, new FlowElement("", 2));
                addNodes(node);
            } else if (name.equals("img")) {
                Image img = loadImage(node.getValue("src", null));
                // An image that fails to load is dropped with no placeholder.
                if (img != null) {
                    add(node, new Label(img));
                }
            } else {
                // Other tags add nothing themselves; their children are added in their place.
                addNodes(node);
            }
        }
    }

    /** Painted standalone (into the ad image), so it lays itself out first. */
    public void paintComponent(Painter g, boolean background) {
        layoutContainer();
        super.paintComponent(g, background);
    }

    /** The node goes to AlignLayout as the child's style (its align option). */
    private void add(TreeNode node, Component c) {
        c.getStyle().setBgTransparency(0);
        addComponent(node, c);
    }

    private Image loadImage(String src) {
        if (src == null) {
            return null;
        }
        try {
            InputStream in = opener.openStream(src);
            Image img = StreamImage.fromStream(in);
            in.close();
            return img;
        } catch (Exception ex) {
            // Any failure, such as a bad src or unreadable data, is printed and the image is
            // skipped.
            ex.printStackTrace();
            return null;
        }
    }
}
