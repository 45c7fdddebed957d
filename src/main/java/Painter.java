/**
 * Wraps the PlatformDisplay taken from AppManager at construction and draws onto a target object
 * with a translation offset, a current color and a font. Most drawing calls add the offset to
 * their coordinates, and the clip x and y getters subtract it; widths, heights and clip sizes pass
 * through unchanged. When an offset is set, fillPolygon shifts copies of the point arrays.
 * setColor keeps the low 24 bits, and brighten and darken clamp each channel, so 0xF0A000
 * brightened by 32 becomes 0xFFC020. Strings go straight to the display only for a TextMeasure
 * font; other fonts get the characters through drawChars.
 */
public class Painter {
    public final int getOffsetY() {
        return this.offsetY;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final void translate(int dx, int dy) {
        this.offsetX += dx;
        this.offsetY += dy;
    }

    final Object getTarget() {
        return this.target;
    }

    public final void drawRgbArea(int srcX, int srcY, int x, int y, int width, int height) {
        this.surface.drawRgbArea(this.target, srcX, srcY, x + this.offsetX, y + this.offsetY, width, height);
    }

    final void drawImage(Object image, int x, int y, int anchor) {
        if (anchor != 0) {
            this.surface.drawImage(this.target, image, x + this.offsetX, y + this.offsetY, anchor);
        } else {
            this.surface.drawImage(this.target, image, x + this.offsetX, y + this.offsetY);
        }
    }

    public final void drawWith(Image image, int x, int y) {
        image.drawTo(this, this.target, x, y);
    }

    public final void drawString(String text, int x, int y) {
        if (this.renderer instanceof TextMeasure) {
            this.surface.drawString(this.target, text, x + this.offsetX, y + this.offsetY);
        } else {
            char[] chars = text.toCharArray();
            this.renderer.drawChars(this, chars, 0, chars.length, x, y);
        }
    }

    public final void fillPolygon(int[] xPoints, int[] yPoints, int count) {
        int[] xs = xPoints;
        int[] ys = yPoints;
        if (this.offsetX != 0 || this.offsetY != 0) {
            xs = new int[count];
            ys = new int[count];
            System.arraycopy(xPoints, 0, xs, 0, count);
            System.arraycopy(yPoints, 0, ys, 0, count);

            for (int i = 0; i < count; ++i) {
                xs[i] += this.offsetX;
                ys[i] += this.offsetY;
            }
        }

        this.surface.fillPolygon(this.target, xs, ys, count);
    }

    public final void drawSpriteEx(int srcX, int srcY, int x, int y, int width, int height, boolean flip) {
        this.surface.drawSpriteEx(this.target, srcX, srcY, x + this.offsetX, y + this.offsetY, width, height, flip);
    }

    public final void drawTranslucentRect(int x, int y, int width, int height, byte alphaValue) {
        if (alphaValue != 0) {
            int oldAlpha = this.surface.getAlpha();
            this.surface.setAlpha(alphaValue & 255);
            this.surface.drawRect(this.target, x + this.offsetX, y + this.offsetY, width, height);
            this.surface.setAlpha(oldAlpha);
        }

    }

    final void setTarget(Object newTarget) {
        this.target = newTarget;
    }

    Painter(Object object) {
        this.renderer = Font.getDefaultFont();
        this.target = object;
        this.surface = AppManager.getInstance().getDisplay();
    }

    private Object target;
    private int color;
    private PlatformDisplay surface;
    private int offsetX;
    private int offsetY;
    private Font renderer;

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int rgbValue) {
        this.color = rgbValue & 16777215;
        this.surface.setColor(this.target, this.color);
    }

    public final void setRenderer(Font font) {
        this.renderer = font;
        if (this.renderer instanceof TextMeasure) {
            this.surface.setFont(this.target, ((TextMeasure) this.renderer).getHandle());
        }

    }

    public final void setAlpha(int alpha) {
        this.surface.setAlpha(alpha);
    }

    public final void setClip(int x, int y, int width, int height) {
        this.surface.setClip(this.target, x + this.offsetX, y + this.offsetY, width, height);
    }

    public final void clipRect(int x, int y, int width, int height) {
        this.surface.clipRect(this.target, x + this.offsetX, y + this.offsetY, width, height);
    }

    public final int getClipX() {
        return this.surface.getClipLeft(this.target) - this.offsetX;
    }

    public final int getClipY() {
        return this.surface.getClipTop(this.target) - this.offsetY;
    }

    public final int getClipWidth() {
        return this.surface.getClipWidth(this.target);
    }

    public final int getClipHeight() {
        return this.surface.getClipHeight(this.target);
    }

    public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        this.surface.drawArc(this.target, x + this.offsetX, y + this.offsetY, width, height, startAngle, arcAngle);
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        this.surface.fillArc(this.target, x + this.offsetX, y + this.offsetY, width, height, startAngle, arcAngle);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.surface.drawLine(this.target, x1 + this.offsetX, y1 + this.offsetY, x2 + this.offsetX, y2 + this.offsetY);
    }

    public final void drawRect(int x, int y, int width, int height) {
        this.surface.drawRect(this.target, x + this.offsetX, y + this.offsetY, width, height);
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.surface.fillRect(this.target, x + this.offsetX, y + this.offsetY, width, height);
    }

    // raises each channel of the current color, capped at 255
    public final void brighten(int amount) {
        int current = this.color;
        setColor(Math.min(255, (current >> 16 & 255) + amount) << 16 & 0xff0000
                | Math.min(255, (current >> 8 & 255) + amount) << 8 & 0xff00 | Math.min(255, (current & 255) + amount) & 255);
    }

    // lowers each channel of the current color, floored at 0
    public final void darken(int amount) {
        int current = this.color;
        setColor(Math.max(0, (current >> 16 & 255) - amount) << 16 & 0xff0000 | Math.max(0, (current >> 8 & 255) - amount) << 8 & 0xff00
                | Math.max(0, (current & 255) - amount) & 255);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        this.surface.fillTriangle(this.target, x1 + this.offsetX, y1 + this.offsetY, x2 + this.offsetX, y2 + this.offsetY, x3 + this.offsetX, y3 + this.offsetY);
    }

    final void drawRgbArray(int[] rgbData, int rgbOffset, int x, int y, int w, int h, boolean alphaBlend) {
        this.surface.drawRgbArray(this.target, rgbData, rgbOffset, x + this.offsetX, y + this.offsetY, w, h, alphaBlend);
    }

    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.surface.drawRoundRect(this.target, x + this.offsetX, y + this.offsetY, width, height, arcWidth, arcHeight);
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.surface.fillRoundRect(this.target, x + this.offsetX, y + this.offsetY, width, height, arcWidth, arcHeight);
    }

    private Painter() {
    }
}
