/** Style of a menu-like screen: items laid out with the given spacing between rows. */
final class MenuScreenStyle extends Style {
    MenuScreenStyle(int spacing) {
        // Spacing goes only to margins 0 and 2; padding is cleared so rows are separated by margin
        // alone.
        setMargin(spacing, spacing, 0, 0, true);
        setPadding(0, 0, 0, 0);
    }

    private void setMargin(int top, int bottom, int left, int right, boolean override) {
        setMargin(0, top, override);
        setMargin(2, bottom, override);
        setMargin(1, left, override);
        setMargin(3, right, override);
    }
}
