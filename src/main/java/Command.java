/** A menu / soft key action: name, icon and id. Subclasses override actionPerformed with their own action. */
public class Command implements PlatformListener {
    private String name;
    private Image icon;
    /**
     * Constructors that take no id leave it at 0.
     */
    private final int id;

    public Command(String name) {
        this(name, null, 0);
    }

    public Command(String name, int id) {
        this(name, null, id);
    }

    public Command(String name, Image icon) {
        this(name, icon, 0);
    }

    public Command(String name, Image icon, int id) {
        this.name = name;
        this.icon = icon;
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final Image getIcon() {
        return icon;
    }

    public final int getId() {
        return id;
    }

    /**
     * Does nothing here, so a plain Command only names a choice, as the OK and Cancel of a dialog
     * do.
     */
    public void actionPerformed(CommandEvent evt) {
    }

    /**
     * Returns the name, so anything showing the command as text, such as a ChoiceWidget row, shows
     * that name.
     */
    public String toString() {
        return name;
    }
}
