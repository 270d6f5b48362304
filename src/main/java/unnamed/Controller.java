package unnamed;

/**
 * A screen of items drawn on the canvas (Styles.activeTheme). While it is the canvas's current
 * screen and Styles.currentForm, RenderThread updates it.
 */
public class Controller {
    /**
     * The style name: looked up by Styles.findStyleByComponent, and the form part of the keys
     * findStyle builds for its items.
     */
    public String name;

    /**
     * When the user last acted on this screen. RenderThread slows down three minutes after it.
     */
    long lastInteraction = System.currentTimeMillis();

    public boolean isShown() {
        return Styles.activeTheme != null && Styles.activeTheme.getCurrent() == this;
    }

    /**
     * A screen's own animations; one without items has none.
     */
    public void update(long currentTime, ClippingRegion repaintRegion) {
    }

    public int getWidth() {
        return Styles.activeTheme.getWidth();
    }

    public int getHeight() {
        return Styles.activeTheme.getHeight();
    }

    public void repaint(int x, int y, int width, int height) {
        Styles.activeTheme.repaint(x, y, width, height);
    }

    public void serviceRepaints() {
        Styles.activeTheme.serviceRepaints();
    }
}
