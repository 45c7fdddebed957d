/**
 * The "Back" shared by the screens opened from the player's menu (Help, Settings): returns to the
 * player with its video shown again.
 */
final class BackCommand extends Command {

    BackCommand(MajiPlayerMidlet midlet, String name, Image icon) {
        super(name, icon);
    }

    public final void actionPerformed(CommandEvent evt) {
        PlayerScreen player = MajiPlayerMidlet.getMainFormInstance();
        // The video is made visible before the player screen is shown again.
        player.setVideoVisible(true);
        player.show();
    }
}
