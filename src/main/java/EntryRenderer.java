import java.util.Hashtable;

/**
 * Shows a provider or remote folder entry of the sync service by its "name"; other items (the ".."
 * entry) as they are.
 */
final class EntryRenderer extends ItemRenderer {
	EntryRenderer(final CincopaSyncManager manager) {
		super(false);
	}

	public final Component configureCell(final ListView list, Object o, final int n, final boolean b) {
		if (o instanceof Hashtable) {
			o = ((Hashtable) o).get("name");
		}
		return super.configureCell(list, o, n, b);
	}
}
