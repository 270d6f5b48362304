package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills with the colour and shades amount percent of the height with the shade colour: the
 * bottom part for a negative amount, the top part otherwise.
 */
public class ShadowedFill extends Background {
    private final int color, shadeColor, amount;

    public ShadowedFill(int color, int shadeColor, int amount) {
        this.color = color;
        this.shadeColor = shadeColor;
        this.amount = amount;
    }

    public void paint(int width, int height, int px, int py, Graphics g) {
        g.setColor(color);
        g.fillRect(px, py, width, height);
        int shade = height * Math.abs(amount) / 100;
        g.setColor(shadeColor);
        g.fillRect(px, amount < 0 ? py + height - shade : py, width, shade);
    }
}
