public class CheckBox extends Button{            
    private boolean checked = false;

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
    
    public final boolean isChecked() {        
        return checked;
    }
    
    /**
     * Repaints at once and, unlike toggle, sets the state even when disabled.
     */
    public final void setChecked(boolean val) {
        checked = val;
        repaint();
    }
    
    /**
     * The state flips only when enabled, but super.toggle runs either way.
     */
    final void toggle() {
        if(isEnabled()) {
            checked = !checked;
        }        
        super.toggle();
    }            
    
    public final void paint(Painter g) {
        ThemeRegistry.getInstance().getLookAndFeel().drawCheckBox(g, this);
    }
    
    protected final Size calcPreferredSize() {
        return ThemeRegistry.getInstance().getLookAndFeel().getCheckBoxPreferredSize(this);
    }                    
    
    protected final String paramString() {                
        String str = super.paramString() + ", selected = " + checked; 
        return str;
    }
    
    /**
     * Subtracts the box from the content width: the image for the current state when the look and
     * feel supplies images, else gap plus font height, e.g. gap 2 and height 12 remove 14 pixels.
     */
    final int getContentWidth() {
        
        LookAndFeel painter = ThemeRegistry.getInstance().getLookAndFeel();         
        
        if(painter instanceof ImageLookAndFeel) {
            ImageLookAndFeel pop = (ImageLookAndFeel)painter;            
            Image [] imgData = pop.getCheckBoxImages();
            
            if(null != imgData) {
                // Index 1 is the checked image and 0 unchecked, so the array needs at least two
                // entries.
                return super.getContentWidth() - imgData[ checked ? 1 : 0 ].getWidth();                
            }
        }        
        
        int offset = getStyle().getFont().getHeight();
        
        return super.getContentWidth() - (getGap() + offset);
    }        
}
