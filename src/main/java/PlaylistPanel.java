/**
 * A single container reused as the renderer for every playlist row. configureRow restyles the
 * container and returns it, with the title label in the center and a playing icon to the east.
 * Rows take even or odd theme styles in turn. animate steps the playing icon through two frames,
 * and getFocusComponent hands out a control panel only while the list has focus. updateAll reloads
 * the row styles after a theme change.
 */
public class PlaylistPanel extends Container implements CellRenderer {
    
    private Label playingIcon = new Label();
    private int frameIndex = 0;
    private long lastFrameTime;
    private Image [] frames;
    private Label titlePanel = new Label();
    private Label controlPanel = new Label();
    private Style oddStyle;
    private Style evenStyle;
    
    PlaylistPanel() {
        
        setLayout(new BorderLayout());
        titlePanel.getStyle().setBgTransparency(0);
        titlePanel.getSelectedStyle().setBgTransparency(0);
        
        titlePanel.getStyle().setFont(Font.create(0, 0, 8));
        playingIcon.getStyle().setBgTransparency(0);
        
        addComponent("Center", titlePanel);
        addComponent("East", playingIcon);
        
        controlPanel.setFocus(true);
        controlPanel.getStyle().setBgTransparency(100);
        controlPanel.getStyle().setMargin(0,0,0,0);
        controlPanel.getSelectedStyle().setBgTransparency(100);
        controlPanel.getSelectedStyle().setMargin(0,0,0,0);
        
        frames = new Image[2];
        frames[0] = MajiPlayerMidlet.getIcon("play_p.png");
        frames[1] = MajiPlayerMidlet.getIcon("play_g.png");
        
        oddStyle = ThemeRegistry.getInstance().getComponentStyle("odd");
        evenStyle = ThemeRegistry.getInstance().getComponentStyle("even");
        setCellRenderer(true);
        getStyle().setMargin(0,0,0,0);
    }
    
    public final Component configureRow(String text, int position, boolean focused, boolean playing) {
        
        Style style;
        
        // Position 0 takes the even style and position 1 the odd style, so the row backgrounds
        // alternate.
        if(position % 2 == 0) {
            style = evenStyle;
        } else {
            style = oddStyle;
        }
        
        // The same instance draws every row, so each call merges in that row's style over what the
        // last row left behind.
        getStyle().merge(style);
        
        if(focused) {
            // A focused row has its background transparency set to 0. Other rows keep the
            // transparency of their even or odd style.
            getStyle().setBgTransparency(0);
        } else {
            getStyle().setBgTransparency(style.getTransparency());
        }
        
        titlePanel.setText(text);
        titlePanel.setFocus(focused);
        
        if(playing) {
            // The row shows whichever frame animate last chose. A new frame appears only when the
            // row is configured again.
            playingIcon.setIcon(frames[frameIndex]);
        } else {
            playingIcon.setIcon(null);
        }
        
        return this;
    }
    
    public Component configureCell(ListView listbox, Object object, int position, boolean selected) {
        // This renderer draws rows through configureRow, so the generic cell call returns null.
        return null;
    }

    public Component getFocusComponent(ListView listbox) {
        
        if(listbox.hasFocus()) {
           return controlPanel;
        }
        return null;
    }
    
    public boolean animate() {
        
        long current = System.currentTimeMillis();
        
        // Advance frame every 700 ms.
        if(current - lastFrameTime > 700) {
            lastFrameTime = current;
            frameIndex++;
            
            // The index wraps around, so with two frames the steps are 0, 1, 0.
            if(frameIndex == frames.length) {
                frameIndex = 0;
            }
            
            // true reports that the frame changed. ContainerWrapper asks the renderer's animate
            // only when the list itself did not animate.
            return true;
        }
        return false;
    }
    
    protected final Image currentFrame() {
        return frames[frameIndex];
    }
    
    public void updateAll() {
        super.updateAll();
        this.playingIcon.updateAll();
        this.titlePanel.updateAll();
        this.controlPanel.updateAll();
        // The styles are fetched again because the constructor kept the ones from the theme that
        // was active at that time.
        this.oddStyle = ThemeRegistry.getInstance().getComponentStyle("odd");
        this.evenStyle = ThemeRegistry.getInstance().getComponentStyle("even");
    }
}
