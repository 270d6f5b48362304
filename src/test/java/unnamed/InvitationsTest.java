/*
 * Walks the invitation screens under Options in one signed-in run of the MIDlet and checks the
 * texts that land, one file each, in a folder per phone number under home/sms. NAME_ASCENDING runs
 * the address-book test before the typed-number test, and the Bluetooth chat test last. The first
 * two return to the main menu at their end, so each following test finds the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Invitations from Options, in one run of the MIDlet signed in to the account 1001: by number and
 * from the address book, each through the SMS stand-in; and the Bluetooth chat entry.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InvitationsTest {
    /**
     * Both invitation texts must contain this exact link.
     */
    private static final String LINK = "http://linkora.example/m/?l=en&p=1&r=1001";

    @BeforeClass
    public static void signIn() throws Exception {
        MidletSupport.start();
        MidletSupport.signIn();
    }

    /**
     * Both invitation tests enter through Options and then Invite friends. Each screen is awaited
     * before a row is selected on it.
     */
    private static InviteFriendsScreen openInvitations() throws Exception {
        MidletSupport.select(MidletSupport.waitFor(MainMenu.class), "Options");
        MidletSupport.select(MidletSupport.waitFor(OptionsMenu.class), "Invite friends");
        return MidletSupport.waitFor(InviteFriendsScreen.class);
    }

    /** The texts the number got, one file each. */
    private static String texts(String number) throws Exception {
        // Joins every text file the number received. A number that got nothing has no folder,
        // listFiles gives null, and the result is the empty string.
        String all = "";
        File[] files = new File(MidletSupport.home, "sms/" + number).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            all += new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
        }
        return all;
    }

    private static void backToMainMenu() throws InterruptedException {
        // Presses Back every 100 ms, with no upper bound, until the main menu is current.
        while (!(MainCanvas.getInstance().getCurrent() instanceof MainMenu)) {
            MidletSupport.command("Back");
            Thread.sleep(100);
        }
    }

    @Test
    public void b_anInvitationByNumberIsTextedWithTheReferralLink() throws Exception {
        MidletSupport.select(openInvitations(), "Enter number");
        MidletSupport.command("Open");
        NumberInputScreen input = MidletSupport.waitFor(NumberInputScreen.class);
        // Sending with the field still empty must raise the alert. OK then returns to a number
        // screen, which is fetched again before typing.
        MidletSupport.command("Send");
        AlertScreen empty = MidletSupport.waitFor(AlertScreen.class);
        assertTrue(MidletSupport.text(empty.body).contains("Number empty, please specify it."));
        MidletSupport.command("OK");
        input = MidletSupport.waitFor(NumberInputScreen.class);
        // The number is typed into the first field of the screen's body.
        MidletSupport.type(input, MidletSupport.fields(input.body).get(0), "5551234");
        MidletSupport.command("Send");
        MidletSupport.waitFor(InviteFriendsScreen.class);
        assertTrue(texts("5551234").contains("Download Linkora for free " + LINK));
        backToMainMenu();
    }

    /** Ann Moe has a structured name only (family; given), which the search narrows by too. */
    @Test
    public void a_invitationsGoToTheContactsPickedInTheNarrowedAddressBook() throws Exception {
        File pim = new File(MidletSupport.home, "pim");
        pim.mkdirs();
        Files.write(new File(pim, "Contacts.txt").toPath(), ("1\t105.0=Ann Lee\t115.0=5551111\n"
                + "2\t105.0=Bob Ray\t115.0=5552222\n" + "3\t106.0:Moe;Ann\t115.0=5553333\n").getBytes("UTF-8"));
        MidletSupport.select(openInvitations(), "Access the address book");
        MidletSupport.command("Open");
        AddressBook book = MidletSupport.waitFor(AddressBook.class);
        // Taps one pixel inside the filter field and types "Ann", which keeps Ann Lee and Ann Moe
        // and drops Bob Ray.
        MidletSupport.tapAndType(book.contentX + 1, book.filterField.relativeY + 1, "Ann");
        MidletSupport.waitFor(AddressBook.class);
        assertEquals("Ann Lee 5551111\nAnn Moe 5553333\n", MidletSupport.text(book.body));
        MidletSupport.select(book, "Ann Moe");
        // A picked contact stays in the list while the search text does not match it.
        MidletSupport.tapAndType(book.contentX + 1, book.filterField.relativeY + 1, "Bob");
        MidletSupport.waitFor(AddressBook.class);
        // Bob Ray now matches the search, and the picked Ann Moe is kept and listed after him.
        assertEquals("Bob Ray 5552222\nAnn Moe 5553333\n", MidletSupport.text(book.body));
        MidletSupport.command("Send");
        MidletSupport.waitFor(InviteFriendsScreen.class);
        // Only Ann Moe was picked, so only her number receives a text; the other two numbers get
        // no folder.
        assertTrue(texts("5553333").contains(LINK));
        assertFalse(new File(MidletSupport.home, "sms/5551111").exists());
        assertFalse(new File(MidletSupport.home, "sms/5552222").exists());
        backToMainMenu();
    }

    @Test
    public void c_bluetoothChatIsNotAvailable() throws Exception {
        MidletSupport.select(MidletSupport.waitFor(MainMenu.class), "Options");
        MidletSupport.select(MidletSupport.waitFor(OptionsMenu.class), "Bluetooth chat");
        AlertScreen alert = MidletSupport.waitFor(AlertScreen.class);
        // The alert is left open, because this is the last test in name order.
        assertEquals("Feature not available", ((TextItem) alert.body.label).getText());
    }
}
