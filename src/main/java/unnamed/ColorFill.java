/*
 * Paints a background as one solid rectangle, its colour copied from a ColorValue at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ColorFill extends Background {
    private final int color;

    public ColorFill(ColorValue color) {
        this.color = color.color;
    }

    /**
     * Size comes before position here: width and height precede px and py.
     */
    public void paint(int width, int height, int px, int py, Graphics g) {
        g.setColor(color);
        g.fillRect(px, py, width, height);
    }
}
