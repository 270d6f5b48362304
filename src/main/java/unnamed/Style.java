package unnamed;

/**
 * A named style of the style sheet (Styles). Its box model starts at zero; margins, paddings and
 * font come from its keys.
 */
public class Style extends AttributeMap {
    /** Boolean values of keys such as 37, 111 and 252: off and on. */
    public static final Boolean NONE = Boolean.FALSE;
    public static final Boolean INHERIT = Boolean.TRUE;

    public final String name;

    public Style(String name, int layout, Background background, Border border, short[] keys, Object[] values) {
        super(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, layout, 0, null, null, background, border, keys, values);
        this.name = name;
    }

    /**
     * Lets the background release what it loaded; it loads it again when next painted.
     */
    public void reset() {
        if (background != null) background.onHide();
    }
}
