/** Opens the ad last shown (or one from the banner cache) in the platform browser and logs the click. */
final class OpenAdCommand extends Command {
    private final AdManager owner;

    OpenAdCommand(AdManager owner, String title, Image icon) {
        super(title, icon);
        this.owner = owner;
    }

    public final void actionPerformed(CommandEvent evt) {
        // getAd(true) is tried only when no URL is known; if both are missing a message shows and
        // nothing is logged.
        if (AdManager.getAdUrl(owner) == null && owner.getAd(true) == null) {
            Dialog.show("Open Ad", "No ads found...", "OK", "");
            return;
        }
        // The click is logged before the browser request is made.
        owner.logAdEvent(new AdLogEntry(0, AdManager.isBannerMode(owner), AdManager.getAdId(owner),
                System.currentTimeMillis(), AdManager.getEventId(owner), false, AdManager.getAdType(owner)));
        MajiPlayerMidlet.request(AdManager.getAdUrl(owner));
    }
}
