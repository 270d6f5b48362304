/*
 * FilteredList whose first item is a rolling progress indicator drawn in the title style.
 */
package unnamed;

public class TitledFilteredList extends FilteredList {

    /**
     * Creates a new instance of TitledFilteredList
     */
    public TitledFilteredList(String title, int selectType, AttributeMap style) {
        super(title, selectType, style);

        addItem(new RollingProgressItem(Styles.titleStyle));
    }
}
