package unnamed;

/**
 * A hook RenderThread calls once per frame; it adds what it changed to the repaint region.
 */
public interface Updatable {
    void update(long currentTime, ClippingRegion repaintRegion);
}
