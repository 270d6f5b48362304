package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * Restores the contacts backed up on the data server into an address book list the user
 * chooses. Access to the address book is tried before the request goes out, so a refusal reaches
 * the caller as a SecurityException. A restore earns the restore award.
 */
public class ContactRestoreTask extends UploadTask {
    private ContactsBackupScreen listener;

    public ContactRestoreTask() {
        super("ctul", "Fetching your contacts...", "Failed to restore.", null, "Restore");
    }

    public void setListener(ContactsBackupScreen listener) {
        this.listener = listener;
    }

    public void start() throws IOException {
        try {
            PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE).close();
        } catch (PIMException e) {
            throw new IOException(e.getMessage());
        }
        super.start();
    }

    public void writeRequest(OutputStream out) throws IOException {
        out.write("<CT v=\"1\" op=\"restore\"/>".getBytes(EncodingUtil.getEncoding()));
    }

    /**
     * The reply lists the stored contacts as BackupTask writes them. The user then picks the list
     * to insert them into, or skips.
     */
    public void readResponse(InputStream in) throws IOException {
        super.readResponse(in);
        if (status != 0) {
            if (!handleDenied()) {
                showError();
            }
            return;
        }
        // Each contact: its name (or null), then its numbers, then its addresses, as tag+value.
        Vector contacts = new Vector();
        Vector current = null;
        String tag = null;
        for (int event = reader.next(); event != 1; event = reader.next()) {
            if (event == 2) {
                tag = reader.getName();
                if ("C".equals(tag)) {
                    current = new Vector();
                    contacts.addElement(current);
                }
            } else if (event == 4 && current != null) {
                current.addElement(tag + reader.getText());
            }
        }
        String list = chooseList();
        if (list == null) {
            // Skip: back to the contacts screen, which the loading page was shown over.
            appContext.formFactory.popForm();
            appContext.getDisplay().setCurrent(listener);
            return;
        }
        insert(contacts, list);
    }

    /** The restore has ended: the main menu leads to the contacts screen again, not to its page. */
    public void onComplete() {
        listener.setRestoreTask(null);
    }

    public void onError(Throwable t) {
        onComplete();
        super.onError(t);
    }

    /** Shows the lists of the address book and waits for the user's choice; null for Skip. */
    private String chooseList() {
        ContactSelectScreen select = new ContactSelectScreen();
        select.setNames(PIM.getInstance().listPIMLists(PIM.CONTACT_LIST));
        select.setSourceName("your backup");
        synchronized (select) {
            select.buildForm();
            appContext.getDisplay().setCurrent(select);
            try {
                select.wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        return select.getSelectedName();
    }

    private void insert(Vector contacts, String listName) {
        int total = contacts.size();
        int restored = 0;
        int processed = 0;
        boolean aborted = false;
        page.setLabel(RestoreMessages.format(0, new String[] { "0", String.valueOf(total) }));
        appContext.getDisplay().setCurrent(page);
        try {
            ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE, listName);
            for (; processed < total; processed++) {
                Vector values = (Vector) contacts.elementAt(processed);
                Contact contact = list.createContact();
                for (int i = 0; i < values.size(); i++) {
                    String value = (String) values.elementAt(i);
                    int field = value.charAt(0) == 'N' ? Contact.FORMATTED_NAME
                            : value.charAt(0) == 'T' ? Contact.TEL : Contact.EMAIL;
                    contact.addString(field, Contact.ATTR_NONE, value.substring(1));
                }
                try {
                    contact.commit();
                    restored++;
                } catch (PIMException e) {
                    // Counted among the contacts that could not be restored.
                }
                page.setLabel(RestoreMessages.format(0, new String[] {
                        String.valueOf(processed + 1), String.valueOf(total) }));
            }
            list.close();
        } catch (PIMException e) {
            aborted = true;
        } catch (SecurityException e) {
            aborted = true;
        }
        SaveData.getInstance().getOsState().awardForPair(restored, total);
        if (aborted) {
            successMessage = RestoreMessages.format(1, new String[] {
                    String.valueOf(processed), String.valueOf(total) });
        } else {
            successMessage = RestoreMessages.format(2, new String[] {
                    String.valueOf(restored), String.valueOf(total - restored) });
        }
        onSuccess();
    }
}
