package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rounded fill framed by a rounded line of borderWidth pixels.
 */
public class AvatarBackground extends Background {
    private final int color, arcWidth, arcHeight, borderColor, borderWidth;

    public AvatarBackground(int color, int arcWidth, int arcHeight, int borderColor, int borderWidth) {
        this.color = color;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    public void paint(int width, int height, int px, int py, Graphics g) {
        g.setColor(color);
        g.fillRoundRect(px, py, width, height, arcWidth, arcHeight);
        g.setColor(borderColor);
        for (int i = 0; i < borderWidth; i++) {
            g.drawRoundRect(px + i, py + i, width - 1 - 2 * i, height - 1 - 2 * i, arcWidth, arcHeight);
        }
    }
}
