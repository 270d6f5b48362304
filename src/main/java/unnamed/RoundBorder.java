/*
 * Draws a rounded border as width nested outlines in the border's colour, each one pixel further
 * inside than the last.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RoundBorder extends Border {
    private final int arcWidth, arcHeight;

    public RoundBorder(int color, int width, int arcWidth, int arcHeight) {
        super(color, width);
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    public void paint(int px, int py, int areaWidth, int areaHeight, Graphics g) {
        g.setColor(color);
        for (int i = 0; i < width; i++) {
            // drawRoundRect covers size+1 pixels, hence the -1. For a 100 px area, ring 0 is 99
            // wide at px and ring 1 is 97 wide at px+1.
            g.drawRoundRect(px + i, py + i, areaWidth - 1 - 2 * i, areaHeight - 1 - 2 * i, arcWidth, arcHeight);
        }
    }
}
