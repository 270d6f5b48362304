package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The attributes of a style, as the items read them: the box model, font and decorations given
 * to the constructor, and a table of further attributes keyed by short ids. Keys below zero are
 * the built-in properties: -17 font colour (ColorValue), -16 font face, -15 font size and -14
 * font style (Integer, as in Font), -2 to -11 margins and paddings (SizeValue). An absent key
 * reads as null.
 */
public class AttributeMap {
    public int marginLeft, marginRight, marginTop, marginBottom;
    public int paddingLeft, paddingRight, paddingTop, paddingBottom;
    public int paddingVertical, paddingHorizontal;

    /** The MIDP Item.LAYOUT_* bits. */
    public int layout;

    public Background background;

    public Border border;

    private int fontColor;

    private Font font;

    /** Parallel arrays: keys[i] names values[i]. Either may be null. */
    private short[] keys;

    private Object[] values;

    public AttributeMap(int marginLeft, int marginRight, int marginTop, int marginBottom,
            int paddingLeft, int paddingRight, int paddingTop, int paddingBottom,
            int paddingVertical, int paddingHorizontal, int layout, int fontColor,
            ColorValue fontColorValue, Font font, Background background, Border border,
            short[] keys, Object[] values) {
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.paddingVertical = paddingVertical;
        this.paddingHorizontal = paddingHorizontal;
        this.layout = layout;
        this.fontColor = fontColorValue != null ? fontColorValue.color : fontColor;
        this.font = font;
        this.background = background;
        this.border = border;
        this.keys = keys;
        this.values = values;
    }

    public Object getValue(int key) {
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == key) return values[i];
            }
        }
        return null;
    }

    public Object getAttribute(int key) {
        return getValue(key);
    }

    /**
     * A stored ColorValue reads as its RGB value.
     */
    public Integer getInteger(int key) {
        Object value = getValue(key);
        if (value instanceof ColorValue) return new Integer(((ColorValue) value).color);
        return value instanceof Integer ? (Integer) value : null;
    }

    public Boolean getBoolean(int key) {
        Object value = getValue(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public String getString(int key) {
        Object value = getValue(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * The font given to the constructor, else one built from keys -16, -14 and -15, else null
     * when none of them is set.
     */
    public Font getFont() {
        if (font != null) return font;
        Integer face = getInteger(-16), style = getInteger(-14), size = getInteger(-15);
        if (face == null && style == null && size == null) return null;
        return Font.getFont(face == null ? Font.FACE_SYSTEM : face.intValue(),
                style == null ? Font.STYLE_PLAIN : style.intValue(),
                size == null ? Font.SIZE_MEDIUM : size.intValue());
    }

    /**
     * The font colour: key -17 when set, else the constructor's.
     */
    public int getColor() {
        Integer color = getInteger(-17);
        return color != null ? color.intValue() : fontColor;
    }
}
