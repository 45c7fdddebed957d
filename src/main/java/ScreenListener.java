public interface ScreenListener {
    void onShow(MenuItem parent);

    void onHide(MenuItem parent);
}
