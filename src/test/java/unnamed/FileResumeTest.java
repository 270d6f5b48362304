package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A file backup queued when the MIDlet quits goes on at the next start: two runs of the MIDlet,
 * the second in a new JVM on the same record store, phone and data server.
 */
public class FileResumeTest {

    /** Presses the soft key with the label as the window does, with the command the canvas holds. */
    private static void softKey(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(MainCanvas.getInstance())) {
            if (label.equals(((Command) command).getLabel())) {
                MidletSupport.onEventThread(() -> MIDletBridge.getMIDletAccess(App.midlet).getDisplayAccess()
                        .commandAction((Command) command, MainCanvas.getInstance()));
                return;
            }
        }
        fail("no soft key " + label);
    }

    @Test
    public void aQueuedTransferResumesAfterRestart() throws Exception {
        MidletSupport.startOnFileStore();
        File part = new File(MidletSupport.serverData, "files/1001/c/q.bin");
        if (System.getProperty("restart.home") != null) {
            AlertScreen question = MidletSupport.waitFor(AlertScreen.class);
            assertTrue(MidletSupport.text(question.body).contains("Do you want to resume file backups?"));
            softKey("Yes");
            for (int i = 0; i < 600 && part.length() < 3000000; i++) {
                Thread.sleep(100);
            }
            return;
        }
        byte[] data = FileBackupTest.makeFile("c/q.bin", 3000000);
        MidletSupport.signIn();
        FileBackupTest.backUp("No", "c/", "q.bin");
        MidletSupport.waitFor(BackupScreen.class);
        while (part.length() == 0) {
            Thread.sleep(20);
        }
        MidletSupport.command("Back");
        MidletSupport.waitFor(MainMenu.class);
        MidletSupport.command("Quit");
        MidletSupport.waitFor(ContactsBackupScreen.class);
        MidletSupport.command("Home");
        MidletSupport.waitFor(AlertScreen.class);
        MidletSupport.command("Yes");
        MidletSupport.ended();
        long sent = part.length();
        assertTrue(sent < data.length);

        assertEquals(0, MidletSupport.runInNewJvm(new File(MidletSupport.home, "restart.log"), FileResumeTest.class,
                "restart.home=" + MidletSupport.home, "restart.port=" + MidletSupport.port));
        assertArrayEquals(data, Files.readAllBytes(part.toPath()));
        // The second run went on from the offset the server held: the first chunk went once.
        String log = new String(Files.readAllBytes(new File(MidletSupport.home, "dataserver.log").toPath()), "UTF-8");
        assertEquals(log.indexOf("<O>0</O>"), log.lastIndexOf("<O>0</O>"));
    }
}
