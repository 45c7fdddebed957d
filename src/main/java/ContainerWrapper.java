public final class ContainerWrapper extends ListView {
    
    public ContainerWrapper(CellRenderer renderer) {
        setRenderer(renderer);
        setWrapEnabled(false);
        setOrientation(1);
    }
    
    /**
     * Listener registration here is paired with removal in deinitialize, so the renderer is
     * registered once per initialization.
     */
    protected final void initComponent() {
        super.initComponent();
        
        if(getRenderer() instanceof PointListener) {
            addSelectionListener((PointListener)getRenderer());
        }
    }
    
    protected final void deinitialize() {
        super.deinitialize();
        
        if(getRenderer() instanceof PointListener) {
            removeSelectionListener((PointListener)getRenderer());
        }
    }
    
    public final void setRenderer(CellRenderer renderer) {
        if (renderer instanceof PlaylistPanel) {
            setFocusPainted(false);
        }
        
        super.setRenderer(renderer);
    }
    
    /**
     * The renderer's animation is tried only when the list itself did not animate; the renderer
     * must be a Component or the cast throws.
     */
    public final boolean animate() {
        
        boolean animated =  super.animate();
        
        if(!animated) {
            return ((Component)getRenderer()).animate();
        }
        
        return animated;
    }
}
