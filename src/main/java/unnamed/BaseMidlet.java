package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Abstract base class of the application's MIDlet.
 */
public abstract class BaseMidlet extends MIDlet {
}
