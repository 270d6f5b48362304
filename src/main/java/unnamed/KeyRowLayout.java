package unnamed;

/**
 * The view of key 39 in the keyboard row styles; the style sheet only creates it.
 */
public class KeyRowLayout {
}
