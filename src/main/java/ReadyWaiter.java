/**
 * Blocks the thread that runs it, checking the video every 10 ms until isReady returns true. An
 * interrupt is printed and the check goes on.
 */
final class ReadyWaiter implements Runnable {
    
    private final VideoComponent video;
    
    ReadyWaiter(Container displayable, VideoComponent video) {
        this.video = video;
    }

    public void run() {
        
        while(!video.isReady()) {
            try {
                Thread.sleep(10);
            } catch(InterruptedException e) {
                e.printStackTrace();
            } 
        }
    }    
}
