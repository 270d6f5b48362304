package unnamed;

public class BasicItem extends ProgressGauge {

    public BasicItem(String label1, boolean vertical, int progress1, int waitProgress1, AttributeMap att) {
        super(label1, vertical, progress1, waitProgress1, att);
    }

    /**
     * The attributes are returned unchanged whatever the direction.
     */
    protected AttributeMap adjust(AttributeMap att, int direction) {
        return att;
    }
}
