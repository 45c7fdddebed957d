/**
 * On a command, copies the source TextInput's text into the owner TextInput and disposes the top
 * form.
 */
final class SubmitTextAction implements PlatformListener {
    public final void actionPerformed(CommandEvent ce) {
        String text;
        text = ((TextInput) ce.getSource()).getText();
        this.owner.setText(text);
        AppManager.getInstance().getTopForm().dispose();
    }

    SubmitTextAction(TextInput owner) {
        this.owner = owner;
    }

    private final TextInput owner;
}
