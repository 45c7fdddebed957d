/**
 * Renders list rows and draws a sync-state marker beside dw items. For a dw, the label is the path
 * segment between the last two '/' of its local folder; "/a/music/" gives "music". configureCell
 * sets the state to 1 when a file is pending, and to 2 when lastSync plus interval minutes is
 * past, for example 30 minutes adding 1,800,000 ms. Otherwise it sets 3. paint draws the marker
 * polygon in black offset by 2,2 as a shadow, then in the state's colour, each inside a 10 by 10
 * clip. Afterwards it restores the translation and clip. getFocusComponent resets the state to 0,
 * which paints no marker until configureCell sets one again.
 */
final class SyncItemRenderer extends ItemRenderer
{
	private int syncState;
	SyncItemRenderer(final CincopaSyncManager manager, final boolean b) {
        super(false);
    }
    
    public final Component configureCell(final ListView list, Object o, final int n, final boolean b) {
        if (o instanceof dw) {
            final dw item = (dw)o;
            o = dw.getLocalFolder(item);
            // Show only the last path segment
            final int lastIndex = ((String)o).lastIndexOf(47);
            super.configureCell(list, ((String)o).substring(((String)o).lastIndexOf(47, lastIndex - 1) + 1, lastIndex), n, b);
            this.getStyle().setMargin(1, 13);
            if (dw.getPendingFile(item) != null) {
                this.syncState = 1;
            }
            else if (dw.getLastSync(item) + dw.getInterval(item) * 60 * 1000 < System.currentTimeMillis()) {
                this.syncState = 2;
            }
            else {
                this.syncState = 3;
            }
        }
        else {
            super.configureCell(list, o, n, b);
        }
        return this;
    }
    
    public final void paint(final Painter graphics) {
        super.paint(graphics);
        if (this.syncState == 0) {
            return;
        }
        final int getClipX = graphics.getClipX();
        final int getClipY = graphics.getClipY();
        final int getClipWidth = graphics.getClipWidth();
        final int getClipHeight = graphics.getClipHeight();
        // Shadow first, then the state marker on top of it
        graphics.setColor(0);
        final int n = this.getY() + this.getHeight() / 2 - 4;
        graphics.translate(this.getX() + 2, n + 2);
        graphics.clipRect(0, 0, 10, 10);
        graphics.fillPolygon(CincopaSyncManager.getMarkerXs(), CincopaSyncManager.getMarkerYs(), CincopaSyncManager.getMarkerXs().length);
        graphics.translate(-2, -2);
        graphics.clipRect(0, 0, 10, 10);
        switch (this.syncState) {
            case 1: {
                graphics.setColor(16448210);
                break;
            }
            case 3: {
                graphics.setColor(9498256);
                break;
            }
            default: {
                graphics.setColor(16711680);
                break;
            }
        }
        graphics.fillPolygon(CincopaSyncManager.getMarkerXs(), CincopaSyncManager.getMarkerYs(), CincopaSyncManager.getMarkerXs().length);
        graphics.translate(-this.getX(), -n);
        graphics.setClip(getClipX, getClipY, getClipWidth, getClipHeight);
    }
    
    public final Component getFocusComponent(final ListView list) {
        this.syncState = 0;
        return super.getFocusComponent(list);
    }
}
