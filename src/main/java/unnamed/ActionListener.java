package unnamed;

/**
 * Receives the commands of the items it listens to.
 */
public interface ActionListener {
    void itemAction(MenuCommand cmd, Item item);
}
