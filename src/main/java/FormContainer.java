/** The content pane of a form: children one under the other; scrolls vertically when scrollable. */
public class FormContainer extends Container {
    public FormContainer(boolean scrollable) {
        // Children stack vertically in the order they were added.
        super(new BoxLayout(BoxLayout.Y_AXIS));
        setScrollable(scrollable);
    }

    protected String getTypeName() {
        return "ContentPane";
    }
}
