package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A screen of items drawn on the canvas (Styles.activeTheme). While it is the canvas's current
 * screen and Styles.currentForm, RenderThread updates it.
 */
public class Controller {
    /**
     * The style name: looked up by Styles.findStyleByComponent, and the form part of the keys
     * findStyle builds for its items.
     */
    public String name;

    /**
     * When the user last acted on this screen. RenderThread slows down three minutes after it.
     */
    long lastInteraction = System.currentTimeMillis();

    /** The screen's items, stacked and scrolled; the focus starts on the first that takes it. */
    public Container body = new Container(true, null);

    protected String title;

    /** A line of text the screen shows, such as the choice an auto-select list stands on. */
    protected String label;

    protected AttributeMap style;

    /** The screen's commands, in the order they were added. */
    public CommandList commands;

    /** The commands shown while an item, such as an open popup group, replaces the screen's. */
    private MenuCommand[] itemCommands;

    public boolean isShown() {
        return Styles.activeTheme != null && Styles.activeTheme.getCurrent() == this;
    }

    /**
     * A screen's own animations; one without items has none.
     */
    public void update(long currentTime, ClippingRegion repaintRegion) {
    }

    public int getWidth() {
        return Styles.activeTheme.getWidth();
    }

    public int getHeight() {
        return Styles.activeTheme.getHeight();
    }

    public void repaint(int x, int y, int width, int height) {
        Styles.activeTheme.repaint(x, y, width, height);
    }

    public void serviceRepaints() {
        Styles.activeTheme.serviceRepaints();
    }

    public Controller() {
        body.form = body.ownerForm = this;
    }

    public Controller(String title, AttributeMap style, boolean fullScreen) {
        this();
        this.title = title;
        this.style = style;
    }

    /**
     * The keys of the screen's own style; ChoiceList reads its own.
     */
    public void applyAttributes(AttributeMap style) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void addCommand(MenuCommand command) {
        if (commands == null) {
            commands = new CommandList();
        }
        commands.add(command);
    }

    public void removeCommand(MenuCommand command) {
        if (commands != null) {
            commands.remove(command);
        }
    }

    /**
     * Places the item on this screen: it joins the list and takes the screen as its form.
     */
    protected void attachItem(FormState items, Item item) {
        item.register(items);
        item.form = item.ownerForm = this;
    }

    /**
     * Takes the item off this screen.
     */
    public void removeItem(Item item) {
        item.form = item.ownerForm = null;
    }

    public boolean isShowing() {
        return isShown();
    }

    /**
     * The select key is the FIRE game action.
     */
    public boolean isSelectEvent(int keyCode, int gameAction) {
        return gameAction == Canvas.FIRE;
    }

    /**
     * The item's look changed: it is laid out and painted again.
     */
    public void refreshItem(Item item) {
        item.requestRelayout();
    }

    public void setCommands(MenuCommand[] commands) {
        itemCommands = commands;
    }

    public void clearCommands() {
        itemCommands = null;
    }

    /**
     * Hands the command to the focused item, which passes it to the listener of the item that
     * offers it.
     */
    public void executeCommand(MenuCommand command) {
        if (body != null && body.focusedItem != null) {
            body.focusedItem.handleItemCommand(command);
        }
    }
}
