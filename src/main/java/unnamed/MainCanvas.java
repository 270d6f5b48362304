/*
 * A singleton full-screen MIDP canvas that hosts the app's custom screens. setCurrent shows an
 * AbstractScreen by painting it on this canvas, and hands any other Screen to the Navigator.
 * Paint, key, pointer, size and command events are forwarded to the current view. showNotify
 * starts the shared RenderThread once and resends the cached size to the view. getInstance returns
 * null until create has run; create also sets the Styles midlet and active theme.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MainCanvas extends Canvas implements CommandListener, ScreenHost {
    private static MainCanvas instance;
    private Navigator navigator;
    private CommandHandler commandHandler;
    /**
     * Canvas height read at construction, and read again in showNotify if it was 0.
     */
    protected int fullHeight;
    /**
     * The last screen set, of any kind, including ones shown through the Navigator.
     */
    protected Screen currentScreen;
    protected final MIDlet midlet;
    protected boolean visible;
    /**
     * Set only for AbstractScreens, and null after a different kind of screen is shown through the
     * Navigator.
     */
    protected AbstractScreen currentView;
    /**
     * Cached size; 0 means not yet known, so sizeChanged is not forwarded to a newly shown view.
     */
    private int width;
    private int height;
    /**
     * Holds the screen only while setCurrent runs; every path of setCurrent clears it to null.
     */
    private Screen pendingScreen;

    private MainCanvas(MIDlet midlet, Navigator navigator) {
        this.visible = true;
        this.midlet = midlet;
        this.navigator = navigator;
        this.fullHeight = super.getHeight();
        // Calls the base directly rather than the deferred override below.
        super.setFullScreenMode(true);
    }

    /**
     * Only the first call builds the canvas and its Navigator; later calls return the same
     * instance and ignore their midlet argument.
     */
    public static MainCanvas create(MIDlet midlet) {
        if (instance == null) {
            Navigator navigator = DisplayNavigator.create(midlet);
            instance = new MainCanvas(midlet, navigator);
            Styles.midlet = midlet;
            Styles.activeTheme = instance;
        }

        return instance;
    }

    public int getColor(int colorSpecifier) {
        return this.navigator.getColor(colorSpecifier);
    }

    public Screen getCurrent() {
        return this.currentScreen;
    }

    public void setCurrent(Screen screen) {
        this.pendingScreen = screen;
        // Setting the current screen again only repaints.
        if (screen == this.currentScreen) {
            this.repaint();
            this.pendingScreen = null;
        } else {
            if (screen != null && screen instanceof AbstractScreen) {
                // A TimedAlert shown without a next screen records the current one as the screen
                // to go to afterwards.
                if (screen instanceof TimedAlert && this.currentScreen != screen) {
                    TimedAlert current = (TimedAlert)screen;
                    if (current.pendingNext == null) {
                        current.pendingNext = instance.currentScreen;
                    }
                }

                AbstractScreen current = (AbstractScreen)screen;
                // When the canvas is already visible, the new screen is shown and sized at once,
                // any command handler is dropped and full-screen mode is restored. Otherwise
                // showNotify does the showing and sizing once the Navigator displays the canvas.
                if (this.isShown()) {
                    if (this.commandHandler != null) {
                        this.commandHandler = null;
                        this.setFullScreenMode(true);
                    }

                    if (current != null) {
                        ((AbstractScreen)screen).show();
                    }

                    if (this.width != 0) {
                        screen.sizeChanged(this.width, this.height);
                    }
                }

                // The previous view is hidden only after the new one has become current.
                AbstractScreen previous = this.currentView;
                this.currentView = (AbstractScreen)screen;
                this.currentScreen = screen;
                if (previous != null) {
                    previous.hide();
                }

                // Styles.currentForm is cleared unless the new screen is that form or a
                // Controller.
                if (Styles.currentForm != screen && !(screen instanceof Controller)) {
                    Styles.currentForm = null;
                }

                if (!this.isShown()) {
                    this.navigator.setCurrent(this);
                } else {
                    this.repaint();
                }

                this.pendingScreen = null;
            } else {
                // A screen that is not an AbstractScreen hides the current view and is shown
                // directly by the Navigator. A null screen is passed to the Navigator without
                // changing currentScreen.
                if (screen != null) {
                    if (this.currentView != null) {
                        this.currentView.hide();
                        this.currentView = null;
                    }

                    this.currentScreen = screen;
                }

                this.navigator.setCurrent(screen);
                this.pendingScreen = null;
            }

        }
    }

    /**
     * The left soft key is code -6 and the right is -7, except on keyboard types 1, 2, 5 and 6,
     * where neither check matches any key.
     */
    public final boolean isLeftSoftKey(int keyCode, int keyboardType) {
        if (keyboardType != 2 && keyboardType != 5 && keyboardType != 1 && keyboardType != 6) {
            return keyCode == -6;
        }
        return false;
    }

    public final boolean isRightSoftKey(int keyCode, int keyboardType) {
        if (keyboardType != 2 && keyboardType != 5 && keyboardType != 1 && keyboardType != 6) {
            return keyCode == -7;
        }
        return false;
    }

    public final boolean isOtherKey(int keyCode, int keyboardType) {
        return false;
    }

    public boolean isSoftKey(int keyCode, int keyboardType) {
        return this.isLeftSoftKey(keyCode, keyboardType) || this.isRightSoftKey(keyCode, keyboardType) || this.isOtherKey(keyCode, keyboardType);
    }

    protected void paint(Graphics g) {
        if (this.currentView != null) {
            this.currentView.paint(g);
        }

    }

    public static MainCanvas getInstance() {
        return instance;
    }

    /**
     * The mode changes on the display's event thread, between two paints: MicroEmulator reads the
     * canvas size before and after it paints, and a change in between leaves its drawing shifted.
     */
    public void setFullScreenMode(final boolean mode) {
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                // Calls Canvas's own method; calling the override here would only post another
                // task.
                MainCanvas.super.setFullScreenMode(mode);
            }
        });
    }

    /**
     * Makes this canvas the command listener. commandAction then sends MenuCommands to the handler
     * until setCurrent shows an AbstractScreen on a visible canvas.
     */
    public void setCommandHandler(CommandHandler handler) {
        this.commandHandler = handler;
        super.setCommandListener(this);
    }

    /**
     * The view is closed when the canvas leaves the display, and shown again in showNotify.
     */
    protected void hideNotify() {
        if (this.currentView != null) {
            this.currentView.close();
        }

    }

    protected void showNotify() {
        if (this.fullHeight == 0) {
            this.fullHeight = this.getHeight();
        }

        this.setFullScreenMode(true);
        boolean renderThreadNeedsStart = false;
        // The render thread is created once and stored in Styles.currentCanvas. It is started only
        // after the view has been shown and sized.
        if (Styles.currentCanvas == null) {
            Styles.currentCanvas = new RenderThread();
            renderThreadNeedsStart = true;
        }

        // Fills the cached width and height if they are still 0, so the sizeChanged below has
        // values to pass.
        getScreenWidth();
        getScreenHeight();
        if (this.currentView != null) {
            this.currentView.show();
            if (this.width != 0) {
                this.currentView.sizeChanged(this.width, this.height);
            }
        }

        if (renderThreadNeedsStart) {
            Styles.currentCanvas.start();
        }

    }

    protected void keyPressed(int keyCode) {
        if (this.currentView != null) {
            this.currentView.onKeyPressed(keyCode);
        }

    }

    protected void keyRepeated(int keyCode) {
        if (this.currentView != null) {
            this.currentView.onKeyRepeated(keyCode);
        }

    }

    protected void keyReleased(int keyCode) {
        if (this.currentView != null) {
            this.currentView.onKeyReleased(keyCode);
        }

    }

    /** A tap goes to the screen on show, in canvas coordinates. */
    protected void pointerReleased(int x, int y) {
        // Only Controller views receive releases, and a repaint follows only when the view reports
        // that it handled the tap.
        if (this.currentView instanceof Controller && ((Controller) this.currentView).handleRelease(x, y)) {
            this.repaint();
        }
    }

    public void sizeChanged(int width, int height) {
        this.setSize(width, height, false);
    }

    /**
     * Caches the new size before forwarding it, so later screens shown by setCurrent or showNotify
     * get the same values.
     */
    public void setSize(int width, int height, boolean onShow) {
        this.width = width;
        this.height = height;
        if (this.currentView != null) {
            this.currentView.sizeChanged(width, height);
        }

        this.repaint();
    }

    /**
     * Returns the cached height, reading and caching the canvas height on first use; before create
     * has run, a HeightProbe supplies the value.
     */
    public static int getScreenHeight() {
        int height = 0;
        if (instance != null) {
            height = instance.height;
            if (height == 0) {
                height = instance.getHeight();
                instance.height = height;
            }
        } else {
            HeightProbe hp = new HeightProbe();
            height = hp.getHeight();
        }

        return height;
    }

    /**
     * Same lookup as getScreenHeight, using a WidthProbe before create has run.
     */
    public static int getScreenWidth() {
        int width = 0;
        if (instance != null) {
            width = instance.width;
            if (width == 0) {
                width = instance.getWidth();
                instance.width = width;
            }
        } else {
            WidthProbe wp = new WidthProbe();
            width = wp.getWidth();
        }

        return width;
    }

    public void repaintRegion(int x, int y, int width, int height) {
        this.repaint(x, y, width, height);
    }

    public void refresh() {
        this.repaint();
    }

    public void commandAction(Command command, Displayable displayable) {
        // Commands other than MenuCommands are ignored. A command handler takes precedence;
        // otherwise a Controller view processes the command.
        if (command instanceof MenuCommand) {
            if (this.commandHandler != null) {
                this.commandHandler.commandAction((MenuCommand)command, this.currentScreen);
            } else if (this.currentView instanceof Controller) {
                ((Controller)this.currentView).processCommand((MenuCommand)command);
            }
        }

    }

}
