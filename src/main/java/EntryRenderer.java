import java.util.Hashtable;

/**
 * Shows a provider or remote folder entry of the sync service by its "name"; other items (the ".."
 * entry) as they are.
 */
final class EntryRenderer extends ItemRenderer {
	EntryRenderer(final CincopaSyncManager manager) {
		super(false);
	}

	public final Component configureCell(final ListView list, Object item, final int index, final boolean selected) {
		if (item instanceof Hashtable) {
			// A Hashtable entry shows its "name" value; an entry without one becomes a null item.
			item = ((Hashtable) item).get("name");
		}
		return super.configureCell(list, item, index, selected);
	}
}
