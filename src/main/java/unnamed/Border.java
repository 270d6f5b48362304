package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A style's border: lines of width pixels drawn inside the area it is given.
 */
public abstract class Border {
    protected final int color;

    public final int width;

    protected Border(int color, int width) {
        this.color = color;
        this.width = width;
    }

    public abstract void paint(int px, int py, int areaWidth, int areaHeight, Graphics g);
}
