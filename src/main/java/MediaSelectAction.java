/** Fire on an album or artist (or on the cover view): opens its tracks, as the Select command does. */
final class MediaSelectAction implements PlatformListener {
    private final SelectCommand select;

    MediaSelectAction(MusicScreen owner) {
        this.select = new SelectCommand(owner);
    }

    public final void actionPerformed(CommandEvent evt) {
        // Delegates to one SelectCommand built for the owner, so both paths open tracks alike.
        select.actionPerformed(evt);
    }
}
