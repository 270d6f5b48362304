/*
 * Drives the MIDlet through creating an account for a number the data server already holds. It
 * answers Yes when asked about getting the password by Text, then checks the confirmation the
 * alert shows and that the server's reminders log names the number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The password reminder: creating an account for a number that already has one.
 */
public class PasswordReminderTest {

    @Test
    public void theReminderIsAskedForAndRecordedByTheDataServer() throws Exception {
        MidletSupport.start();
        // The seeded account holds 447700900123, and the country code and number typed below, 44
        // and 7700900123, make up that same number.
        MidletSupport.seedAccount();
        MidletSupport.select(MidletSupport.waitFor(LoginScreen.class), "Create your account");
        AccountScreen form = MidletSupport.waitFor(AccountScreen.class);
        List<TextFieldItem> fields = MidletSupport.fields(form.body);
        MidletSupport.type(form, fields.get(0), "44");
        MidletSupport.type(form, fields.get(1), "7700900123");
        MidletSupport.type(form, fields.get(2), "other");
        MidletSupport.type(form, fields.get(3), "other");
        MidletSupport.command("Create");
        AlertScreen question = MidletSupport.waitFor(AlertScreen.class);
        assertTrue(MidletSupport.text(question.body).contains("do you want to get it by Text?"));
        MidletSupport.command("Yes");
        String shown = "";
        // The alert's body can change while the request runs, so each pass waits again for the
        // current AlertScreen and re-reads its text, for up to 100 passes of 50 ms.
        for (int i = 0; i < 100 && !shown.contains("You will receive your password by Text and e-mail."); i++) {
            Thread.sleep(50);
            shown = MidletSupport.text(MidletSupport.waitFor(AlertScreen.class).body);
        }
        assertEquals("Request taken into account.", ((TextItem) MidletSupport.waitFor(AlertScreen.class).body.label).getText());
        // serverData is the folder the data server process was started with, so this is the file
        // it wrote when the reminder was asked for.
        String reminders = new String(Files.readAllBytes(new File(MidletSupport.serverData, "reminders.log").toPath()), "UTF-8");
        assertTrue(reminders, reminders.contains("447700900123"));
        // OK on the confirmation leads back to the account form, which the last wait checks.
        MidletSupport.command("OK");
        MidletSupport.waitFor(AccountScreen.class);
    }
}
