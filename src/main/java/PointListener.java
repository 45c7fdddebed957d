public interface PointListener {
    /**
     * Receives a point as x and y; ContainerWrapper registers its renderer when it implements
     * this.
     */
    void onPoint(int x, int y);
}
