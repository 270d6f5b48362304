/*
 * Container whose only addition is a constructor that sets a title, plus addItem forwarding to
 * add.
 */
package unnamed;

public class TitledContainer extends Container {

	public TitledContainer(String title) {
		this(title, null);
	}
	
	public TitledContainer(String title, AttributeMap attrs) {
		super(false, attrs);
		setTitle(title);
	}

	public void addItem(Item item) {
		super.add(item);
	}
	
}
