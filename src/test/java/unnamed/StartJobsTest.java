package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * What the start does for an account already on the phone, in one run of the MIDlet that the
 * phone pauses and starts again: the upgrade bonus and its upload, a message pushed to the
 * program's SMS port, the account sent and the notice of its reply, the version check.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest {

    @BeforeClass
    public static void signIn() throws Exception {
        MidletSupport.start();
        MidletSupport.signIn();
    }

    /** The phone pauses the MIDlet and starts it again, as after a call. */
    private static void restart() throws Exception {
        MIDletBridge.getMIDletAccess(App.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(App.midlet).startApp();
    }

    @Test
    public void a_theSameVersionShowsNothingAndAnUpgradeEarnsTheBonus() throws Exception {
        // The store as an older version of the program left it.
        SaveData.getInstance().getPleexIdStore().setScore(0);
        restart();
        for (int i = 0; i < 200 && !SaveData.getInstance().isPingEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(SaveData.getInstance().isPingEnabled());
        assertTrue(MainCanvas.getInstance().getCurrent() instanceof MainMenu);
    }

    @Test
    public void b_myAccountIsSentAndTheCountersGoUp() throws Exception {
        // A message pushed to the program's SMS port is kept as the account's notice.
        File inbox = new File(MidletSupport.home, "sms/5550000");
        inbox.mkdirs();
        Files.write(new File(inbox, "1.txt").toPath(), "port: 7634\n\nYour account is under review.\n".getBytes("UTF-8"));
        for (int i = 0; i < 100 && SaveData.getInstance().getServerName() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("Your account is under review.", SaveData.getInstance().getServerName());

        MidletSupport.select(MidletSupport.waitFor(MainMenu.class), "Options");
        MidletSupport.select(MidletSupport.waitFor(OptionsMenu.class), "My account");
        AccountScreen form = MidletSupport.waitFor(AccountScreen.class);
        List<TextFieldItem> fields = MidletSupport.fields(form.body);
        MidletSupport.type(form, fields.get(2), "newpw");
        MidletSupport.type(form, fields.get(3), "newpw");
        // The server has a notice for the account too: its reply carries it with the account state.
        File file = new File(MidletSupport.serverData, "accounts/1001.properties");
        Files.write(file.toPath(), "notice=Your storage is almost full.\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        MidletSupport.command("Edit");
        AlertScreen done = MidletSupport.waitFor(AlertScreen.class);
        assertTrue(MidletSupport.text(done.body).contains("The information has finished being updated."));
        Properties account = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            account.load(in);
        }
        assertEquals("newpw", account.getProperty("password"));
        MidletSupport.command("OK");
        for (int i = 0; i < 100 && MainCanvas.getInstance().getCurrent() == done; i++) {
            Thread.sleep(20);
        }
        AlertScreen warning = MidletSupport.waitFor(AlertScreen.class);
        assertEquals("Account warning", ((TextItem) warning.body.label).getText());
        assertTrue(MidletSupport.text(warning.body).contains("Your storage is almost full."));

        File stats = new File(MidletSupport.serverData, "stats/1001.properties");
        for (int i = 0; i < 100 && !stats.exists(); i++) {
            Thread.sleep(50);
        }
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(stats)) {
            stored.load(in);
        }
        // One month's row, generation.year.month.: the upgrade bonus of 10 points.
        String row = stored.stringPropertyNames().iterator().next();
        row = row.substring(0, row.lastIndexOf('.') + 1);
        assertEquals("10", stored.getProperty(row + "t"));
        assertEquals("1", stored.getProperty(row + "SU"));
        MidletSupport.command("OK");
    }

    @Test
    public void c_aNewerVersionIsOfferedForDownload() throws Exception {
        final String[] requested = new String[1];
        Message.addListener((level, title, text, throwable) -> requested[0] = text);
        Files.write(new File(MidletSupport.serverData, "version.txt").toPath(),
                "2|http://127.0.0.1/download\n".getBytes("UTF-8"));
        restart();
        AlertScreen offer = MidletSupport.waitFor(AlertScreen.class);
        assertTrue(MidletSupport.text(offer.body).contains("A new version of the application is available."));
        MidletSupport.key(Canvas.FIRE);
        for (int i = 0; i < 100 && requested[0] == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(requested[0]), String.valueOf(requested[0]).endsWith("http://127.0.0.1/download"));
        // Go to quits, though the phone paused the MIDlet and started it again.
        assertTrue(MidletSupport.ended());
    }
}
