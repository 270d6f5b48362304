/*
 * Command subclass that keeps its own copies of label, long label, type and priority, plus an
 * optional style, and routes a press through dispatch. dispatch first tries the item listener for
 * the nearest enclosing item that holds this command, then falls back to the screen's
 * CommandHandler.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class MenuCommand /* Command in a different package */ extends Command {
    private String label, longLabel;
    private int commandType, priority;
    private int paddingTop = 5, paddingRight = 5;
    private CommandHandler commandHandler;
    private ActionListener itemListener;
    private AttributeMap style;

    public MenuCommand(String label, int commandType, int priority) {
        // This single-label form uses the label as both short and long text, with no style.
        this(label, label, commandType, priority, null);
    }

    public MenuCommand(String shortLabel, String longLabel, int commandType, int priority) {
        this(shortLabel, longLabel, commandType, priority, null);
    }

    public MenuCommand(String shortLabel, String longLabel, int commandType, int priority, AttributeMap style) {
        super(shortLabel, longLabel, commandType, priority);
        label = shortLabel;
        this.longLabel = longLabel;
        this.commandType = commandType;
        this.priority = priority;
        this.style = style;
    }

    public String getLabel() {
        return label;
    }

    public String getLongLabel() {
        return longLabel;
    }

    public int getCommandType() {
        return commandType;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Equality ignores the long label and the style. Commands with the same label, type and
     * priority match in contains and remove.
     */
    public boolean equals(Object other) {
        if (!(other instanceof MenuCommand)) {
            return false;
        }
        MenuCommand cmd = (MenuCommand) other;
        return (cmd.priority == priority && cmd.commandType == commandType &&
                cmd.label.equals(label));
    }

    /**
     * Hashes only the fields that equals compares, so equal commands get equal hashes.
     */
    public int hashCode() {
        return label.hashCode() | priority | (commandType << 3);
    }

    public void setItemListener(ActionListener listener) {
        itemListener = listener;
    }

    public void setCommandHandler(CommandHandler handler) {
        commandHandler = handler;
    }

    /**
     * Returns true when a listener or handler took the command. Starting from the given item, each
     * Container lacking this command passes the search to its parent, and a null parent ends the
     * walk. For example, a press on a row lacking the command reaches the enclosing list if the
     * list holds it.
     */
    public boolean dispatch(Item item, Screen screen) {
        if (item != null && itemListener != null) {
            // Walk up the containers until one holds this command
            while (item instanceof Container &&
                   (item.commands == null || !item.commands.contains(this))) {
                item = ((Container)item).getParentItem();
            }
            if (item != null && item.commands != null && item.commands.contains(this)) {
                itemListener.itemAction(this, item);
                return true;
            }
        }
        // Reached when no item matched or no item listener is set.
        if (screen != null && commandHandler != null) {
            commandHandler.commandAction(this, screen);
            return true;
        }
        return false;
    }

    public AttributeMap getStyle() {
        return style;
    }
}
