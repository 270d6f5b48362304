/*
 * Drives the MIDlet through its file backup flow from end to end. Test files are written into the
 * emulator's file system under MidletSupport.home, chosen in the file browser and uploaded, then
 * compared byte for byte with what the data server stored for the signed-in account. The tests
 * share one signed-in MIDlet and one server, so NAME_ASCENDING fixes their order, and each test
 * starts from the screen the previous one left. The helpers press keys and commands, poll the
 * current screen and the growing server files with short sleeps, and walk the item tree to find
 * which row has the focus. Files of 3,000,000 bytes keep a transfer running long enough to
 * suspend, resume or cancel it part-way.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Backing up files from the phone's file system and controlling the transfers, as a user goes
 * from the main menu in one run of the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileBackupTest {

    /**
     * The MIDlet is started and signed in once for the whole class; no test signs in again.
     */
    @BeforeClass
    public static void start() throws Exception {
        MidletSupport.start();
        MidletSupport.signIn();
    }

    /**
     * The Random is seeded with the size, so two files of equal size get identical bytes (p1.jpg
     * and p3.jpg are both 120000 bytes). The returned array is kept so the test can compare it
     * with the upload.
     */
    static byte[] makeFile(String path, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(MidletSupport.home, ".microemulator/filesystem/" + path);
        // Creates the nested folders, such as c/docs, that the browser will open row by row.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    static byte[] uploaded(String path) throws Exception {
        // The server keeps the phone's path under files/1001, so c/docs/a.bin on the phone is read
        // back from files/1001/c/docs/a.bin.
        return Files.readAllBytes(new File(MidletSupport.serverData, "files/1001/" + path).toPath());
    }

    /** Selects the row from the top of the list. */
    static void choose(Controller screen, String text) throws InterruptedException {
        // Ten presses of UP move the focus back toward the top before select looks for the text,
        // so a choice does not depend on where the previous choice left the focus.
        for (int i = 0; i < 10; i++) {
            MidletSupport.key(Canvas.UP);
        }
        MidletSupport.select(screen, text);
    }

    /** Moves the focus down to the row with the text. */
    static void focus(Controller screen, String text) throws InterruptedException {
        // Presses DOWN at most 30 times and stops as soon as the focused row shows the text; the
        // 20 ms pause lets each key be handled before the next check. The assert fails if the row
        // was never reached.
        for (int i = 0; i < 30 && !text.equals(focused(screen.body)); i++) {
            MidletSupport.key(Canvas.DOWN);
            Thread.sleep(20);
        }
        assertEquals(text, focused(screen.body));
    }

    private static String focused(Item item) {
        // Follows focusedItem down through nested containers to the leaf. Only a TextItem yields
        // text, so a focused icon, another kind of item or a null focus gives null, which never
        // equals the wanted row.
        return item instanceof Container ? focused(((Container) item).focusedItem)
                : item instanceof TextItem ? ((TextItem) item).getText() : null;
    }

    static boolean hasCommand(String label) {
        // The cast requires the screen currently shown on MainCanvas to be an AbstractScreen. Each
        // command is compared by its label.
        for (Object command : ((AbstractScreen) MainCanvas.getInstance().getCurrent()).getCommands()) {
            if (label.equals(((MenuCommand) command).getLabel())) {
                return true;
            }
        }
        return false;
    }

    /** Waits until one of the files reaches the server, and returns its index: the file being sent. */
    static int sending(File... parts) throws InterruptedException {
        // Polls every 20 ms with no upper bound until either of the first two server files has
        // bytes.
        while (parts[0].length() == 0 && parts[1].length() == 0) {
            Thread.sleep(20);
        }
        // If both files have bytes by the time of the check, index 0 is returned.
        return parts[0].length() > 0 ? 0 : 1;
    }

    /** Waits for the alert that ends a backup and returns its text. */
    static String result() throws Exception {
        // Waits up to 600 × 100 ms, that is 60 s, for an alert to replace the backup screen;
        // waitFor then fetches it and its body text is returned.
        for (int i = 0; i < 600 && !(MainCanvas.getInstance().getCurrent() instanceof AlertScreen); i++) {
            Thread.sleep(100);
        }
        return MidletSupport.text(MidletSupport.waitFor(AlertScreen.class).body);
    }

    /** From the main menu: Backup files, the rows chosen in turn, Backup, and the answer to sharing. */
    static void backUp(String answer, String... rows) throws Exception {
        // Starts from the main menu, so the caller must already be there.
        MidletSupport.select(MidletSupport.waitFor(MainMenu.class), "Backup files");
        FileBrowser browser = MidletSupport.waitFor(FileBrowser.class);
        for (String row : rows) {
            choose(browser, row);
            // A folder row opens that folder, while a file row toggles the file; only file rows
            // are checked for keeping the focus.
            if (!row.endsWith("/")) {
                // A file toggled keeps the focus.
                MidletSupport.paint();
                assertEquals(row, focused(browser.body));
            }
        }
        // While files are chosen, the browser must not offer a Home command.
        assertTrue(!hasCommand("Home"));
        MidletSupport.command("Backup");
        // Backup first asks whether to share the files. The test passes "No" to go straight to the
        // backup screen, or "Yes" to be taken to the address book, as in test c.
        assertTrue(MidletSupport.text(MidletSupport.waitFor(AlertScreen.class).body)
                .contains("Do you want to share the selected file(s)?"));
        MidletSupport.command(answer);
    }

    @Test
    public void a_twoFilesBackedUpArriveWhole() throws Exception {
        byte[] a = makeFile("c/docs/a.bin", 20000);
        // Two files of one name, in two folders, both chosen.
        byte[] b = makeFile("c/a.bin", 9000);
        // Because choose starts again from the top each time, the rows run: open c/, toggle
        // c/a.bin, open docs/, toggle c/docs/a.bin.
        backUp("No", "c/", "a.bin", "docs/", "a.bin");
        MidletSupport.waitFor(BackupScreen.class);
        String summary = result();
        // The summary lists c/a.bin by its bare name and the nested file by its path, and it may
        // give them in either order.
        assertTrue(summary, summary.contains("Files uploaded:\n -a.bin\n -c/docs/a.bin")
                || summary.contains("Files uploaded:\n -c/docs/a.bin\n -a.bin"));
        assertArrayEquals(a, uploaded("c/docs/a.bin"));
        assertArrayEquals(b, uploaded("c/a.bin"));
        // Each file done is an action award: the usage counters go to the server.
        File log = new File(MidletSupport.home, "dataserver.log");
        // Polls the server log for up to 100 × 100 ms, 10 s in all, until the counter entry
        // appears; the assert after the loop then fails if it never did.
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("<FU v=\"1\"/>"); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("<FU v=\"1\"/>"));
        MidletSupport.command("OK");
    }

    @Test
    public void b_aTransferSuspendedAndResumedCompletes() throws Exception {
        // Both files are 3,000,000 bytes, so the first one is still on its way when the test
        // suspends it.
        byte[][] data = {makeFile("c/big.bin", 3000000), makeFile("c/big1.bin", 3000000)};
        String[] names = {"big.bin", "big1.bin"};
        File[] parts = {new File(MidletSupport.serverData, "files/1001/c/big.bin"),
                new File(MidletSupport.serverData, "files/1001/c/big1.bin")};
        backUp("No", "c/", names[0], names[1]);
        BackupScreen backups = MidletSupport.waitFor(BackupScreen.class);
        // suspended is the index of the file the server has begun to receive. Its row is focused
        // so that the row's own Suspend command applies to that file.
        int suspended = sending(parts);
        focus(backups, names[suspended]);
        assertTrue(hasCommand("Suspend"));
        MidletSupport.command("Suspend");
        // After a one-second pause, two readings taken one second apart must match to show the
        // upload has stopped; part being shorter than the file proves it stopped part-way.
        Thread.sleep(1000);
        long part = parts[suspended].length();
        Thread.sleep(1000);
        assertEquals(part, parts[suspended].length());
        assertTrue(part < data[suspended].length);
        // The row is focused again because suspending replaces its Suspend command with Resume.
        focus(backups, names[suspended]);
        assertTrue(hasCommand("Resume"));
        // Picked from the phone's menu, which hides the canvas while it is open; the row's
        // commands change under it.
        MidletSupport.menu("Resume");
        MidletSupport.waitFor(BackupScreen.class);
        MidletSupport.assertSoftKeysAreOwn();
        String summary = result();
        // Only checks that both names appear, since the order of the two uploads is not fixed.
        assertTrue(summary, summary.contains("Files uploaded:") && summary.contains(" -big.bin")
                && summary.contains(" -big1.bin"));
        assertArrayEquals(data[0], uploaded("c/big.bin"));
        assertArrayEquals(data[1], uploaded("c/big1.bin"));
        MidletSupport.command("OK");
    }

    @Test
    public void c_aGroupShareTextsItsLinkToTwoRecipients() throws Exception {
        // Writes three contacts, Ann, Bob and Cy, with their numbers, into the address book file
        // that the phone reads.
        File pim = new File(MidletSupport.home, "pim");
        pim.mkdirs();
        Files.write(new File(pim, "Contacts.txt").toPath(),
                "1\t105.0=Ann\t115.0=5551001\n2\t105.0=Bob\t115.0=5551002\n3\t105.0=Cy\t115.0=5551003\n".getBytes("UTF-8"));
        makeFile("c/pics/p1.jpg", 120000);
        makeFile("c/pics/p2.jpg", 5000);
        // The bar's values that the phone's display paints while the backup screen shows.
        ConcurrentSkipListSet<Integer> painted = new ConcurrentSkipListSet<Integer>();
        // Reflection reads the private progressBar field of BackupScreen and the private value
        // field of ProgressGauge on each repaint.
        Field progressBar = BackupScreen.class.getDeclaredField("progressBar");
        Field value = ProgressGauge.class.getDeclaredField("value");
        progressBar.setAccessible(true);
        value.setAccessible(true);
        // The device display's private context field leads to the NoUiDisplayComponent, which is
        // where repaint listeners are attached.
        Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
        context.setAccessible(true);
        NoUiDisplayComponent display = (NoUiDisplayComponent) ((EmulatorContext) context.get(
                DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent();
        // On each repaint, the bar's value is recorded only while a BackupScreen is current. The
        // lambda cannot throw a checked exception, so IllegalAccessException is rethrown as an
        // unchecked one.
        DisplayRepaintListener listener = image -> {
            Screen current = MainCanvas.getInstance().getCurrent();
            if (current instanceof BackupScreen) {
                try {
                    painted.add(value.getInt(progressBar.get(current)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        display.addDisplayRepaintListener(listener);
        // Answering Yes to the sharing question leads to the address book.
        backUp("Yes", "c/", "pics/", "p1.jpg", "p2.jpg");
        AddressBook book = MidletSupport.waitFor(AddressBook.class);
        // Only Ann and Cy are picked. Bob's number must later have no texts folder at all.
        choose(book, "Ann");
        choose(book, "Cy");
        MidletSupport.command("Send");
        ShareScreen prompt = MidletSupport.waitFor(ShareScreen.class);
        assertTrue(MidletSupport.text(prompt.body).contains("Choose a name for this group:"));
        MidletSupport.type(prompt, MidletSupport.fields(prompt.body).get(0), "Holiday");
        MidletSupport.command("Share");
        MidletSupport.waitFor(MediaMenuScreen.class);
        // The listener is removed before the rest of the test, so later screens add nothing to
        // painted.
        display.removeDisplayRepaintListener(listener);
        // The bar joins the screen already shown. The row repaints for the first step of a file;
        // the later steps between 0 and 100 reach the display through the bar alone.
        assertTrue(painted.toString(), painted.subSet(1, 100).size() > 1);
        MidletSupport.assertSoftKeysAreOwn();
        String link = null;
        // Each recipient must have exactly one text. The link is taken from just after the
        // 18-character prefix "Follow this link: ". Both texts carry it, and the one read last is
        // the one fetched.
        for (String number : new String[] {"5551001", "5551003"}) {
            File[] texts = new File(MidletSupport.home, "sms/" + number).listFiles();
            assertEquals(1, texts.length);
            String text = new String(Files.readAllBytes(texts[0].toPath()), "UTF-8");
            link = text.substring(text.indexOf("Follow this link: ") + 18).trim();
        }
        assertTrue(!new File(MidletSupport.home, "sms/5551002").exists());
        // The group page at the link must name the group and both files.
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            String page = new String(in.readAllBytes(), "UTF-8");
            assertTrue(page, page.contains("Holiday") && page.contains("p1.jpg") && page.contains("p2.jpg"));
        }

        // A second group later in the session is stamped with its own time.
        MidletSupport.command("Back");
        // p3.jpg has the same size as p1.jpg, so the seeded Random gives it the same bytes.
        makeFile("c/pics/p3.jpg", 120000);
        backUp("Yes", "c/", "pics/", "p3.jpg");
        choose(MidletSupport.waitFor(AddressBook.class), "Bob");
        MidletSupport.command("Send");
        prompt = MidletSupport.waitFor(ShareScreen.class);
        MidletSupport.type(prompt, MidletSupport.fields(prompt.body).get(0), "Later");
        MidletSupport.command("Share");
        MidletSupport.waitFor(MediaMenuScreen.class);
        // The server numbers groups in the order they are made. The test waits up to 10 s for the
        // second file to appear before reading both.
        File[] groups = {new File(MidletSupport.serverData, "groups/1.properties"),
                new File(MidletSupport.serverData, "groups/2.properties")};
        for (int i = 0; i < 100 && !groups[1].exists(); i++) {
            Thread.sleep(100);
        }
        java.util.Properties[] stored = {new java.util.Properties(), new java.util.Properties()};
        for (int i = 0; i < 2; i++) {
            try (java.io.InputStream in = new java.io.FileInputStream(groups[i])) {
                stored[i].load(in);
            }
        }
        assertEquals("Later", stored[1].getProperty("name"));
        // The two groups must carry different batch values.
        assertTrue(!stored[0].getProperty("batch").equals(stored[1].getProperty("batch")));
    }

    @Test
    public void d_aFolderThatCannotBeListedGetsItsErrorText() throws Exception {
        // Creates the folder so that the listing of c/ shows a gone/ row.
        File gone = new File(MidletSupport.home, ".microemulator/filesystem/c/gone");
        gone.mkdirs();
        // Back leaves the media menu that test c ended on.
        MidletSupport.command("Back");
        MidletSupport.select(MidletSupport.waitFor(MainMenu.class), "Backup files");
        FileBrowser browser = MidletSupport.waitFor(FileBrowser.class);
        choose(browser, "c/");
        // The folder is deleted after c/ has been listed, so its row is still shown but opening it
        // fails.
        gone.delete();
        choose(browser, "gone/");
        AlertScreen alert = MidletSupport.waitFor(AlertScreen.class);
        assertTrue(MidletSupport.text(alert.body)
                .contains("Permission denied. Please check that you have granted access to the filesystem"));
        MidletSupport.command("OK");
        // Dismissing the alert returns to the main menu.
        MidletSupport.waitFor(MainMenu.class);
    }

    @Test
    public void e_suspendAllResumeAllAndCancel() throws Exception {
        byte[][] data = {makeFile("c/big2.bin", 3000000), makeFile("c/big3.bin", 3000000)};
        String[] names = {"big2.bin", "big3.bin"};
        File[] parts = {new File(MidletSupport.serverData, "files/1001/c/big2.bin"),
                new File(MidletSupport.serverData, "files/1001/c/big3.bin")};
        backUp("No", "c/", names[0], names[1]);
        BackupScreen backups = MidletSupport.waitFor(BackupScreen.class);
        // The file being sent, and the other one, still queued.
        int sending = sending(parts);
        int other = 1 - sending;
        File part = parts[sending];
        // Suspend all is checked with the same pattern: wait one second, then take two readings
        // one second apart that must be equal.
        MidletSupport.command("Suspend all");
        Thread.sleep(1000);
        long sent = part.length();
        Thread.sleep(1000);
        assertEquals(sent, part.length());
        MidletSupport.command("Resume all");
        // Waits up to 100 × 20 ms, 2 s in all, for the server file to grow again after Resume all.
        for (int i = 0; i < 100 && part.length() == sent; i++) {
            Thread.sleep(20);
        }
        assertTrue(part.length() > sent);
        focus(backups, names[sending]);
        // Cancel applies to the focused row. The partial server file must be gone within 100 × 50
        // ms, 5 s in all.
        MidletSupport.command("Cancel");
        for (int i = 0; i < 100 && part.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(!part.exists());
        // Only the row being sent goes; the other file goes on to its summary.
        assertTrue(!MidletSupport.text(backups.body).contains(names[sending]));
        assertTrue(MidletSupport.text(backups.body).contains(names[other]));
        String summary = result();
        assertTrue(summary, summary.contains("Files uploaded:\n -" + names[other]));
        assertArrayEquals(data[other], uploaded("c/" + names[other]));
    }
}
