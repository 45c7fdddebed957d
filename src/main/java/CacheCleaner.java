import java.util.Vector;

final class CacheCleaner implements Runnable {
    
    private final ThemeList themes;
    
    CacheCleaner(ThemeList manager) {
        this.themes = manager;
    }
    
    /**
     * Waits, checking every 50 ms, until the list is finished; then all theme collections are
     * swapped for fresh empty ones and collection is requested.
     */
    public void run() {
        
        while(!ThemeList.isFinished(themes)) {
        
            try {
                Thread.sleep(50);
            } catch(InterruptedException e) {
                e.printStackTrace();
            } 
        }
        
        ThemeList.setThemes(themes, new NamedImage[0]);
        ThemeList.setPendingDownloads(themes, new Vector());
        ThemeList.setListeners(themes, new Vector());
        ThemeList.setChangeListeners(themes, new Vector<>());
        
        System.gc();
    }
}
