package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of items that MainCanvas (Styles.activeTheme) shows full screen: a title bar, a body
 * that scrolls, and commands, which the canvas puts on the soft keys. While it is shown it is
 * Styles.currentForm and RenderThread runs its animations; keys reach the body's focused item.
 */
public class Controller extends AbstractScreen {
    /**
     * The style name: looked up by Styles.findStyleByComponent, and the form part of the keys
     * findStyle builds for its items. A screen without one goes by its type name.
     */
    public String name;

    /**
     * When the user last acted on this screen. RenderThread slows down three minutes after it.
     */
    long lastInteraction = System.currentTimeMillis();

    /** The screen's items, stacked and scrolled; the focus starts on the first that takes it. */
    public Container body = new Container(true, null);

    /** The text of the choice an auto-select list stands on. */
    protected String label;

    protected AttributeMap style;

    /** The commands shown while an item, such as an open popup group, replaces the screen's. */
    private MenuCommand[] itemCommands;

    /** The area below the title that the body is laid out in. */
    protected int contentX, contentY, contentWidth, contentHeight;

    /** The size the body took there. */
    protected int itemWidth, itemHeight;

    /** The title bar; null while the screen has no title. */
    private TextItem titleItem;

    /** A text the screen is to show, taken up by a subclass when it prepares. */
    private String text;

    private boolean styled, laidOut, locked;

    public Controller() {
        body.form = body.ownerForm = this;
    }

    public Controller(String title, AttributeMap style, boolean fullScreen) {
        this();
        this.title = title;
        this.style = style;
    }

    /**
     * A screen's own animations: those of its body.
     */
    public void update(long currentTime, ClippingRegion repaintRegion) {
        body.update(currentTime, repaintRegion);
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

    protected String getTypeName() {
        return "form";
    }

    /**
     * The keys of the screen's own style; ChoiceList reads its own.
     */
    public void applyAttributes(AttributeMap style) {
    }

    /**
     * Runs before the screen is shown. The first time the screen takes its style: the one it was
     * given, else the one registered under its name.
     */
    public void prepare() {
        if (!styled) {
            styled = true;
            if (name == null) {
                name = getTypeName();
            }
            if (style == null) {
                style = Styles.findStyleByComponent(this);
            }
            applyAttributes(style);
        }
        laidOut = false;
    }

    protected void onShow() {
        prepare();
        lastInteraction = System.currentTimeMillis();
        Styles.currentForm = this;
        RenderThread.running = true;
        body.showNotify();
    }

    protected void onHide() {
        body.hideNotify();
    }

    public void sizeChanged(int width, int height) {
        laidOut = false;
    }

    /**
     * Lays out the title bar at the top and the body in the rest of the screen; a body taller
     * than its room scrolls.
     */
    private void layout() {
        locked = true;
        int width = getWidth(), height = getHeight();
        contentY = 0;
        if (title == null || title.length() == 0) {
            titleItem = null;
        } else {
            if (titleItem == null) {
                titleItem = new TextItem(null, title, Styles.titleStyle);
            } else if (!title.equals(titleItem.getText())) {
                titleItem.setText(title);
            }
            contentY = titleItem.getItemHeight(width, width, height);
        }
        contentX = 0;
        contentWidth = width;
        contentHeight = height - contentY;
        body.setMaxHeight(contentHeight);
        layoutContents(0, 0, 0, 0, body);
        if (body.focusedItem == null) {
            // The body holds the screen's focus, which goes to its first item that takes it.
            body.attachTo(null, Canvas.DOWN);
        }
        itemHeight = body.getItemHeight(contentWidth, contentWidth, contentHeight);
        if (itemHeight > contentHeight) {
            // The body's own box takes part of the room.
            body.setMaxHeight(body.contentHeight - itemHeight + contentHeight);
            itemHeight = body.getItemHeight(contentWidth, contentWidth, contentHeight);
        }
        itemWidth = body.width;
        body.relX = contentX;
        body.relY = contentY;
        laidOut = true;
        locked = false;
    }

    private boolean titleChanged() {
        if (title == null || title.length() == 0) {
            return titleItem != null;
        }
        return titleItem == null || !title.equals(titleItem.getText());
    }

    /**
     * A subclass takes its part of the content area before the body is laid out there.
     */
    protected void layoutContents(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, Container body) {
    }

    protected void paint(Graphics g) {
        if (!laidOut || !body.isValid() || titleChanged()) {
            layout();
        }
        int width = getWidth(), height = getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        if (style != null && style.background != null) {
            style.background.paint(width, height - contentY, 0, contentY, g);
        }
        if (titleItem != null) {
            titleItem.paintItem(0, 0, g);
        }
        paintContents(g);
    }

    protected void paintContents(Graphics g) {
        body.paintItem(contentX, contentY, g);
    }

    /**
     * The rectangle, given within the content area, is laid out and painted again.
     */
    public void invalidateArea(int x, int y, int width, int height) {
        laidOut = false;
        repaint(contentX + x, contentY + y, width, height);
    }

    /**
     * Keys go to the body, which hands them to its focused item first.
     */
    protected void onKeyPressed(int keyCode) {
        lastInteraction = System.currentTimeMillis();
        if (body.handleKey(keyCode, getGameAction(keyCode))) {
            requestRepaint();
        }
    }

    /**
     * The title bar takes no pointer.
     */
    public boolean isPointerReserved(int x, int y) {
        return y < contentY;
    }

    protected boolean handlePointer(int x, int y) {
        return false;
    }

    protected boolean handleRelease(int x, int y) {
        return false;
    }

    protected boolean handleDrag(int x, int y) {
        return false;
    }

    public boolean isActive() {
        return isShown();
    }

    /**
     * True while the screen lays itself out.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getString() {
        return text;
    }

    public void setString(String text) {
        this.text = text;
    }

    public void addCommand(MenuCommand command) {
        addScreenCommand(command);
    }

    public void removeCommand(MenuCommand command) {
        removeScreenCommand(command);
    }

    /**
     * The handler gets the screen's commands, from the soft keys and from the select key of a
     * list; without one, processCommand does.
     */
    public void setCommandHandler(CommandHandler handler) {
        setListener(handler);
    }

    /**
     * Told when the user changes the value of one of the screen's items.
     */
    public void setItemChangeListener(ItemChangeListener listener) {
        body.changeListener = listener;
    }

    public void addItem(Item item) {
        body.add(item);
    }

    /**
     * Places the item on this screen: it joins the list and takes the screen as its form.
     */
    protected void attachItem(ObjectList items, Item item) {
        item.register(items);
        item.form = item.ownerForm = this;
    }

    /**
     * Takes the item off this screen.
     */
    public void removeItem(Item item) {
        item.form = item.ownerForm = null;
    }

    /**
     * Focuses the item, or the one at index when none is given, and selects it when asked.
     */
    public void setSelectedItem(int index, Item item, boolean selected) {
        if (item != null) {
            index = body.indexOfItem(item);
        }
        body.focus(index);
        if (selected && index != -1 && body instanceof ChoiceGroup) {
            ((ChoiceGroup) body).setSelected(index, true);
        }
    }

    public void scrollToIndex(int index) {
        if (index >= 0 && index < body.size()) {
            body.focus(index);
        }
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
     * offers it; a command no item offers, such as a list's select command, goes to the screen's
     * handler.
     */
    public void executeCommand(MenuCommand command) {
        if (body.focusedItem == null || !body.focusedItem.handleItemCommand(command)) {
            if (listener != null) {
                listener.commandAction(command, this);
            } else {
                processCommand(command);
            }
        }
    }

    /**
     * A command of a screen without a handler: the focused item's, if it offers it.
     */
    protected boolean processCommand(MenuCommand command) {
        return body.focusedItem != null && body.focusedItem.handleItemCommand(command);
    }
}
