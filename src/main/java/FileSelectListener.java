/**
 * The "Open File" dialog's listener: a picked file closes the dialog and plays on the player
 * screen.
 */
final class FileSelectListener implements PlatformListener {
    private final Dialog dialog;
    private final FileList list;

    FileSelectListener(MajiPlayerMidlet midlet, Dialog dialog, FileList list) {
        this.dialog = dialog;
        this.list = list;
    }

    public final void actionPerformed(CommandEvent evt) {
        String path = list.getSelectedPath();
        // With nothing picked, the dialog stays open and nothing plays.
        if (path == null) {
            return;
        }
        // The dialog is closed before playback starts on the main form.
        dialog.dispose();
        MajiPlayerMidlet.getMainFormInstance().playUri(path);
    }
}
