/*
 * Lays text out in rows for a multi-line input: getLines splits the shown (possibly masked) text
 * at each '\n' and wraps each paragraph to a pixel width, and calcPreferredSize uses that same
 * wrapping to choose a height of at least the requested rows. The inherited paint calls getLines
 * with the content width, so measuring and drawing wrap alike.
 */
import java.util.Vector;

/**
 * Text over several lines: the text breaks at '\n' and between words where a line gets wider than
 * the area. It asks for its rows and columns, or more rows when the text needs them.
 */
public final class TextArea extends TextInput {
    private final int rows;
    private final int columns;

    public TextArea(int rows, int columns) {
        this("", rows, columns);
    }

    public TextArea(String text, int rows, int columns) {
        super(text);
        this.rows = rows;
        this.columns = columns;
    }

    protected String getTypeName() {
        return "TextArea";
    }

    String[] getLines(int width) {
        Font f = getStyle().getFont();
        String text = getShownText();
        Vector lines = new Vector();
        int start = 0;
        // Using <= makes a text ending in '\n' end in an empty last line, and gives an empty text
        // one empty line.
        while (start <= text.length()) {
            int nl = text.indexOf('\n', start);
            String para = text.substring(start, nl < 0 ? text.length() : nl);
            while (width > 0 && f.stringWidth(para) > width) {
                int cut = 1;
                while (cut < para.length() - 1 && f.stringWidth(para.substring(0, cut + 1)) <= width) {
                    cut++;
                }
                // With 10-pixel characters, width 50 and "hello world", cut grows to 5 and the
                // space at index 5 makes the line "hello" and drops that space; with no space
                // after index 0, the line breaks at cut.
                int space = para.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                lines.addElement(para.substring(0, cut));
                para = para.substring(space > 0 ? cut + 1 : cut);
            }
            lines.addElement(para);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    protected Size calcPreferredSize() {
        Style s = getStyle();
        Font f = s.getFont();
        int pad = s.getPadding(1) + s.getPadding(3);
        int w = Math.min(f.charWidth('W') * columns,
            AppManager.getInstance().getDisplayWidth() - pad - s.getMargin(1) - s.getMargin(3));
        int n = Math.max(rows, getLines(w).length);
        return new Size(w + pad, n * f.getHeight() + s.getPadding(0) + s.getPadding(2));
    }
}
