/*
 * STAND-IN for the phone's address book (JSR-75 PIM API, javax.microedition.pim), which no
 * registry serves: only contact lists, with the members the program calls. Each list is a plain
 * text file "<name>.txt" in the folder named by the system property pim.dir (default: the
 * folder "pim" under user.home); the list "Contacts" always exists. See FilePim.
 */
package javax.microedition.pim;

public abstract class PIM {

    public static final int CONTACT_LIST = 1;

    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new FilePim();
        }
        return instance;
    }

    public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;

    public abstract PIMList openPIMList(int pimListType, int mode, String name) throws PIMException;

    public abstract String[] listPIMLists(int pimListType);
}
