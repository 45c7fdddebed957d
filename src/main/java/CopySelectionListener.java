/**
 * Copies the list's selected item, which must be a String, into the input. The point coordinates
 * are ignored.
 */
final class CopySelectionListener implements PointListener
{
	private final TextInput target;
	private final ListView source;
	CopySelectionListener(AdManager adManager, TextInput t, ListView r) {
        this.target = t;
        this.source = r;
    }
    
    public final void onPoint(int n, int n2) {
        this.target.setText((String)this.source.getSelectedItem());
    }
}
