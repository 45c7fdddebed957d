import javax.microedition.lcdui.TextField;

/**
 * Tell a Friend: asks for a friend's phone number and sends a text message about MajiPlayer
 * through the phone's own messaging (MajiPlayerMidlet.request with an sms: link), then returns to
 * the player. Shows itself when built.
 */
final class ShareScreen extends Screen implements PlatformListener {
    static final String MESSAGE = "Check out MajiPlayer, the music player for your phone: http://examplesoft.example";

    private final PlayerScreen mainForm;
    private final TextInput number = new TextInput();
    private final Command send = new Command("Send", MajiPlayerMidlet.getIcon("ok.png"));
    private final Command back = new Command("Back", MajiPlayerMidlet.getIcon("bck.png"));

    ShareScreen(PlayerScreen mainForm) {
        super("Tell a Friend");
        this.mainForm = mainForm;
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        addComponent(new Label("Your friend's phone number:"));
        number.setConstraint(TextField.PHONENUMBER);
        addComponent(number);
        addCommand(back);
        addCommand(send);
        setBackCommand(back);
        addCommandListener(this);
        // Building the screen is enough to show it.
        show();
    }

    public final void actionPerformed(CommandEvent evt) {
        if (evt.getCommand() == send) {
            // Surrounding spaces are dropped; a number of only spaces counts as empty.
            String to = number.getText().trim();
            if (to.length() == 0) {
                // Stays on this screen, so the user can enter a number and try again.
                Dialog.show("Tell a Friend", "Please enter your friend's phone number", "OK", "");
                return;
            }
            // Only the message body is URL-encoded; the number goes into the link as typed.
            MajiPlayerMidlet.request("sms:" + to + "?body=" + AdManager.urlEncode(MESSAGE));
        } else if (evt.getCommand() != back) {
            // Any command other than Send or Back leaves the screen as it is.
            return;
        }
        // Both Send and Back end here, and the video is made visible again before the player
        // screen returns.
        mainForm.setVideoVisible(true);
        mainForm.show();
    }
}
