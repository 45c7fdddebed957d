/** How the toolkit draws the parts it draws itself (the check box) when no images are given. */
class LookAndFeel {
    void drawCheckBox(Painter g, CheckBox box) {
        Style s = box.getStyle();
        Font f = s.getFont();
        // The square is two pixels shorter than a font line and centred vertically: a 14-pixel
        // font gives 12, and in a 20-pixel-high box y sits 4 below the top.
        int size = f.getHeight() - 2;
        // Starts after the padding at index 2, one of the two paddings checkBoxSize adds to the
        // width.
        int x = box.getX() + s.getPadding(2);
        int y = box.getY() + (box.getHeight() - size) / 2;
        g.setColor(s.getForegroundColor());
        g.drawRect(x, y, size - 1, size - 1);
        if (box.isSelected()) {
            // a tick: short stroke down, long stroke up
            g.drawLine(x + 2, y + size / 2, x + size / 2 - 1, y + size - 3);
            g.drawLine(x + size / 2 - 1, y + size - 3, x + size - 3, y + 2);
        }
        // The text starts one gap to the right of the square.
        drawCheckBoxText(g, box, x + size + box.getGap());
    }

    final void drawCheckBoxText(Painter g, CheckBox box, int x) {
        Style s = box.getStyle();
        Font f = s.getFont();
        g.setColor(s.getForegroundColor());
        g.setRenderer(f);
        g.drawString(box.getText(), x, box.getY() + (box.getHeight() - f.getHeight()) / 2);
    }

    Size getCheckBoxPreferredSize(CheckBox box) {
        // Reserves a square as wide and as high as one font line.
        return checkBoxSize(box, box.getStyle().getFont().getHeight(), box.getStyle().getFont().getHeight());
    }

    final Size checkBoxSize(CheckBox box, int boxWidth, int boxHeight) {
        Style s = box.getStyle();
        Font f = s.getFont();
        String text = box.getText();
        // Example: boxWidth 14, gap 4 and text 40 wide give 58 before padding; a null text adds no
        // width, but the gap is still counted.
        int w = boxWidth + box.getGap() + (text == null ? 0 : f.stringWidth(text));
        // The row is the taller of the box and a font line.
        int h = Math.max(boxHeight, f.getHeight());
        return new Size(w + s.getPadding(2) + s.getPadding(3), h + s.getPadding(0) + s.getPadding(1));
    }
}
