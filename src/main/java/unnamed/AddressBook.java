/*
 * The list rows and the numbers vector are filled together by process, one entry per phone number
 * in the same order, so row i of the list and element i of numbers describe the same number. When
 * process fails, getErrorForm supplies the alert. getNextForm installs the Send and Back commands.
 * Send collects the numbers of the selected rows and hands them either to the backup screen or to
 * a text-message request run on the loading form.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Image;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * The phone's contacts, one row a number, in a list that its search field narrows. The user picks
 * one or many: the invitation is texted to them, or, in pick mode, they become the recipients of
 * a shared group. LoadingForm runs it as a flow step that reads the address book.
 */
public class AddressBook extends FilteredList implements FlowStep, CommandHandler {
    private final MenuCommand sendCommand = new MenuCommand("Send", 4, 1);
    private final MenuCommand backCommand = App.createBackCommand();
    /**
     * Holds the raw numbers by list row index; it must stay the same length and order as the rows.
     */
    private final Vector numbers = new Vector();
    private ServiceUrl serviceUrl;
    private boolean pickMode;
    private Image icon;

    public AddressBook() {
        super("Address book", Choice.MULTIPLE, Styles.otherscreenStyle);
        // If the image cannot be loaded, icon stays null and the rows are added without an icon.
        try {
            icon = Image.createImage("/contact.png");
        } catch (IOException e) {
        }
    }

    public Screen getDisplayable() {
        return this;
    }

    /** The invitation to text; it ends pick mode. */
    public void setServiceUrl(ServiceUrl serviceUrl) {
        // Because this clears pickMode, a caller that wants pick mode must call setPickMode after
        // this.
        this.serviceUrl = serviceUrl;
        this.pickMode = false;
    }

    /** True when the picked numbers become the recipients of a shared group. */
    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    public void setSearchText(String text) {
        filterField.setText(text);
    }

    /** Reads the address book into the list. */
    public void process(int direction) throws SyncException {
        // Clearing both the rows and the numbers keeps their indexes aligned when the address book
        // is read again.
        deleteAll();
        numbers.removeAllElements();
        try {
            ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            for (Enumeration e = list.items(); e.hasMoreElements();) {
                Contact contact = (Contact) e.nextElement();
                String name = BackupTask.nameOf(contact);
                // Each number becomes its own row, so a contact with two numbers appears twice and
                // a contact with none does not appear.
                for (int i = 0; i < contact.countValues(Contact.TEL); i++) {
                    String number = contact.getString(Contact.TEL, i);
                    // A contact with no name still gets a row, such as " 555123", with a leading
                    // space.
                    appendItem(new ListItem((name == null ? "" : name) + " " + number, icon, Choice.MULTIPLE,
                            Styles.profilesmetformlisticonleftStyle));
                    numbers.addElement(number);
                }
            }
            list.close();
        } catch (PIMException e) {
            // A failed read and a refused access both become the same SyncException, so the caller
            // cannot tell them apart.
            throw new SyncException();
        } catch (SecurityException e) {
            throw new SyncException();
        }
    }

    public Screen getErrorForm() {
        AlertScreen alert = (AlertScreen) App.getInstance().formFactory.getForm(FormFactory.FORM_ALERT);
        alert.setNavigateOnce(false);
        alert.setTitle("Address book");
        alert.setMessage("Access to your contacts has been denied.\n"
                + "Please grant read access rights to your address book.");
        alert.showAsMessage();
        return alert;
    }

    public Screen getNextForm(byte op) {
        // The commands are removed before being added so that repeated calls do not add them
        // twice.
        removeCommand(sendCommand);
        removeCommand(backCommand);
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandHandler(this);
        return this;
    }

    public void commandAction(MenuCommand command, Screen screen) {
        App app = App.getInstance();
        if (command == backCommand) {
            app.formFactory.goBack();
        } else if (command == sendCommand) {
            Vector picked = new Vector();
            for (int i = 0; i < size(); i++) {
                if (isSelected(i)) {
                    picked.addElement(numbers.elementAt(i));
                }
            }
            // With nothing selected, Send does nothing and the list stays on screen.
            if (picked.size() == 0) {
                return;
            }
            if (pickMode) {
                BackupScreen backupScreen = (BackupScreen) app.formFactory.getForm(FormFactory.FORM_BACKUPSCREEN);
                backupScreen.promptGroupName(picked);
            } else {
                MessageRequest request = new MessageRequest(false);
                request.setCallback(serviceUrl);
                request.setNumbers(picked);
                LoadingForm loading = (LoadingForm) app.formFactory.getForm(FormFactory.FORM_LOADING);
                loading.setLabel("Sending Text...");
                // The loading screen is made current before the task starts, so the label shows
                // while the text is sent.
                app.getDisplay().setCurrent(loading);
                loading.startTask(request, 1, FormFactory.FORM_INVITE_FRIENDS);
            }
        }
    }
}
