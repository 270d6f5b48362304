package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas that is never shown: it tells the full-screen height before MainCanvas exists.
 */
public class HeightProbe extends Canvas {
    public HeightProbe() {
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
    }
}
