public interface PointListener {
    /**
     * Receives the old and the new selected index; ContainerWrapper registers its renderer when it implements
     * this.
     */
    void onPoint(int oldIndex, int newIndex);
}
