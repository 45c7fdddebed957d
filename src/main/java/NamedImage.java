/**
 * Holds a name fixed at construction and an image that can be replaced; the SettingsForm argument
 * is not stored.
 */
final class NamedImage {
    public final String getName() {
        return this.name;
    }

    public final Image getImage() {
        return this.image;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public NamedImage(SettingsForm skin, Image image, String name) {
        this.name = name;
        this.image = image;
    }

    private String name;
    private Image image = null;
}
