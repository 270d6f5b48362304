package unnamed;

/**
 * One element of a screen's body.
 */
public class Item {
    /** The commands this item offers; null when it has none. */
    protected CommandList commands;
    protected Container parent;
}
