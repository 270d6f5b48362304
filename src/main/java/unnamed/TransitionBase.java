package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An item view that animates its item: beginTransition starts it, RenderThread steps it through
 * the item's update, and paintTransition paints in place of the item's content.
 */
public abstract class TransitionBase {
    protected Item targetItem;

    /** The size of the item's content when the transition began. */
    protected int areaWidth, areaHeight;

    protected abstract void beginTransition(Item item, int direction, int startTime, int totalTime);

    /**
     * One step per frame; true when the item must be repainted.
     */
    public abstract boolean stepTransition();

    protected abstract void paintTransition(Item item, int x, int y, int width, int height, Graphics g);

    protected void prepare(Item item, int direction, int startTime, int totalTime) {
        targetItem = item;
        areaWidth = item.contentWidth;
        areaHeight = item.contentHeight;
    }

    /**
     * Ends the transition: the view lets go of its item.
     */
    protected void complete() {
        targetItem = null;
    }

    /**
     * Paints the item's content as it is without the transition.
     */
    protected void paintContent(Item item, int x, int y, int width, int height, Graphics g) {
        item.paintContent(x, y, width, height, g);
    }

    /**
     * The base has no attributes of its own.
     */
    protected void readAttributes(AttributeMap attrs) {
    }

    /**
     * Stops a running transition.
     */
    public void reset() {
        if (targetItem != null) RenderThread.removeHook(targetItem);
        targetItem = null;
    }

    public void readState(DataInputStream in) throws IOException {
        areaWidth = in.readInt();
        areaHeight = in.readInt();
    }

    public void writeState(DataOutputStream out) throws IOException {
        out.writeInt(areaWidth);
        out.writeInt(areaHeight);
    }
}
