/** My Music's "Back": returns to the player screen. */
final class ScreenCommand extends Command {
    ScreenCommand(MajiPlayerMidlet midlet, String name, Image icon, int id) {
        super(name, icon, id);
    }

    public final void actionPerformed(CommandEvent evt) {
        // Shows whichever form getMainForm returns at the moment the command fires.
        MajiPlayerMidlet.getMainForm().show();
    }
}
