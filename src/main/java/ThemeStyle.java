/**
 * The registered theme's images and menu transitions: scroll bar pieces, tab backgrounds, softkey
 * icons, the enter/exit transitions of menus, and the container every screen's root is based on.
 */
final class ThemeStyle extends ImageLookAndFeel {
    /**
     * Until the setters run, the arrays hold nulls, so the getters never return null but entries
     * can be null.
     */
    private Image[] scrollImages = new Image[6];
    private Image[] tabImages = new Image[2];
    private Image[] icons = new Image[3];
    private TransitionStyle enterStyle;
    private TransitionStyle exitStyle;
    private Container rootComponent;

    /** {scroll, scroll bottom, thumb, thumb bottom, thumb top, scroll top} */
    void setScrollImages(Image scroll, Image scrollBottom, Image thumb, Image thumbBottom, Image thumbTop, Image scrollTop) {
        // Callers read entries by position, so the order in the comment above is the contract.
        scrollImages = new Image[] { scroll, scrollBottom, thumb, thumbBottom, thumbTop, scrollTop };
    }

    Image[] getScrollImages() {
        // The array itself is returned, so a caller's change to it shows here too.
        return scrollImages;
    }

    /** {selected, unselected} */
    void setTabImages(Image selected, Image unselected) {
        tabImages = new Image[] { selected, unselected };
    }

    Image[] getTabImages() {
        return tabImages;
    }

    /** {ok, cancel, menu} */
    void setIcons(Image ok, Image cancel, Image menu) {
        icons = new Image[] { ok, cancel, menu };
    }

    Image[] getIcons() {
        return icons;
    }

    void setEnterStyle(TransitionStyle style) {
        enterStyle = style;
    }

    TransitionStyle getEnterStyle() {
        return enterStyle;
    }

    void setExitStyle(TransitionStyle style) {
        exitStyle = style;
    }

    TransitionStyle getExitStyle() {
        return exitStyle;
    }

    void setRootComponent(Container root) {
        rootComponent = root;
    }

    Container getRootComponent() {
        // This is null until setRootComponent has run.
        return rootComponent;
    }
}
