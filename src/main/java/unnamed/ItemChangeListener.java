package unnamed;

/**
 * Notified of changes in the state of an item.
 */
public interface ItemChangeListener {
	void itemChanged(final Item item);

}
