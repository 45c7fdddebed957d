/**
 * Something a screen animates: the screen calls tick() on each animation step and, when it
 * returns true, repaints and lets the sprite draw itself with drawOverlay.
 */
interface Sprite {
    /**
     * Return false to skip the repaint and drawOverlay for this step.
     */
    boolean tick();

    void drawOverlay(Painter g);
}
