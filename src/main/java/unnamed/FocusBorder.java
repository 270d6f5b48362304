package unnamed;

/**
 * The border of a focused item: plain lines.
 */
public class FocusBorder extends LineBorder {
    public FocusBorder(int color, int width) {
        super(color, width);
    }
}
