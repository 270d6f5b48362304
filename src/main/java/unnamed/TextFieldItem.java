package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The text input item. It shows its text (masked for a password); its edit command, the default
 * one, opens an lcdui TextBox with the same limits, whose OK takes the new text and tells the
 * change listener.
 */
public class TextFieldItem extends TextItem implements CommandListener {
    private static final MenuCommand EDIT_COMMAND = new MenuCommand("Edit", Command.ITEM, 1);

    private final int maxSize;
    private final int constraints;

    /** Where a FilteredList places the field. */
    public int relativeY;

    /** True once the field has a style. */
    public boolean initialized;

    /** The style of the text. */
    public AttributeMap textStyle;

    private TextBox editor;
    private Displayable previous;

    public TextFieldItem(String label, String text, int maxSize, int constraints) {
        this(label, text, maxSize, constraints, null);
    }

    public TextFieldItem(String label, String text, int maxSize, int constraints, AttributeMap style) {
        super(label, text == null ? "" : text, 3, style);
        this.maxSize = maxSize;
        this.constraints = constraints;
        setDefaultCommand(EDIT_COMMAND);
    }

    public String getString() {
        return getText();
    }

    public String getContent() {
        return getText();
    }

    protected String getDisplayText() {
        if ((constraints & TextField.PASSWORD) == 0) {
            return text;
        }
        StringBuffer masked = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    /** An empty field keeps the height of a line of text. */
    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        super.layout(firstLineWidth, availWidth, availHeight);
        contentHeight = Math.max(contentHeight, font.getHeight());
    }

    public void applyAttributes(AttributeMap style) {
        super.applyAttributes(style);
        if (textStyle != null && textStyle != style) {
            loadAttributes(textStyle);
        }
        initialized = true;
    }

    public void applyStyle(AttributeMap style, int direction) {
        applyStyle(adjust(style, direction));
    }

    public AttributeMap getStyle() {
        return currentStyle;
    }

    public void setFocused(boolean focused) {
        hasFocus = focused;
    }

    public void updateDisplay() {
        repaint();
    }

    public void animate(long currentTime, ClippingRegion repaintRegion) {
        update(currentTime, repaintRegion);
    }

    public boolean handlePointerPressed(int x, int y) {
        return isPointerInside(x, y);
    }

    /**
     * A release on the field opens the editor.
     */
    public boolean handlePointerReleased(int x, int y) {
        if (!isPointerInside(x, y)) {
            return false;
        }
        edit();
        return true;
    }

    public boolean handlePointerDragged(int x, int y) {
        return isPointerInside(x, y);
    }

    private boolean isPointerInside(int x, int y) {
        return x >= relX && y >= relativeY && x < relX + width && y < relativeY + height;
    }

    public boolean handleItemCommand(MenuCommand command) {
        if (command == EDIT_COMMAND) {
            edit();
            return true;
        }
        return super.handleItemCommand(command);
    }

    /**
     * Shows the text in a TextBox in place of the current screen.
     */
    public void edit() {
        editor = new TextBox(getLabel(), text, maxSize, constraints);
        editor.addCommand(Styles.okCommand);
        editor.addCommand(Styles.cancelCommand);
        editor.setCommandListener(this);
        Display display = Display.getDisplay(Styles.midlet);
        previous = display.getCurrent();
        display.setCurrent(editor);
    }

    /**
     * OK takes the editor's text; either command goes back to the screen the editor replaced.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == Styles.okCommand) {
            setText(editor.getString());
            notifyStateChanged();
        }
        editor = null;
        Display.getDisplay(Styles.midlet).setCurrent(previous);
    }
}
