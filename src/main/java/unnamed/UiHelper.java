package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiHelper {
    /** Fills the capture first; what the content leaves in it becomes transparent. */
    private static final int KEY_COLOR = 0xff00ff;

    private UiHelper() {
    }

    /**
     * The item's content, as paint draws it, as ARGB pixels, contentWidth by contentHeight.
     */
    public static int[] captureTransparent(Item item) {
        int w = item.contentWidth, h = item.contentHeight;
        if (w <= 0 || h <= 0) return new int[0];
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(KEY_COLOR);
        g.fillRect(0, 0, w, h);
        item.paint(0, 0, 0, w, g);
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            if ((argb[i] & 0xffffff) == KEY_COLOR) argb[i] = 0;
        }
        return argb;
    }

    /**
     * Sets the line of text in the style above the screen's items, out of their numbering, such
     * as the subtitle under its title.
     */
    public static void addLabelItem(Controller screen, String text, Style style) {
        TextItem line = new TextItem(null, text, style);
        line.parent = screen.body;
        screen.body.label = line;
    }

    /**
     * A disabled item takes neither the focus nor the select key.
     */
    public static void setEnabled(Item item, boolean enabled) {
        item.state = enabled ? 1 : 0;
        item.repaint();
    }

    /**
     * Enables or disables the screen's items that carry no command, such as its title and text
     * lines, so that the focus goes only to what can be acted on.
     */
    public static void setEnabled(Controller screen, boolean enabled) {
        for (int i = 0; i < screen.body.size(); i++) {
            Item item = screen.body.getItem(i);
            if (item.defaultCommand == null && (item.commands == null || item.commands.size() == 0)
                    && !(item instanceof Container)) {
                setEnabled(item, enabled);
            }
        }
    }

    /**
     * Offers the screen's command on the soft keys while active, and withdraws it while not.
     * Commands show on the phone's own soft keys, so the style of the mode is not drawn.
     */
    public static void setModeFor(Controller screen, MenuCommand command, boolean active, Style style) {
        screen.removeScreenCommand(command);
        if (active) {
            screen.addScreenCommand(command);
        }
    }

    /**
     * Enables or disables the item and gives it the style of that mode.
     */
    public static void setModeWithListener(Item item, boolean enabled, Style style) {
        setEnabled(item, enabled);
        item.applyStyle(style);
    }

    /**
     * Focuses the item at index in the screen's body.
     */
    public static void setSelectedIndex(Controller screen, int index) {
        screen.body.focus(index);
    }
}
