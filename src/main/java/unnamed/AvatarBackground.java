/*
 * Paints a rounded fill with a rounded outline on top of it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rounded fill framed by a rounded line of borderWidth pixels.
 */
public class AvatarBackground extends RoundedFill {
    private final RoundBorder frame;

    public AvatarBackground(int color, int arcWidth, int arcHeight, int borderColor, int borderWidth) {
        super(color, arcWidth, arcHeight);
        frame = new RoundBorder(borderColor, borderWidth, arcWidth, arcHeight);
    }

    public void paint(int width, int height, int px, int py, Graphics g) {
        super.paint(width, height, px, py, g);
        // The frame is painted after the fill so the outline is not covered.
        frame.paint(px, py, width, height, g);
    }
}
