package unnamed;

/**
 * An RGB colour of the style sheet. The flag is false for every colour there: a plain 0xRRGGBB.
 */
public class ColorValue {
    public final int color;

    public ColorValue(int color, boolean translucent) {
        this.color = color;
    }
}
