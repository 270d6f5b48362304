package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas that is never shown: it tells the screen's width before MainCanvas exists.
 */
public class WidthProbe extends Canvas {
    protected void paint(Graphics g) {
    }
}
