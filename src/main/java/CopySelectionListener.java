/**
 * Copies the list's selected item, which must be a String, into the input. The old and new indices
 * are ignored.
 */
final class CopySelectionListener implements PointListener
{
	private final TextInput target;
	private final ListView source;
	CopySelectionListener(AdManager adManager, TextInput target, ListView source) {
        this.target = target;
        this.source = source;
    }
    
    public final void onPoint(int oldIndex, int newIndex) {
        this.target.setText((String)this.source.getSelectedItem());
    }
}
