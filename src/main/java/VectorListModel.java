import java.util.Vector;

/**
 * A list model showing the given Vector.
 */
public final class VectorListModel extends DefaultListModel {
    /**
     * The given Vector is handed to DefaultListModel as it is.
     */
    public VectorListModel(Vector items) {
        super(items);
    }
}
