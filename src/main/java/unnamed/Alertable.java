package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen most screens build on: items and blocks of text one below the other, with a
 * progress bar below the title when one is given. A command of one of its items reaches
 * handleCommand(MenuCommand, Item) of the screen.
 */
public class Alertable extends Controller {
    private Widget progress;

    /** The line of text set by setPrompt. */
    private TextItem prompt;

    public Alertable(String title, AttributeMap style) {
        super(title, style, false);
    }

    /**
     * The screen listens to its items' commands.
     */
    public void itemAction(MenuCommand command, Item item) {
        handleCommand(command, item);
    }

    /**
     * A command of one of the screen's items; a screen that offers item commands handles them.
     */
    public void handleCommand(MenuCommand command, Item item) {
    }

    public void setProgressItem(Widget progress) {
        this.progress = progress;
        progress.form = progress.ownerForm = this;
    }

    protected void layoutContents(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, Container body) {
        if (progress != null) {
            int height = progress.getItemHeight(contentWidth, contentWidth, contentHeight);
            progress.relY = contentY;
            contentY += height;
            contentHeight -= height;
            body.setMaxHeight(contentHeight);
        }
    }

    protected void paintContents(Graphics g) {
        if (progress != null) {
            progress.paintItem(contentX, progress.relY, g);
        }
        super.paintContents(g);
    }

    protected void onShow() {
        super.onShow();
        if (progress != null) {
            progress.showNotify();
        }
    }

    protected void onHide() {
        super.onHide();
        if (progress != null) {
            progress.hideNotify();
        }
    }

    /**
     * Shows the screen on the canvas.
     */
    public void show(Screen screen) {
        Styles.activeTheme.setCurrent(screen);
    }

    protected Screen getDisplayable() {
        return this;
    }

    protected void setTitle(String title) {
        setScreenTitle(title);
        requestRepaint();
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setCommandListener(CommandHandler handler) {
        setCommandHandler(handler);
    }

    /**
     * Appends a block of text in the style, or in the one its place gives it; returns its index.
     */
    public int addTextItem(String text, AttributeMap style) {
        return addItemIndex(new TextItem(null, text, style), null);
    }

    public void appendText(String text, AttributeMap style) {
        addTextItem(text, style);
    }

    public void addText(String text, AttributeMap style) {
        addTextItem(text, style);
    }

    public void addStyledText(String text, AttributeMap style) {
        addTextItem(text, style);
    }

    public void addLabel(String text, AttributeMap style) {
        addTextItem(text, style);
    }

    public void addLabel(String text) {
        addTextItem(text, null);
    }

    public void setHeader(String text, AttributeMap style) {
        addTextItem(text, style);
    }

    public void setDescription(String text, AttributeMap style) {
        addTextItem(text, style);
    }

    public void addSpacer(String text) {
        addTextItem(text, null);
    }

    /**
     * The line of text, added where the screen stands the first time, keeps its place.
     */
    public void setPrompt(String text) {
        if (prompt == null) {
            prompt = new TextItem(null, text);
        } else {
            prompt.setText(text);
        }
        if (body.indexOfItem(prompt) == -1) {
            body.add(prompt);
        }
    }

    /**
     * Appends the item, in the style when one is given; returns its index.
     */
    public int addItemIndex(Item item, AttributeMap style) {
        if (style != null) {
            item.applyStyle(style);
        }
        body.add(item);
        return body.size() - 1;
    }

    public void append(Item item) {
        body.add(item);
    }

    public void appendItem(Item item) {
        body.add(item);
    }

    public void appendItem(Item item, AttributeMap style) {
        addItemIndex(item, style);
    }

    public void appendField(TextFieldItem field, AttributeMap style) {
        addItemIndex(field, style);
    }

    public void addField(TextFieldItem field, AttributeMap style) {
        addItemIndex(field, style);
    }

    public void addSeparator(Item item, AttributeMap style) {
        addItemIndex(item, style);
    }

    public void insert(int index, Item item) {
        body.insert(index, item);
    }

    public void insertItem(int index, Item item) {
        body.insert(index, item);
    }

    public void setItemAt(int index, Item item) {
        body.replaceItem(index, item);
    }

    public void delete(int index) {
        body.removeItem(index);
    }

    public void removeItem(int index) {
        body.removeItem(index);
    }

    public int getItemCount() {
        return body.size();
    }

    public void clear() {
        body.clear();
    }

    public void clearItems() {
        body.clear();
    }

    public void deleteAll() {
        body.clear();
    }

    public void removeAll() {
        body.clear();
    }

    public void removeAllItems() {
        body.clear();
    }
}
