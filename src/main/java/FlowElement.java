/**
 * A piece of text in an HtmlView; the flow mode tells AlignLayout how it sits on a line:
 * 0 flows, 1 stays on the current line, 2 takes the rest of the line (a line break).
 */
final class FlowElement extends Label {
    private final int flowMode;

    FlowElement(String text, int flowMode) {
        // HtmlView passes an empty text with mode 2 to mark a line break.
        super(text);
        this.flowMode = flowMode;
    }

    final int getFlowMode() {
        return flowMode;
    }
}
