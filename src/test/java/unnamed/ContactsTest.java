/*
 * Tests the backup and restore of the address book end to end by driving the MIDlet through
 * MidletSupport. signIn runs FirstLaunch in a separate JVM on a temporary phone directory, then
 * starts this JVM's MIDlet on the same directory and signs in. The tests run in name order and
 * share that one MIDlet and address book: b creates the three contacts that d restores, and e
 * takes the contact store away last. The helpers open the contacts screen from the main menu, read
 * the result alert and return home, and compare contacts in the form BackupTask sends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The address book backed up to the data server and restored from it, in the second run of the
 * MIDlet, with an account signed in after the first run quit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {

    /** The first launch, in a JVM of its own: Quit on the login screen, then Yes. */
    public static class FirstLaunch {
        @Test
        public void quitOnTheLoginScreen() throws Exception {
            MidletSupport.startOnFileStore();
            MidletSupport.waitFor(LoginScreen.class);
            MidletSupport.command("Quit");
            MidletSupport.waitFor(AlertScreen.class);
            // Yes answers the exit question, so the launch must end here, still without an
            // account.
            MidletSupport.command("Yes");
            MidletSupport.ended();
        }
    }

    /** The second launch of the MIDlet on the phone of the first, which ended on the login screen. */
    @BeforeClass
    public static void signIn() throws Exception {
        File home = java.nio.file.Files.createTempDirectory("phone").toFile();
        // The child JVM must exit with status 0, so a failed first launch stops the class before
        // the second start; the property set next points this JVM at the same phone directory.
        assertEquals(0, MidletSupport.runInNewJvm(new File(home, "first.log"), FirstLaunch.class, "restart.home=" + home));
        System.setProperty("restart.home", home.getPath());
        MidletSupport.startOnFileStore();
        MidletSupport.signIn();
    }

    private static ContactList contacts() throws Exception {
        return (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
    }

    /** Each contact of the address book as BackupTask sends it, sorted. */
    private static List<String> addressBook() throws Exception {
        List<String> found = new ArrayList<String>();
        // The list is opened anew on each call, so each read sees the current store.
        for (Enumeration<?> e = contacts().items(); e.hasMoreElements();) {
            StringBuffer xml = new StringBuffer();
            BackupTask.write((Contact) e.nextElement(), xml);
            found.add(xml.toString());
        }
        // Sorting removes the list's own item order, so two reads compare equal whenever they hold
        // the same contacts.
        Collections.sort(found);
        return found;
    }

    /** The points UsageStats holds. */
    private static int points() throws Exception {
        // points is private, so it is read by reflection from the object getOsState returns.
        java.lang.reflect.Field points = UsageStats.class.getDeclaredField("points");
        points.setAccessible(true);
        return points.getInt(SaveData.getInstance().getOsState());
    }

    /** Main menu 'Backup contacts', then the row of the contacts screen. */
    private static void open(String row) throws Exception {
        MidletSupport.select(MidletSupport.waitFor(MainMenu.class), "Backup contacts");
        ContactsBackupScreen screen = MidletSupport.waitFor(ContactsBackupScreen.class);
        MidletSupport.key(javax.microedition.lcdui.Canvas.UP);
        MidletSupport.select(screen, row);
    }

    /** The text of the result, then OK and Home back to the main menu. */
    private static String result() throws Exception {
        String result = MidletSupport.text(MidletSupport.waitFor(AlertScreen.class).body);
        MidletSupport.command("OK");
        // OK leads back to the contacts screen; Home then leads to the main menu, which the next
        // test waits for.
        MidletSupport.waitFor(ContactsBackupScreen.class);
        MidletSupport.command("Home");
        return result;
    }

    /**
     * Runs before any backup on this account, so Quit shows the backup reminder in place of the
     * exit question.
     */
    @Test
    public void a_quitBeforeAnyBackupShowsTheReminderUntilTheBackup() throws Exception {
        // A screen opened and left before: Home after the reminder's backup still goes to the menu.
        MidletSupport.command("About");
        MidletSupport.waitFor(AboutScreen.class);
        MidletSupport.command("Back");
        MidletSupport.waitFor(MainMenu.class);
        MidletSupport.command("Quit");
        ContactsBackupScreen reminder = MidletSupport.waitFor(ContactsBackupScreen.class);
        assertTrue(MidletSupport.text(reminder.body).contains("You have not backed up your address book"));
        MidletSupport.select(reminder, "Backup contacts");
        String result = result();
        // The address book is still empty here, so the backup counts zero contacts.
        assertTrue(result, result.contains("0 contacts backed-up."));
        // Once a backup has been made, the reminder's body no longer holds its warning.
        assertFalse(MidletSupport.text(reminder.body).contains("You have not backed up"));
        MidletSupport.waitFor(MainMenu.class);
    }

    @Test
    public void b_threeContactsAreBackedUpAndEarnPoints() throws Exception {
        String[][] people = {{"Ann Lee", "5551001", "ann@example.org"}, {"Bob Roe", "5551002", null},
                {"Cy Poe", "5551003", "cy@example.org"}};
        for (String[] person : people) {
            Contact contact = contacts().createContact();
            contact.addString(Contact.FORMATTED_NAME, Contact.ATTR_NONE, person[0]);
            contact.addString(Contact.TEL, Contact.ATTR_NONE, person[1]);
            // Bob Roe has no e-mail, so his stored entry holds only the name and the number, as
            // the last assertion checks.
            if (person[2] != null) {
                contact.addString(Contact.EMAIL, Contact.ATTR_NONE, person[2]);
            }
            contact.commit();
        }
        int points = points();
        open("Backup contacts");
        String result = result();
        assertTrue(result, result.contains("3 contacts backed-up.\nYou have earned 10 "));
        // The 10 points shown in the alert must also be added to UsageStats.
        assertEquals(points + 10, points());
        String stored = new String(java.nio.file.Files.readAllBytes(
                new File(MidletSupport.serverData, "contacts/1001.xml").toPath()), "UTF-8");
        assertTrue(stored, stored.contains("<C><N>Bob Roe</N><T>5551002</T></C>"));
    }

    @Test
    public void c_quitRightAfterTheBackupAsksToConfirm() throws Exception {
        MidletSupport.waitFor(MainMenu.class);
        // After a backup, Quit asks the plain exit question; No keeps the MIDlet running for the
        // later tests.
        MidletSupport.command("Quit");
        AlertScreen question = MidletSupport.waitFor(AlertScreen.class);
        assertTrue(MidletSupport.text(question.body).contains("Are you sure you want to exit the application?"));
        MidletSupport.command("No");
    }

    @Test
    public void d_theContactsAreRestoredIntoTheChosenList() throws Exception {
        List<String> backedUp = addressBook();
        // The address book is emptied: its list's text file.
        new File(System.getProperty("pim.dir"), "Contacts.txt").delete();
        // Zero contacts confirms the store is empty before the restore.
        assertEquals(0, addressBook().size());
        int points = points();
        open("Restore contacts");
        MidletSupport.waitFor(ContactSelectScreen.class);
        MidletSupport.command("Choose");
        String result = result();
        assertTrue(result, result.contains("You have restored 3 contacts. 0 contacts could not be restored."));
        // The restored contacts must equal the backed-up ones in serialized form, in any order.
        assertEquals(backedUp, addressBook());
        // A restore earns 10 points too.
        assertEquals(points + 10, points());
    }

    @Test
    public void e_aRefusedAddressBookIsABackupFailure() throws Exception {
        File pim = new File(System.getProperty("pim.dir"));
        for (File file : pim.listFiles()) {
            file.delete();
        }
        pim.delete();
        // A plain file now stands where the contacts directory was, so the address book cannot be
        // opened and the backup must report denied access instead of a count.
        pim.createNewFile();
        open("Backup contacts");
        String result = result();
        assertTrue(result, result.contains("Access to your contacts has been denied."));
    }
}
