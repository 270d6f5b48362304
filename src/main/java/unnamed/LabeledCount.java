package unnamed;

/**
 * Simple data model that associates a string label with a numerical value.
 */
public class LabeledCount {
    /**
     * Set only by the constructor; the class has no setters.
     */
    private String label;
    private int count;

    /**
     * Leaves label null and count 0.
     */
    public LabeledCount() {
    }

    public LabeledCount(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return this.label;
    }

    public int getCount() {
        return this.count;
    }
}
