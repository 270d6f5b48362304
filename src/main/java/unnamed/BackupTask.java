package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * Backs up the phone's address book to the data server. The contacts are read before the request
 * goes out, so a refused access reaches the caller as a SecurityException. A backup earns the
 * address-book award; it counts the contacts the server stored and those the phone holds.
 */
public class BackupTask extends UploadTask implements Coordinates {
    private ContactsBackupScreen listener;
    private StringBuffer contacts;
    private int contactCount;
    private int storedCount;

    public BackupTask() {
        super("ctul", "Backing up your contacts...", "Back-up failure", null, "Back-up");
    }

    public void setListener(ContactsBackupScreen listener) {
        this.listener = listener;
    }

    public void start() throws IOException {
        contacts = new StringBuffer();
        contactCount = 0;
        try {
            ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            for (Enumeration e = list.items(); e.hasMoreElements();) {
                write((Contact) e.nextElement(), contacts);
                contactCount++;
            }
            list.close();
        } catch (PIMException e) {
            throw new IOException(e.getMessage());
        }
        super.start();
    }

    public void writeRequest(OutputStream out) throws IOException {
        out.write("<CT v=\"1\" op=\"backup\">".getBytes(EncodingUtil.getEncoding()));
        out.write(contacts.toString().getBytes(EncodingUtil.getEncoding()));
        out.write("</CT>".getBytes(EncodingUtil.getEncoding()));
    }

    /** The reply carries NB, the number of contacts the server now holds for the account. */
    public void readResponse(InputStream in) throws IOException {
        super.readResponse(in);
        if (status != 0) {
            if (!handleDenied()) {
                showError();
            }
            return;
        }
        String tag = null;
        for (int event = reader.next(); event != 1; event = reader.next()) {
            if (event == 2) {
                tag = reader.getName();
            } else if (event == 4 && "NB".equals(tag)) {
                storedCount = Integer.parseInt(reader.getText());
            }
        }
        SaveData data = SaveData.getInstance();
        int points = data.getOsState().awardForPosition(this);
        // The date of the last backup, which the Quit reminder reads.
        data.getAccountStatus().clearPending();
        listener.setBackupDue(false);
        listener.showReminder();
        successMessage = RestoreMessages.format(3, new String[] {
                String.valueOf(storedCount), String.valueOf(points) });
        onSuccess();
    }

    /** The backup has ended: the main menu leads to the contacts screen again, not to its page. */
    public void onComplete() {
        listener.setBackupTask(null);
    }

    public void onError(Throwable t) {
        onComplete();
        super.onError(t);
    }

    /** The contact's formatted name, else its given and family names; null when it has neither. */
    static String nameOf(Contact contact) {
        if (contact.countValues(Contact.FORMATTED_NAME) > 0) {
            return contact.getString(Contact.FORMATTED_NAME, 0).trim();
        } else if (contact.countValues(Contact.NAME) > 0) {
            String[] parts = contact.getStringArray(Contact.NAME, 0);
            return ((parts[Contact.NAME_GIVEN] == null ? "" : parts[Contact.NAME_GIVEN] + " ")
                    + (parts[Contact.NAME_FAMILY] == null ? "" : parts[Contact.NAME_FAMILY])).trim();
        }
        return null;
    }

    /** One contact as C, with N its name, T each number and E each e-mail address. */
    static void write(Contact contact, StringBuffer xml) {
        String name = nameOf(contact);
        xml.append("<C>");
        if (name != null) {
            xml.append("<N>").append(StringUtil.escapeXml(name)).append("</N>");
        }
        for (int i = 0; i < contact.countValues(Contact.TEL); i++) {
            xml.append("<T>").append(StringUtil.escapeXml(contact.getString(Contact.TEL, i))).append("</T>");
        }
        for (int i = 0; i < contact.countValues(Contact.EMAIL); i++) {
            xml.append("<E>").append(StringUtil.escapeXml(contact.getString(Contact.EMAIL, i))).append("</E>");
        }
        xml.append("</C>");
    }

    public int getCuDelta() {
        return storedCount;
    }

    public int getAbcDelta() {
        return contactCount;
    }
}
