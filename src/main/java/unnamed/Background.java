package unnamed;

/**
 * A style's background: paint(width, height, x, y, g) fills the area it is given.
 */
public abstract class Background extends Widget2 {
}
