/**
 * Wraps a string as a key whose equality ignores case. hashCode lowercases the text so that equal
 * keys hash alike, and the text must not be null.
 */
final class CaseInsensitiveKey
{
	private String text;
	public CaseInsensitiveKey(String text) {
        this.text = text;
    }
    
    public final String getText() {
        return this.text;
    }
    
    public final boolean equals(final Object o) {
        return o != null && o instanceof CaseInsensitiveKey && ((CaseInsensitiveKey)o).text.equalsIgnoreCase(this.text);
    }
    
    public final int hashCode() {
        return this.text.toLowerCase().hashCode();
    }
}
