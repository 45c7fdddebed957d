/**
 * Input listener that calls seekStep on its PlayerScreen, passing true only when the input type is
 * 1.
 */
final class ToggleListener implements InputListener {
    public final void onInput(int type, int value) {
        PlayerScreen.seekStep(this.owner, type == 1);
    }

    ToggleListener(PlayerScreen owner) {
        this.owner = owner;
    }

    private final PlayerScreen owner;
}
