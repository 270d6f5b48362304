/*
 * Paints a background as one solid rounded rectangle in its colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RoundedFill extends Background {
    private final int color, arcWidth, arcHeight;

    public RoundedFill(int color, int arcWidth, int arcHeight) {
        this.color = color;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    public void paint(int width, int height, int px, int py, Graphics g) {
        g.setColor(color);
        // Unlike the outline, a fill covers exactly width by height, so no -1 adjustment is
        // needed.
        g.fillRoundRect(px, py, width, height, arcWidth, arcHeight);
    }
}
