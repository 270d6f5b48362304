/*
 * STAND-IN for the phone's address book (JSR-75 PIM API): a contact list kept in a text file,
 * one contact per line: an id, then its values, separated by tabs (see FileContact). items()
 * reads the file; commit() rewrites it. The list's mode is enforced: a
 * READ_ONLY list cannot be written and a WRITE_ONLY list cannot be read (SecurityException).
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

class FileContactList implements ContactList {

    private final String name;
    private final File file;
    private final int mode;
    private boolean closed;

    FileContactList(String name, File file, int mode) {
        this.name = name;
        this.file = file;
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public Enumeration items() throws PIMException {
        check(PIM.READ_ONLY);
        Vector lines = read();
        Vector items = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            items.addElement(new FileContact(this, (String) lines.elementAt(i)));
        }
        return items.elements();
    }

    public Contact createContact() {
        return new FileContact(this, null);
    }

    public void close() throws PIMException {
        check(0);
        closed = true;
    }

    /** Writes the contact into the file: in place of its line, or appended with a new id. */
    void store(FileContact contact) throws PIMException {
        check(PIM.WRITE_ONLY);
        synchronized (FileContactList.class) {
            Vector lines = read();
            int index = indexOf(lines, contact.id);
            if (contact.id > 0 && index < 0) {
                throw new PIMException("The contact was removed from the list " + name);
            }
            if (index < 0) {
                for (int i = 0; i < lines.size(); i++) {
                    contact.id = Math.max(contact.id, FileContact.idOf((String) lines.elementAt(i)));
                }
                contact.id++;
                lines.addElement(contact.format());
            } else {
                lines.setElementAt(contact.format(), index);
            }
            write(lines);
        }
    }

    private void check(int access) throws PIMException {
        if (closed) {
            throw new PIMException("The list " + name + " is closed");
        }
        if ((mode & access) != access) {
            throw new SecurityException("The list " + name + " was not opened for that access");
        }
    }

    private static int indexOf(Vector lines, int id) {
        for (int i = 0; i < lines.size(); i++) {
            if (id > 0 && FileContact.idOf((String) lines.elementAt(i)) == id) {
                return i;
            }
        }
        return -1;
    }

    private Vector read() throws PIMException {
        Vector lines = new Vector();
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.length() > 0) {
                    lines.addElement(line);
                }
            }
        } catch (IOException e) {
            throw new PIMException("Cannot read " + file + ": " + e.getMessage());
        }
        return lines;
    }

    private void write(Vector lines) throws PIMException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            for (int i = 0; i < lines.size(); i++) {
                out.write(lines.elementAt(i) + "\n");
            }
        } catch (IOException e) {
            throw new PIMException("Cannot write " + file + ": " + e.getMessage());
        }
    }
}
