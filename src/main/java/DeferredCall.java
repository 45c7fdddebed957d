/**
 * Carries a ThemeList, an event type and an index so that ThemeList.notifyListeners can run later
 * on whichever thread executes it.
 */
final class DeferredCall implements Runnable {
    
    private final ThemeList themes;
    private final int eventType;
    private final int index;
    
    DeferredCall(ThemeList list, int eventType, int index) {
        this.themes = list;
        this.eventType = eventType;
        this.index = index;
    }
    
    public void run() {
        
        ThemeList.notifyListeners(themes, eventType, index);
    }
}
