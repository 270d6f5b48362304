/*
 * Wall screen with a message field, an Update item and one entry per locked social-network item
 * held by SaveData. buildItems builds these and shows the screen, and commands from the menu or
 * any item all reach handleCommand. Update sends the trimmed text through a background
 * MessageSender. Each network entry carries a command labelled with its item's title, which
 * handleCommand matches back to the item to start a CommentsFetchRequest or show a configuration
 * alert. Back returns via formFactory.goBack.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class WallScreen extends Alertable implements CommandHandler, ActionListener {

    private MenuCommand backCommand;
    private MenuCommand contactCommand;
    private MenuCommand selectCommand;
    private App app = App.getInstance();
    private TextFieldItem messageField;

    public WallScreen() {
        super("", Styles.wallscreenStyle);
        backCommand = App.createBackCommand();
        selectCommand = new MenuCommand("Select", 4, 0);

        UiHelper.addLabelItem(this, "My wall", Styles.subtitleStyle);
        UiHelper.setEnabled(this, false);
    }

    public void buildItems() {
        // update
        ChoiceItem updateItem = new ChoiceItem("Update", null, 3, Styles.wallrepertoryupdateStyle);

        // As the default command, selectCommand fires when the Update item is activated directly.
        updateItem.setDefaultCommand(selectCommand);
        updateItem.addCommand(selectCommand);
        updateItem.setItemListener(this);

        int maxSize = 140;
        if (SaveData.getInstance().getMinimumRank() == 0) {
            maxSize = 140;
        }

        messageField = new TextFieldItem("", "", maxSize, 0, Styles.wallrepertorytextfieldStyle);
        setPrompt("Express yourself");

        addItem(messageField);
        addItem(updateItem);

        // others
        try {
            // An exception while reading the network list skips the remaining entries, but the
            // Back command is still added and the screen is still shown.
            Vector socialItems = SaveData.getInstance().getSocialNetwork();
            int itemCount = socialItems.size();
            for (int i = 0; i < itemCount; i++) {
                ContentItem contentItem = (ContentItem) socialItems.elementAt(i);

                // Only locked items get an entry; handleCommand applies the same test when
                // matching.
                if (contentItem.isLocked()) {

                    // Each child becomes one "count label" line, with no trailing newline; for
                    // example (3, "friends") and (2, "posts") give "3 friends\n2 posts".
                    Vector links = contentItem.getChildren();
                    String title = contentItem.getTitle();

                    StringBuffer text = new StringBuffer();
                    int linkCount = links.size();

                    for (int j = 0; j < linkCount; j++) {
                        LabeledCount link = (LabeledCount) links.elementAt(j);
                        text.append(link.getCount()).append(' ').append(link.getLabel());
                        if (j < linkCount - 1) {
                            text.append('\n');
                        }
                    }
                    // An item without children shows its title instead.
                    if (text.length() == 0) {
                        text.append(contentItem.getTitle());
                    }

                    ChoiceItem networkChoiceItem = new ChoiceItem(text.toString(), contentItem.getIcon(), 3, Styles.wallfieldStyle);

                    // contactCommand is overwritten for each entry, so handleCommand matches
                    // network commands by label rather than by reference.
                    contactCommand = new MenuCommand(title, 4, 0);
                    networkChoiceItem.setDefaultCommand(contactCommand);
                    networkChoiceItem.addCommand(contactCommand);
                    networkChoiceItem.setItemListener(this);

                    addItem(networkChoiceItem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        addCommand(backCommand);
        setCommandHandler(this);
        show(this);
    }

    public Screen getScreen() {
        return this;
    }

    public void commandAction(MenuCommand command, Screen screen) {
        handleCommand(command);
    }

    public void itemAction(MenuCommand command, Item item) {
        handleCommand(command);
    }

    /**
     * Back and Update are compared by reference; any other command is taken to be a network entry.
     */
    private void handleCommand(MenuCommand command) {
        if (command == backCommand) {
            app.formFactory.goBack();
        }
        else if (command == selectCommand) {
            // Whitespace-only input sends nothing; otherwise the field is cleared whether or not
            // start threw.
            String message = messageField.getText().trim();
            if (!message.equals("")) {
                try {
                    MessageSender sender = new MessageSender(message, null);
                    sender.start();
                } catch (IOException e) {
                }
                messageField.setText("");
            }
        }
        else {
            // Matching is by title, so among locked items with the same title the first in the
            // list wins.
            String contactName = command.getLabel();
            ContentItem foundItem = null;
            Vector socialItems = SaveData.getInstance().getSocialNetwork();
            int itemCount = socialItems.size();
            // without a match the last item of the list is used
            for (int i = 0; i < itemCount; i++) {
                foundItem = (ContentItem) socialItems.elementAt(i);
                if (foundItem.isLocked() && foundItem.getTitle().equals(contactName)) {
                    break;
                }
            }

            // Only a selectable entry starts a CommentsFetchRequest; otherwise a configuration alert
            // shows the entry's icon and title.
            if (foundItem != null && foundItem.isSelectable()) {
                CommentsFetchRequest reader = new CommentsFetchRequest(foundItem);
                try {
                    reader.start();
                } catch (IOException e) {
                }
            }
            else {
                app.getDisplay().setCurrent(this);

                // The alert reuses the shared form from formFactory and takes its icon and caption
                // from the matched item.
                Screen alertContainer = app.formFactory.getForm(FormFactory.FORM_ALERT);
                ((AlertScreen) alertContainer).setTitle("Configuration");
                ((AlertScreen) alertContainer).setMessage("\nTo view the content of your wall,\nconfigure your Examplenet account on:\nexamplenet.example.\nIf you have already performed the operation, please refresh the list.");
                ((AlertScreen) alertContainer).initOkCommand();
                ((AlertScreen) alertContainer).setIcon(foundItem.getIcon());
                ((AlertScreen) alertContainer).setCaption(foundItem.getTitle());
                ((AlertScreen) alertContainer).setKind((byte) 3);
                ((AlertScreen) alertContainer).showAsMessage();
                app.getDisplay().setCurrent(alertContainer);
            }
        }
    }
}
