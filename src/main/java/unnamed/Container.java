package unnamed;

/**
 * An item that holds other items.
 */
public class Container extends Item {

    public Container getParentItem() {
        return parent;
    }
}
