/*
 * Shows a list of target names into which contacts from a named source are inserted, and records
 * the user's pick. setNames and setSourceName must be called before buildForm, which rebuilds the
 * list from names and shows the screen. Skip stores null and Choose stores the highlighted name.
 * Either command then wakes every thread waiting on this object's monitor, so a caller blocked in
 * wait() on this screen can read getSelectedName.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ContactSelectScreen extends MainScreen implements CommandHandler, ActionListener {

    private TitledContainer contactList;
    private String[] names;
    private MenuCommand skipCommand;
    private MenuCommand chooseCommand;
    private Image icon;

    private App app = App.getInstance();
    private String selectedName;
    private String sourceName;

    public ContactSelectScreen() {
        super("", Styles.otherscreenStyle);

        UiHelper.addLabelItem(this, "Select the address book", Styles.subtitleStyle);
        UiHelper.setEnabled(this, false);

        contactList = new TitledContainer(null);
        skipCommand = new MenuCommand("Skip", 2, 0);
        chooseCommand = new MenuCommand("Choose", 4, 0);

        try {
            // On IOException the icon stays null.
            icon = Image.createImage("/contacts.png");
        } catch (IOException e) {
        }
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public void buildForm() {
        prepare();
        clearItems();

        setHeader("Insert contacts from " + sourceName + " into:", Styles.myprofilesformlistStyle);
        setPrompt("");

        ChoiceItem contactItem = null;
        // Emptying the container first keeps a second buildForm from appending the names twice.
        contactList.clear();
        for (int i = 0; i < names.length; i++) {
            contactItem = new ChoiceItem(names[i], icon, 3);
            // Giving each item the Choose command routes item activation through itemAction into
            // the same handler as the menu.
            contactItem.addCommand(chooseCommand);
            contactItem.setItemListener(this);

            contactList.addItem(contactItem);
        }

        addItem(contactList);

        addCommand(skipCommand);
        addCommand(chooseCommand);
        setCommandListener(this);

        show(this);
    }

    public void commandAction(MenuCommand command, Screen screen) {
        handleCommand(command);
    }

    public void itemAction(MenuCommand command, Item item) {
        handleCommand(command);
    }

    private void handleCommand(MenuCommand command) {
        if (command == skipCommand) {
            selectedName = null;
        }
        else if (command == chooseCommand) {
            // The list index maps straight into names because the items were added in the same
            // order.
            selectedName = names[contactList.getSelectedIndex()];
        }
        
        // notifyAll must run while holding this object's monitor, or it throws
        // IllegalMonitorStateException.
        synchronized (this) {
            MainCanvas.getInstance();
            this.notifyAll();
        }
    }

    public String getSelectedName() {
        return selectedName;
    }

    protected Screen getContentScreen() {
        return this;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
