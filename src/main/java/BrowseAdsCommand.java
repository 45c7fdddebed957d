/**
 * A menu command whose action hands its owning AdManager to AdManager.browseAds.
 */
final class BrowseAdsCommand extends Command {
    private final AdManager owner;

    BrowseAdsCommand(AdManager owner, String title, Image icon) {
        super(title, icon);
        this.owner = owner;
    }

    public final void actionPerformed(CommandEvent evt) {
        AdManager.browseAds(owner);
    }
}
