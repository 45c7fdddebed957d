/** A look and feel that draws the check box with images ({unchecked, checked}) when it has them. */
class ImageLookAndFeel extends LookAndFeel {
    /**
     * Null, or two images indexed by the selected state: 0 unchecked, 1 checked.
     */
    private Image[] checkBoxImages;

    final void setCheckBoxImages(Image unchecked, Image checked) {
        // Both images are needed; if either is null the array is cleared and the default drawing
        // returns.
        checkBoxImages = unchecked == null || checked == null ? null : new Image[] { unchecked, checked };
    }

    final Image[] getCheckBoxImages() {
        return checkBoxImages;
    }

    void drawCheckBox(Painter g, CheckBox box) {
        if (checkBoxImages == null) {
            super.drawCheckBox(g, box);
            return;
        }
        Image img = checkBoxImages[box.isSelected() ? 1 : 0];
        int x = box.getX() + box.getStyle().getPadding(2);
        // The image is centred vertically: a 30-high box with a 16-high image draws it 7 pixels
        // down.
        g.drawWith(img, x, box.getY() + (box.getHeight() - img.getHeight()) / 2);
        // The text starts after the image plus the box's gap.
        drawCheckBoxText(g, box, x + img.getWidth() + box.getGap());
    }

    Size getCheckBoxPreferredSize(CheckBox box) {
        if (checkBoxImages == null) {
            return super.getCheckBoxPreferredSize(box);
        }
        // Measured from the unchecked image only.
        return checkBoxSize(box, checkBoxImages[0].getWidth(), checkBoxImages[0].getHeight());
    }
}
