/**
 * A Button that keeps a checked state. A press flips the state only when the box is checkable and
 * enabled, and the button's own press handling runs after that. Painting and preferred size come
 * from the look and feel that ThemeRegistry holds, and getContentWidth takes off the room the
 * check mark uses.
 */
public class CheckBox extends Button{            
    private boolean checked = false;
    private boolean checkable;

    public CheckBox(String text) {
        this(text, null);
    }
    
    public CheckBox() {
        this("");
    }
    
    private CheckBox(String text, Image image) {
        super(text, image);
    }
    
    protected final String getTypeName() {
        return "CheckBox";
    }
    
    public final boolean isSelected() {        
        return checked;
    }
    
    /**
     * Repaints at once and, unlike pressCompleted, sets the state even when disabled.
     */
    public final void setSelected(boolean val) {
        checked = val;
        repaint();
    }
    
    /** Whether pressing flips the state (off by default). */
    public final void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /** The listener hears of each press, after the state flipped. */
    public final void setListener(PlatformListener l) {
        addActionListener(l);
    }

    /**
     * The state flips only when enabled, but super.pressCompleted runs either way.
     */
    final void pressCompleted() {
        // checkable starts false, so a plain CheckBox passes presses on to listeners without ever
        // flipping its state.
        if(isEnabled() && checkable) {
            checked = !checked;
        }        
        super.pressCompleted();
    }            
    
    public void paint(Painter g) {
        ThemeRegistry.getInstance().getLookAndFeel().drawCheckBox(g, this);
    }
    
    protected final Size calcPreferredSize() {
        return ThemeRegistry.getInstance().getLookAndFeel().getCheckBoxPreferredSize(this);
    }                    
    
    protected final String paramString() {                
        // Adds the checked state to the button's debug text, for example ", selected = true".
        String str = super.paramString() + ", selected = " + checked; 
        return str;
    }
    
    final int getContentWidth() {
        
        LookAndFeel painter = ThemeRegistry.getInstance().getLookAndFeel();         
        
        // When the image look and feel has check box images, the image for the current state sets
        // the room taken: index 1 when checked, index 0 when not.
        if(painter instanceof ImageLookAndFeel) {
            ImageLookAndFeel imageLookAndFeel = (ImageLookAndFeel)painter;            
            Image [] imgData = imageLookAndFeel.getCheckBoxImages();
            
            if(null != imgData) {
                return super.getContentWidth() - imgData[ checked ? 1 : 0 ].getWidth();                
            }
        }        
        
        // Without images, the mark is sized by font height. With a content width of 100, a gap of
        // 4 and a font height of 16, the result is 100 - (4 + 16) = 80.
        int offset = getStyle().getFont().getHeight();
        
        return super.getContentWidth() - (getGap() + offset);
    }        
}
