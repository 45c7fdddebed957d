public interface ScreenListener {
    void onShow(Component parent);

    void onHide(Component parent);
}
