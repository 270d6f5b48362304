/*
 * Runs its tests in name order against one MIDlet started once, so each test begins on the screen
 * the previous one left. The a_ to e_ prefixes fix that order: login screen, account form with an
 * empty country code, then the same form completed, help and about, and quit. Renaming a test can
 * break the chain. fillAccount relies on the account form's field order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start and the account, as a new user goes through them in one run of the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        MidletSupport.start();
    }

    /**
     * Fields are taken by position: country code, number, password, and a confirmation only when
     * the form has a fourth field.
     */
    private static AccountScreen fillAccount(String country, String number, String password) throws Exception {
        AccountScreen form = MidletSupport.waitFor(AccountScreen.class);
        List<TextFieldItem> fields = MidletSupport.fields(form.body);
        MidletSupport.type(form, fields.get(0), country);
        MidletSupport.type(form, fields.get(1), number);
        MidletSupport.type(form, fields.get(2), password);
        if (fields.size() > 3) {
            MidletSupport.type(form, fields.get(3), password);
        }
        return form;
    }

    @Test
    public void a_firstLaunchShowsTheLoginScreen() throws Exception {
        LoginScreen login = MidletSupport.waitFor(LoginScreen.class);
        assertTrue(MidletSupport.text(login.body).contains("Create your account"));
    }

    @Test
    public void b_anEmptyCountryCodeGetsItsWarning() throws Exception {
        // FIRE on the login screen's focused entry is what leads to the account form fillAccount
        // waits for.
        MidletSupport.key(Canvas.FIRE);
        fillAccount("", "7700900123", "pw123");
        MidletSupport.command("Create");
        AlertScreen alert = MidletSupport.waitFor(AlertScreen.class);
        assertTrue(MidletSupport.text(alert.body).contains("Your country code or phone number are incorrect."));
        // Dismissing the alert must return to the same account form with the typed number and
        // password kept, as test c relies on.
        MidletSupport.command("OK");
    }

    @Test
    public void c_creatingAnAccountLandsOnTheMainMenu() throws Exception {
        AccountScreen form = MidletSupport.waitFor(AccountScreen.class);
        // Only the country code is typed; the number and password from test b must still be in the
        // form.
        MidletSupport.type(form, MidletSupport.fields(form.body).get(0), "44");
        MidletSupport.command("Create");
        AlertScreen done = MidletSupport.waitFor(AlertScreen.class);
        assertTrue(MidletSupport.text(done.body).contains("Your account has been created."));
        MidletSupport.command("OK");
        MidletSupport.waitFor(MainMenu.class);
        Properties account = new Properties();
        // The server keeps the full number, country code then number: "44" + "7700900123" gives
        // "447700900123".
        account.load(new java.io.FileInputStream(new File(MidletSupport.serverData, "accounts/1001.properties")));
        assertEquals("447700900123", account.getProperty("number"));
        assertEquals(1001, SaveData.getInstance().getPleexIdStore().getId());
    }

    @Test
    public void d_helpAndAboutShowTheirTexts() throws Exception {
        MidletSupport.command("Help");
        HelpScreen help = MidletSupport.waitFor(HelpScreen.class);
        assertTrue(MidletSupport.text(help.body).contains("backup your mobile phone's contacts"));
        MidletSupport.command("Back");
        MidletSupport.waitFor(MainMenu.class);
        MidletSupport.command("About");
        AboutScreen about = MidletSupport.waitFor(AboutScreen.class);
        // The About text must include the new account's id, 1001.
        assertTrue(MidletSupport.text(about.body).contains("1001"));
        MidletSupport.command("Back");
        MidletSupport.waitFor(MainMenu.class);
    }

    @Test
    public void e_quitAsksToConfirmAndEndsTheMidlet() throws Exception {
        MidletSupport.waitFor(MainMenu.class);
        MidletSupport.command("Quit");
        // No backup of the contacts was made yet: the reminder comes before the question.
        ContactsBackupScreen reminder = MidletSupport.waitFor(ContactsBackupScreen.class);
        assertTrue(MidletSupport.text(reminder.body).contains("You have not backed up your address book yet."));
        // Home on the reminder leads on to the exit question, not back to the menu.
        MidletSupport.command("Home");
        AlertScreen question = MidletSupport.waitFor(AlertScreen.class);
        assertTrue(MidletSupport.text(question.body).contains("Are you sure you want to exit the application?"));
        MidletSupport.command("Yes");
        assertTrue(MidletSupport.ended());
    }
}
