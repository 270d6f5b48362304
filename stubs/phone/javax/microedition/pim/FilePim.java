/*
 * STAND-IN for the phone's address book (JSR-75 PIM API): PIM over a folder of list files, one
 * "<name>.txt" per contact list, in the folder named by the system property pim.dir (default:
 * "pim" under user.home). The list "Contacts" always exists, even before its file is written.
 * A folder that cannot be made or read refuses access with a SecurityException, as a phone does.
 */
package javax.microedition.pim;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

class FilePim extends PIM {

    static final String DEFAULT_LIST = "Contacts";

    static File folder() {
        String dir = System.getProperty("pim.dir");
        File folder = dir != null ? new File(dir) : new File(System.getProperty("user.home"), "pim");
        if (!folder.isDirectory() && !folder.mkdirs() || !folder.canRead()) {
            throw new SecurityException("Access to the address book refused: " + folder);
        }
        return folder;
    }

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        return openPIMList(pimListType, mode, DEFAULT_LIST);
    }

    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("Only contact lists are supported");
        }
        File file = new File(folder(), name + ".txt");
        if (!name.equals(DEFAULT_LIST) && !file.isFile()) {
            throw new PIMException("No contact list named " + name);
        }
        return new FileContactList(name, file, mode);
    }

    public String[] listPIMLists(int pimListType) {
        Vector names = new Vector();
        if (pimListType == CONTACT_LIST) {
            names.addElement(DEFAULT_LIST);
            String[] files = folder().list();
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                String name = files[i].substring(0, Math.max(0, files[i].length() - 4));
                if (files[i].endsWith(".txt") && !name.equals(DEFAULT_LIST)) {
                    names.addElement(name);
                }
            }
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }
}
