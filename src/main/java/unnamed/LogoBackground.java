package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fills with the colour and draws an image from the jar at the anchor point of the area, moved by
 * dx and dy. The image is loaded on first paint and dropped on hide.
 */
public class LogoBackground extends Background {
    private final int color, anchor, dx, dy;
    private final String imageUrl;
    private Image image;

    public LogoBackground(int color, String imageUrl, int anchor, int dx, int dy) {
        this.color = color;
        this.imageUrl = imageUrl;
        this.anchor = anchor;
        this.dx = dx;
        this.dy = dy;
    }

    public void paint(int width, int height, int px, int py, Graphics g) {
        g.setColor(color);
        g.fillRect(px, py, width, height);
        if (image == null) {
            try {
                image = Styles.loadImage(imageUrl, this, true);
            } catch (IOException e) {
                return;
            }
        }
        int ax = (anchor & Graphics.HCENTER) != 0 ? px + width / 2 : (anchor & Graphics.RIGHT) != 0 ? px + width : px;
        int ay = (anchor & Graphics.VCENTER) != 0 ? py + height / 2 : (anchor & Graphics.BOTTOM) != 0 ? py + height : py;
        g.drawImage(image, ax + dx, ay + dy, anchor);
    }

    public void onHide() {
        image = null;
    }
}
