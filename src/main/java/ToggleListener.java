final class ToggleListener implements InputListener {
    public final void onInput(int value, int punchType) {
        PlayerScreen.seekStep(this.owner, value == 1);
    }

    ToggleListener(PlayerScreen owner) {
        this.owner = owner;
    }

    private final PlayerScreen owner;
}
