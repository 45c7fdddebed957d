/*
 * Turns an HTML string into a TreeNode tree with a hand-written scanner, and leaves opening named
 * resources to subclasses through openStream. parseDocument walks the text once. It hands each
 * text run to addText and each tag body to parseTag, and both pass their strings through decode. A
 * current-node pointer tracks open elements: start tags descend into the new node, and end tags
 * climb back out.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads an HTML document into a TreeNode tree and opens the resources it names.
 */
public abstract class StreamOpener {
    private static final String[] NO_KEYS = new String[0];

    /**
     * Left to subclasses; parseDocument does not call it, so parsing needs no stream.
     */
    public abstract InputStream openStream(String address) throws IOException;

    /**
     * Returns a root node whose children are elements (name = tag in lower case, attributes as
     * options) and text nodes (name null, text in the "text" option).
     */
    public final TreeNode parseDocument(String html) {
        TreeNode root = new TreeNode(null, "html", NO_KEYS, NO_KEYS);
        TreeNode current = root;
        int pos = 0;
        int len = html.length();
        while (pos < len) {
            // Text before the next '<', or to the end when there is none, becomes a text node
            // under the current element.
            int lt = html.indexOf('<', pos);
            if (lt < 0) {
                lt = len;
            }
            if (lt > pos) {
                addText(current, html.substring(pos, lt));
            }
            if (lt >= len) {
                break;
            }
            // A comment is skipped whole; one with no closing "-->" swallows the rest of the
            // input.
            if (html.startsWith("<!--", lt)) {
                int end = html.indexOf("-->", lt);
                pos = end < 0 ? len : end + 3;
                continue;
            }
            int gt = html.indexOf('>', lt);
            // A '<' with no closing '>' ends parsing, and the fragment after it is dropped rather
            // than kept as text.
            if (gt < 0) {
                break;
            }
            pos = gt + 1;
            String tag = html.substring(lt + 1, gt).trim();
            // End tag: climb from the current node for an open element of that name and continue
            // from its parent, closing anything left open inside it; an unmatched end tag such as
            // a stray </p> changes nothing.
            if (tag.startsWith("/")) {
                String name = tag.substring(1).trim().toLowerCase();
                for (TreeNode n = current; n != root; n = n.getParent()) {
                    if (name.equals(n.getName())) {
                        current = n.getParent();
                        break;
                    }
                }
                continue;
            }
            if (tag.startsWith("!") || tag.startsWith("?") || tag.length() == 0) {
                continue;
            }
            // The slash of "<br/>" is stripped so parseTag does not read it into the name or a
            // value.
            boolean empty = tag.endsWith("/");
            if (empty) {
                tag = tag.substring(0, tag.length() - 1);
            }
            TreeNode node = parseTag(current, tag);
            current.addChild(node);
            String name = node.getName();
            // Only non-void elements that are not self-closing become the parent of what follows;
            // e.g. "<p>a<br>b" puts both text nodes under p.
            if (!empty && !name.equals("br") && !name.equals("img") && !name.equals("hr")
                    && !name.equals("meta") && !name.equals("input")) {
                current = node;
            }
        }
        return root;
    }

    /**
     * Any char at or below space counts as whitespace. Keys are lower-cased, and values keep their
     * case and are decoded. An attribute with no '=' gets "", so keys and values stay the same
     * length: 'a href="x" hidden' gives keys [href, hidden] and values [x, ""].
     */
    private static TreeNode parseTag(TreeNode parent, String tag) {
        int i = 0;
        int len = tag.length();
        while (i < len && tag.charAt(i) > ' ') {
            i++;
        }
        String name = tag.substring(0, i).toLowerCase();
        Vector keys = new Vector();
        Vector values = new Vector();
        while (i < len) {
            while (i < len && tag.charAt(i) <= ' ') {
                i++;
            }
            int start = i;
            while (i < len && tag.charAt(i) != '=' && tag.charAt(i) > ' ') {
                i++;
            }
            // A stray '=' with no key before it ends scanning, dropping any attributes after it.
            if (i == start) {
                break;
            }
            keys.addElement(tag.substring(start, i).toLowerCase());
            String value = "";
            if (i < len && tag.charAt(i) == '=') {
                i++;
                char quote = i < len ? tag.charAt(i) : ' ';
                if (quote == '"' || quote == '\'') {
                    int end = tag.indexOf(quote, i + 1);
                    if (end < 0) {
                        end = len;
                    }
                    value = tag.substring(i + 1, end);
                    i = end + 1;
                } else {
                    start = i;
                    while (i < len && tag.charAt(i) > ' ') {
                        i++;
                    }
                    value = tag.substring(start, i);
                }
            }
            values.addElement(decode(value));
        }
        String[] k = new String[keys.size()];
        String[] v = new String[values.size()];
        keys.copyInto(k);
        values.copyInto(v);
        return new TreeNode(parent, name, k, v);
    }

    /**
     * Each whitespace run becomes one space, and leading and trailing runs are dropped: "  a \n b
     * " becomes "a b". All-whitespace text adds no node.
     */
    private static void addText(TreeNode parent, String text) {
        StringBuffer sb = new StringBuffer();
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c <= ' ') {
                space = true;
            } else {
                if (space && sb.length() > 0) {
                    sb.append(' ');
                }
                space = false;
                sb.append(c);
            }
        }
        if (sb.length() > 0) {
            TreeNode node = new TreeNode(parent, null, NO_KEYS, NO_KEYS);
            node.setText(decode(sb.toString()));
            parent.addChild(node);
        }
    }

    /**
     * Only the six listed entities are replaced; others such as "&copy;" pass through unchanged.
     * Replaced text is not rescanned, so "&amp;lt;" becomes "&lt;".
     */
    private static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        String[] entities = {"&amp;", "&lt;", "&gt;", "&quot;", "&nbsp;", "&#39;"};
        String[] chars = {"&", "<", ">", "\"", " ", "'"};
        StringBuffer sb = new StringBuffer();
        int i = 0;
        outer:
        while (i < s.length()) {
            for (int e = 0; e < entities.length; e++) {
                if (s.startsWith(entities[e], i)) {
                    sb.append(chars[e]);
                    i += entities[e].length();
                    continue outer;
                }
            }
            sb.append(s.charAt(i++));
        }
        return sb.toString();
    }
}
