package unnamed;

/**
 * The commands of an item or a screen, in the order they were added.
 */
public class CommandList extends ObjectList {
}
