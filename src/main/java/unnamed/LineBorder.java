/*
 * Frames an area with a border width pixels thick by drawing width nested one-pixel rectangles,
 * each inset one more pixel; drawRect spans w+1 pixels, hence the -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LineBorder extends Border {
    public LineBorder(int color, int width) {
        super(color, width);
    }

    public void paint(int px, int py, int areaWidth, int areaHeight, Graphics g) {
        g.setColor(color);
        for (int i = 0; i < width; i++) {
            g.drawRect(px + i, py + i, areaWidth - 1 - 2 * i, areaHeight - 1 - 2 * i);
        }
    }
}
