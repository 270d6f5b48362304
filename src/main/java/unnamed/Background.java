/*
 * An abstract style background that holds a position and size, stored as four ints. Subclasses
 * paint it and may request repaints by returning true from hasBackground.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A style's background: paint(width, height, x, y, g) fills the area it is given. It holds a
 * position and size.
 */
public abstract class Background implements Storable {
    protected int width;

    protected int height;

    protected int x;

    protected int y;

    public Background(int px, int py, int pwidth, int pheight) {
        x = px;
        y = py;
        width = pwidth;
        height = pheight;
    }

    public abstract void paint(int width, int height, int px, int py, Graphics g);

    /**
     * When hasBackground is true, this marks the whole parent item for repaint, or the
     * controller's full area when there is no parent.
     */
    public void drawBackground(Controller c, Item parent, long time, ClippingRegion repaintRegion) {
        if (hasBackground()) {
            if (parent != null) {
                parent.invalidate(repaintRegion, 0, 0, parent.boundsWidth, parent.boundsHeight);
            } else {
                repaintRegion.add(0, 0, c.getWidth(), c.getHeight());
            }
        }
    }

    /**
     * False here, so drawBackground adds nothing unless a subclass returns true.
     */
    public boolean hasBackground() {
        return false;
    }

    public void onHide() {

    }

    public void onShow() {

    }

    public Background() {
    }

    /**
     * Reads in write's order (height, x, y, width). Changing one order without the other swaps
     * stored fields.
     */
    public void read(DataInputStream in) throws IOException {
        height = in.readInt();
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(height);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(width);
    }
}
