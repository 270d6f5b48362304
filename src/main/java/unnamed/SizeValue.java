package unnamed;

/**
 * A length of the style sheet, in pixels or in percent.
 */
public class SizeValue extends Length {
    public SizeValue(int value, boolean percent) {
        super(value, percent);
    }
}
