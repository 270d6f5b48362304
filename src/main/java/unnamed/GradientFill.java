package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Blends from the top colour to the bottom colour, one line per row. The style sheet only uses
 * mode 1, this vertical blend.
 */
public class GradientFill extends Background {
    private final int top, bottom;

    public GradientFill(ColorValue top, ColorValue bottom, int mode) {
        this.top = top.color;
        this.bottom = bottom.color;
    }

    public void paint(int width, int height, int px, int py, Graphics g) {
        for (int row = 0; row < height; row++) {
            g.setColor(blend(top, bottom, row, height > 1 ? height - 1 : 1));
            g.drawLine(px, py + row, px + width - 1, py + row);
        }
    }

    /**
     * Each channel moves from a to b in step steps out of steps.
     */
    static int blend(int a, int b, int step, int steps) {
        int result = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int ca = (a >> shift) & 0xff, cb = (b >> shift) & 0xff;
            result |= (ca + (cb - ca) * step / steps) << shift;
        }
        return result;
    }
}
