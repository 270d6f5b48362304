/*
 * ProgressGauge subclass whose adjust returns the given attributes unchanged, whatever the
 * direction.
 */
package unnamed;

public class BasicItem extends ProgressGauge {

    public BasicItem(String label, boolean interactive, int maxValue, int initialValue, AttributeMap att) {
        super(label, interactive, maxValue, initialValue, att);
    }

    protected AttributeMap adjust(AttributeMap att, int direction) {
        return att;
    }
}
