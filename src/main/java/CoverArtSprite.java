/**
 * Ad overlay that moves an ad's artwork vertically across a screen and logs an ad event when the
 * movement ends. The constructor adds it as a screen sprite, copies the ad record's URL, type, id
 * and event id into the AdManager, and turns banner mode on. It then starts a 14000 ms ease-in-out
 * tween whose value is the artwork's y position, and joins the screen overlay, wrapping any other
 * overlay together with itself in a CompositeDrawable. Each tick repaints and returns false. Once
 * the tween is done, it logs an AdLogEntry only after at least 25 ticks, then removes and detaches
 * itself. A Dialog screen gets none of this setup.
 */
final class CoverArtSprite implements Sprite, Drawable {
    public final void draw(Painter g, DrawContext dc) {
        int x = AppManager.getInstance().getDisplayWidth() / 2 - adArtwork.getHeight() / 2;
        g.drawWith(adArtwork, x, this.timer.currentValue());
    }

    public final void drawOverlay(Painter g) {
    }

    @Override
    public final boolean tick() {
        if (this.timer == null || this.timer.isFinished()) {
            if (this.ticks >= 25)
                this.owner.logAdEvent(new AdLogEntry(0, true, this.adId, this.startTime, this.eventId, true, this.adType));
            this.screen.removeSprite(this);
            CompositeDrawable.detach(this.screen, this);
            this.timer = null;
        }

        this.ticks++;
        this.screen.repaint();
        return false;
    }

    public CoverArtSprite(AdManager owner, AdRecord adRecord, Screen screen) {
        this.owner = owner;
        this.ticks = 0;
        if (screen instanceof Dialog)
            return;

        this.screen = screen;
        this.screen.addSprite(this);

        AdManager.setAdUrl(owner, adRecord.getUrl());
        AdManager.setAdType(owner, adRecord.getType());
        AdManager.setBannerMode(owner, true);
        AdManager.setAdId(owner, adRecord.getAdId());
        AdManager.setEventId(owner, adRecord.getEventId());

        this.adArtwork = owner.adToImage(adRecord);

        this.timer = TweenValue.easeInOut(-this.adArtwork.getWidth(),
                                          AppManager.getInstance().getDisplayHeight() + this.adArtwork.getWidth(), 14000);
        this.timer.restart();

        // chain this sprite into the screen's overlay drawables
        Drawable overlay;
        if ((overlay = screen.getOverlay()) == null) {
            screen.setOverlay(this);
        } else if (overlay instanceof CompositeDrawable) {
            ((CompositeDrawable) overlay).add(this);
        } else {
            screen.setOverlay(new CompositeDrawable(new Drawable[] {overlay, this}));
        }

        this.startTime = System.currentTimeMillis();
        this.adId = adRecord.getAdId();
        this.eventId = adRecord.getEventId();
        this.adType = adRecord.getType();
    }

    private Image adArtwork;
    private TweenValue timer;
    private Screen screen;
    private long startTime;
    private String adId;
    private String eventId;
    private byte adType;
    private int ticks;
    private final AdManager owner;
}
