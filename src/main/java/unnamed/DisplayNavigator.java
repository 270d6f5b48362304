/*
 * Implements Navigator on top of the MIDP Display bound to one MIDlet, forwarding colour queries
 * and screen changes to it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class DisplayNavigator implements Navigator {

    Display display;

    protected DisplayNavigator(MIDlet m) {
        display = Display.getDisplay(m);
    }

    public int getColor(int colorSpecifier) {
        return display.getColor(colorSpecifier);
    }

    public void setCurrent(MainCanvas c) {
        display.setCurrent(c);
    }

    public void setCurrent(Screen s) {
        // Any Screen passed here must also be a Displayable, otherwise the cast throws
        // ClassCastException.
        Displayable d = (Displayable) s;
        display.setCurrent(d);
    }

    public static DisplayNavigator create(MIDlet m) {
        return new DisplayNavigator(m);
    }
}
