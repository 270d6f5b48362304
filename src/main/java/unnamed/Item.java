package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One element of a screen's body.
 */
public class Item implements Updatable {
    /** The style name findStyle looks up. */
    public String name;

    /** The screen the item is placed in; null until then. */
    public Controller form;

    /** The commands this item offers; null when it has none. */
    protected CommandList commands;

    protected Container parent;

    /** The position within the parent. */
    public int relX, relY;

    public int contentWidth, contentHeight;

    public int boundsWidth, boundsHeight;

    /** The view of style key 39, such as a transition; null for none. */
    protected Object customView;

    /**
     * Stands for an unnamed parent in the keys findStyle builds.
     */
    protected String getTypeName() {
        return "item";
    }

    /**
     * Adds a rectangle given relative to this item to the region.
     */
    public void invalidate(ClippingRegion region, int x, int y, int width, int height) {
        for (Item item = this; item != null; item = item.parent) {
            x += item.relX;
            y += item.relY;
        }
        region.add(x, y, width, height);
    }

    /**
     * Steps a running transition and repaints the item for it.
     */
    public void update(long currentTime, ClippingRegion repaintRegion) {
        if (customView instanceof TransitionBase && ((TransitionBase) customView).stepTransition()) {
            invalidate(repaintRegion, 0, 0, boundsWidth, boundsHeight);
        }
    }

    /**
     * Paints what the item shows inside its box; the base item shows nothing.
     */
    protected void paintContent(int x, int y, int width, int height, Graphics g) {
    }
}
