package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {

    static int maxChannel = 255;
    /**
     * A 3x3 pixels blur kernel
     */
    public static byte smallKernel[][] =
            new byte[][]{{1, 2, 1}, {2, 4, 2}, {1, 2, 1}};
    /**
     * A 5x5 pixels blur kernel
     */
    public static byte largeKernel[][] =
            new byte[][]{{0, 1, 2, 1, 0}, {1, 3, 5, 3, 1}, {2, 5, 9, 5, 2}, {1, 3, 5, 3, 1}, {0, 1, 2, 1, 0}};

    /**
     * Draw the specified RGB image within the graphics clip area
     *
     * @param rgb RGB pixel data
     * @param x x coordinate in the graphics
     * @param y y coordinate in the graphics
     * @param width image width
     * @param height image height
     * @param alpha If true, the RGB array contains the alpha channel in the
     * higher 8 bits
     * @param g graphics
     */
    public static void drawRgb(final int[] rgb, final int x, final int y, final int width,
            final int height, final boolean alpha, final Graphics g) {
        // Clips to the graphics' current clip rectangle.
        DrawUtil.drawRgbClipped(rgb, x, y, width, height, alpha,
                g.getClipX(), g.getClipY(), g.getClipWidth(),
                g.getClipHeight(), g);
    }

    /**
     * Draw the specified RGB image, cut to a clip area
     *
     * @param rgb RGB pixel data
     * @param x x coordinate in the graphics
     * @param y y coordinate in the graphics
     * @param width image width
     * @param height image height
     * @param alpha If true, the RGB array contains the alpha channel in the
     * higher 8 bits
     * @param clipX the X coordinate of the clip area
     * @param clipY the Y coordinate of the clip area
     * @param clipWidth clip area width
     * @param clipHeight clip area height
     * @param g graphics
     */
    public static void drawRgbClipped(final int[] rgb, int x, int y, int width, int height,
            final boolean alpha, final int clipX, final int clipY, final int clipWidth,
            final int clipHeight, final Graphics g) {
        // An image entirely outside the clip draws nothing; touching an edge still proceeds.
        if ((x + width < clipX) || (x > (clipX + clipWidth)) ||
                (y + height < clipY) || (y > (clipY + clipHeight))) {
            return;
        }
        int offset = 0;

        // offset skips hidden left columns. With x = -3, clipX = 0 and width 100, offset is 3 and
        // width becomes 97.
        if (x < clipX) {
            offset = clipX - x;
            x = clipX;
        }
        // The original width stays the row stride of rgb.
        int image_width = width;

        width = width - offset;
        if (x + width > clipX + clipWidth) {
            width = clipX + clipWidth - x;
        }
        if (width <= 0) {
            return;
        }
        if (y < clipY) {
            // Skips whole hidden rows. Two rows of a 100-pixel-wide image add 200 to offset.
            offset += (clipY - y) * image_width;
            height -= clipY - y;
            y = clipY;
        }
        if (y + height > clipY + clipHeight) {
            height = clipY + clipHeight - y;
        }
        if (height <= 0) {
            return;
        }
        // Drawn as an image made of the visible pixels, whose alpha MicroEmulator's drawRGB
        // leaves out.
        int[] area = new int[width * height];
        for (int row = 0; row < height; row++) {
            System.arraycopy(rgb, offset + row * image_width, area, row * width, width);
        }
        g.drawImage(Image.createRGBImage(area, width, height, alpha), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
