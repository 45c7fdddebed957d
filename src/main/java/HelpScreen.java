/**
 * The help text; the caller adds the shared Back command that returns to the player.
 */
final class HelpScreen extends Screen {
    private static final String TEXT =
        "MajiPlayer plays the music and video on your phone.\n\n"
        + "Open... - pick a file on the phone and play it.\n"
        + "My Music - your library: All tracks, Albums and Artists, Video and Playlists. "
        + "Use Find Media... to add the media in your folders.\n"
        + "Playlists - create, open, reorder and play playlists; Default cannot be deleted.\n\n"
        + "Player: the middle button plays and pauses, the outer buttons skip in a playlist. "
        + "Drag the progress bar right or left to seek, use the bar on the left "
        + "for the volume. Video can be shown in Fullscreen: there left and right seek, up and "
        + "down change the volume and the centre key returns.\n\n"
        + "Lyrics - a .lrc file with the same name as the track is shown while it plays. "
        + "Settings can scroll the lines with the song and download missing lyrics. "
        + "Delete Lyrics removes the file.\n\n"
        + "Settings - themes (More Themes... downloads new ones), Menu Fx, the lyrics options, "
        + "3D Album View and Finger Touch.\n"
        + "Cincopa - keeps folders of your online media in sync with the phone.\n"
        + "Tell a Friend - sends a friend a message about MajiPlayer.";

    /**
     * The screen is titled Help and holds only the text; the Back command comes from the caller.
     */
    HelpScreen() {
        super("Help");
        // All help is one string, split into paragraphs by its newline characters, and the two
        // numbers are passed to the text area as its size.
        TextArea text = new TextArea(TEXT, 12, 20);
        // The text is only shown, so the area is disabled and given no border and a fully
        // transparent background, letting it sit on the screen's own background.
        text.setEnabled(false);
        text.getStyle().setBorder(null);
        text.getStyle().setBgTransparency(0);
        addComponent(text);
    }
}
