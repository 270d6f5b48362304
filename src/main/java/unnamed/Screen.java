package unnamed;

/**
 * What the canvas shows full screen.
 */
public interface Screen {
    void sizeChanged(int width, int height);
}
