package unnamed;

/**
 * A menu of rows with an icon and a text, such as the main menu and the file browser: an implicit
 * ChoiceList, whose select key sends ChoiceList.SELECT_COMMAND to its handler.
 */
public class ImageMenu extends ChoiceList {
    public ImageMenu(String title, int listType, AttributeMap style) {
        super(title, listType, style);
    }

    public void append(ChoiceItem item) {
        appendItem(item);
    }

    public void insertItem(int index, ChoiceItem item) {
        insert(index, item);
    }

    public void removeItem(int index) {
        delete(index);
    }

    public void clear() {
        deleteAll();
    }

    public void clearItems() {
        deleteAll();
    }

    public void reset() {
        deleteAll();
    }

    public ChoiceItem getChoiceItem(int index) {
        return getItem(index);
    }

    public String getItemLabel(int index) {
        return getItemText(index);
    }

    public int getItemCount() {
        return size();
    }

    public void focusItem(int index) {
        model.focus(index);
    }

    public void addMenuCommand(MenuCommand command) {
        addCommand(command);
    }

    public void removeMenuCommand(MenuCommand command) {
        removeCommand(command);
    }

    public void setCommandListener(CommandHandler handler) {
        setCommandHandler(handler);
    }

    /**
     * A row of the menu loses the focus; a menu shows nothing for it.
     */
    public void onHide(ChoiceItem caller) {
    }
}
