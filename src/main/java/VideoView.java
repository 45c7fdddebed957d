import javax.microedition.media.Player;

/**
 * The player's video area; selected means full screen (DelayedRefresh sets it), and the view then
 * covers the whole display. The host has no VideoControl, so the area is drawn black with the
 * player's time; the view is ready once the player is realized.
 */
public final class VideoView extends CheckBox implements VideoComponent {
    private final Player player;

    public VideoView(Player player) {
        this.player = player;
        setFocusable(false);
    }

    public final boolean isReady() {
        // REALIZED and every later state count as ready. UNREALIZED and CLOSED do not.
        return player.getState() >= Player.REALIZED;
    }

    /** Shows the current frame again. */
    public final void refreshVideo() {
        repaint();
    }

    public void paint(Painter g) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        if (isSelected()) {
            // In full screen the box moves to the display's top-left corner in painter coordinates
            // and takes the display's full size.
            x -= getAbsoluteX();
            y -= getAbsoluteY();
            w = AppManager.getInstance().getDisplayWidth();
            h = AppManager.getInstance().getDisplayHeight();
            g.setClip(x, y, w, h);
        }
        g.setColor(0);
        g.fillRect(x, y, w, h);
        // The media time is in microseconds, and a closed player shows 0:00. For example,
        // 125,000,000 µs is 125 s, shown as "2:05".
        long secs = player.getState() == Player.CLOSED ? 0 : player.getMediaTime() / 1000000L;
        String time = secs / 60 + ":" + (secs % 60 < 10 ? "0" : "") + secs % 60;
        Font f = getStyle().getFont();
        g.setRenderer(f);
        g.setColor(0xffffff);
        g.drawString(time, x + (w - f.stringWidth(time)) / 2, y + (h - f.getHeight()) / 2);
    }
}
