package unnamed;

/**
 * The view of key 39 in the popup menu style; the style sheet only creates it.
 */
public class ItemLayout {
}
