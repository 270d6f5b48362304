package unnamed;

/**
 * The text effect of key 88 whose shadow takes the colour of key 318.
 */
public class ChoiceShadowText extends ShadowText {
    public void applyAttributes(AttributeMap attrs, boolean force) {
        super.applyAttributes(attrs, force);
        Integer color = attrs.getInteger(318);
        if (color != null) shadowColor = color.intValue();
    }
}
