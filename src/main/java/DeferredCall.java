/**
 * Keeps the two values from construction so the notification runs later with exactly those
 * arguments.
 */
final class DeferredCall implements Runnable {
    
    private final ThemeList themes;
    private final int data1;
    private final int data2;
    
    DeferredCall(ThemeList manager, int data1, int data2) {
        this.themes = manager;
        this.data1 = data1;
        this.data2 = data2;
    }
    
    public void run() {
        
        ThemeList.notifyListeners(themes, data1, data2);
    }
}
