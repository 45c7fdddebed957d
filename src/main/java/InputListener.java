/**
 * The (type, value) listener: a slider's value, a list model's data or a text input's change.
 */
public interface InputListener {
    /**
     * The meaning of type and value depends on the source. ListModel documents the list-data
     * values.
     */
    void onInput(int type, int value);
}
