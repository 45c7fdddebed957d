/** Told when an attribute of a Style changes; name is the attribute ("font", "margin", ...). */
interface StyleListener {
    /**
     * Called after the new value is stored; name is "merge" when every attribute may have changed.
     */
    void styleChanged(String name, Style source);
}
