package unnamed;

/**
 * The attributes of a style, as the items read them.
 */
public class AttributeMap {
}
