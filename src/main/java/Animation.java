/**
 * Something the event thread advances frame by frame: animate() moves it on and returns false
 * once it has finished; paint draws the current frame.
 */
interface Animation {
    boolean animate();

    /**
     * Draws the frame that the last animate call produced.
     */
    void paint(Painter g);
}
