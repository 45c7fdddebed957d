import java.util.Hashtable;

/**
 * The current look and feel and theme table. Component styles are read from the table: a key
 * "<id>.<attribute>" wins over the plain "<attribute>" (see API: fgColor, bgColor, hlColor,
 * transparency, font, padding, margin, bgImage).
 */
final class ThemeRegistry {
    private static final ThemeRegistry instance = new ThemeRegistry();

    private LookAndFeel current;
    /**
     * Not final: apply() swaps in a new table.
     */
    private Hashtable table = new Hashtable();
    /**
     * Cached base styles, keyed by the id, or by the id plus "#sel" for the focused state.
     */
    private final Hashtable styles = new Hashtable();

    private ThemeRegistry() {
    }

    static ThemeRegistry getInstance() {
        return instance;
    }

    void register(LookAndFeel theme) {
        current = theme;
    }

    LookAndFeel getCurrent() {
        return getLookAndFeel();
    }

    LookAndFeel getLookAndFeel() {
        if (current == null) {
            current = new LookAndFeel();
        }
        return current;
    }

    /** Makes the theme table current; styles are read from it again. */
    void apply(Hashtable themeTable) {
        // A null table counts as empty, so every style falls back to the Style defaults.
        table = themeTable == null ? new Hashtable() : themeTable;
        reset();
    }

    /** Drops the styles read so far, so the next lookups read the table again. */
    void reset() {
        // This must run after any table change, or styles read from the old table are kept.
        styles.clear();
    }

    /** A new style for the id (a component kind such as "Label", or "odd"); "" gives the default style. */
    Style getComponentStyle(String id) {
        return style(id, false);
    }

    /** Like getComponentStyle, for the focused state: keys "<id>.sel.<attribute>" and "sel.<attribute>" come first. */
    Style getSelectedStyle(String id) {
        return style(id, true);
    }

    private Style style(String id, boolean selected) {
        // The "#sel" suffix keeps focused and plain styles apart under one id.
        String key = selected ? id + "#sel" : id;
        Style base = (Style) styles.get(key);
        if (base == null) {
            base = readStyle(id, selected);
            styles.put(key, base);
        }
        // Callers get a copy, so changing it leaves the cached base as it was.
        return new Style(base);
    }

    /**
     * Lookup order for id "Label", selected, key fgColor: Label.sel.fgColor, sel.fgColor,
     * Label.fgColor, then fgColor. An empty id skips the "<id>." step.
     */
    private Object lookup(String id, String key, boolean selected) {
        Object v = null;
        if (selected) {
            v = table.get(id + ".sel." + key);
            if (v == null) {
                v = table.get("sel." + key);
            }
        }
        if (v == null && id.length() > 0) {
            v = table.get(id + "." + key);
        }
        return v != null ? v : table.get(key);
    }

    private Style readStyle(String id, boolean selected) {
        Style s = new Style();
        Object v;
        if ((v = lookup(id, "fgColor", selected)) != null) {
            // Colours are hex strings without a prefix, such as "ff8000". A malformed string
            // throws NumberFormatException, and a non-String value throws ClassCastException.
            s.setForegroundColor(Integer.parseInt((String) v, 16));
        }
        if ((v = lookup(id, "bgColor", selected)) != null) {
            s.setBackgroundColor(Integer.parseInt((String) v, 16));
        }
        if ((v = lookup(id, "hlColor", selected)) != null) {
            s.setHighlightColor(Integer.parseInt((String) v, 16));
        }
        if ((v = lookup(id, "transparency", selected)) != null) {
            // Transparency is read as decimal, not hex.
            s.setBgTransparency(Integer.parseInt((String) v));
        }
        // Font and bgImage must be stored as objects; values of other types are ignored.
        if ((v = lookup(id, "font", selected)) instanceof Font) {
            s.setFont((Font) v);
        }
        if ((v = lookup(id, "bgImage", selected)) instanceof Image) {
            s.setBgImage((Image) v);
        }
        int[] sides;
        if ((sides = sides(lookup(id, "padding", selected))) != null) {
            s.setPadding(sides[0], sides[1], sides[2], sides[3]);
        }
        if ((sides = sides(lookup(id, "margin", selected))) != null) {
            s.setMargin(sides[0], sides[1], sides[2], sides[3]);
        }
        return s;
    }

    // "top,bottom,left,right"
    private static int[] sides(Object v) {
        if (!(v instanceof String)) {
            return null;
        }
        String s = (String) v;
        int[] out = new int[4];
        for (int i = 0, start = 0; i < 4; i++) {
            int end = s.indexOf(',', start);
            if (end < 0) {
                end = s.length();
            }
            out[i] = Integer.parseInt(s.substring(start, end).trim());
            start = end + 1;
        }
        return out;
    }
}
