/**
 * Callbacks for when a screen component is shown or hidden.
 */
public interface ScreenListener {
    void onShow(Component screen);

    void onHide(Component screen);
}
