/*
 * Covers the wall end to end against the data server's files. It writes three networks, the second
 * with an empty length field, and one existing post, so the first network counts 1 file. It then
 * posts a status to every network and checks the logged, form-encoded lines. App.save and
 * RecordIndex show the counts are kept in the store. Finally it reopens the wall, opens Short
 * Notes' feed and adds a comment, waiting for it with ShareTest.waitForText.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The wall: the counts of every network, a status posted to all of them, a network's feed and a
 * comment on it.
 */
public class WallTest {

    @Test
    public void aStatusReachesEveryNetworkAndACommentIsListed() throws Exception {
        MidletSupport.start();
        // Short Notes has no text length.
        Files.write(new File(MidletSupport.serverData, "networks.txt").toPath(), ("1|Photo Stream|300|3366cc||1\n"
                + "2|Short Notes||22aaee|login=demo,password=demo|7\n3|Picture Wall|500|cc3366|login=demo,password=demo|3\n").getBytes());
        Files.write(new File(MidletSupport.serverData, "posts.log").toPath(), "1\t1001\t1\t7\n".getBytes());
        MidletSupport.signIn("2,3");
        MidletSupport.select(MidletSupport.waitFor(MainMenu.class), "My wall");
        WallScreen wall = MidletSupport.waitFor(WallScreen.class);
        // The text lists each shown line followed by a newline; only the first network counts a
        // file, from the seeded post.
        assertEquals("Express yourself\n\nUpdate\n1 files\n0 statuses\n0 files\n0 statuses\n0 files\n0 statuses\n",
                MidletSupport.text(wall.body));
        for (int i = 1; i <= 3; i++) {
            assertTrue(SaveData.getInstance().findSocialItem(i).getIcon() != null);
        }
        // It gets the default length, not the one of the network before it.
        assertEquals(0, SaveData.getInstance().findSocialItem(2).getMode());

        // Update with the field still empty must post nothing: half a second later statuses.log
        // does not exist.
        MidletSupport.select(wall, "Update");
        Thread.sleep(500);
        File statuses = new File(MidletSupport.serverData, "statuses.log");
        assertFalse(statuses.exists());
        TextFieldItem status = MidletSupport.fields(wall.body).get(0);
        MidletSupport.type(wall, status, "Hello & <all>");
        MidletSupport.select(wall, "Update");
        for (int i = 0; i < 100 && !statuses.exists(); i++) {
            Thread.sleep(50);
        }
        List<String> lines = Files.readAllLines(statuses.toPath());
        assertEquals(3, lines.size());
        for (int i = 0; i < 3; i++) {
            // One line per network 1 to 3, ending with account 1001, the network and the
            // form-encoded status: spaces become +, & becomes %26, < %3C and > %3E.
            assertTrue(lines.get(i), lines.get(i).endsWith("\t1001\t" + (i + 1) + "\tHello+%26+%3Call%3E"));
        }
        // A successful post clears the status field.
        assertEquals("", status.getContent());

        // The counts are kept with the networks in the store.
        App.save();
        // Reloaded from the store under "socialNetwork": the first network's first child is its
        // files count, still 1.
        Vector stored = (Vector) new RecordIndex().loadObject("socialNetwork");
        LabeledCount files = (LabeledCount) ((ContentItem) stored.elementAt(0)).getChildren().elementAt(0);
        assertEquals("files", files.getLabel());
        assertEquals(1, files.getCount());

        MidletSupport.waitFor(WallScreen.class);
        MidletSupport.command("Back");
        MidletSupport.select(MidletSupport.waitFor(MainMenu.class), "My wall");
        wall = MidletSupport.waitFor(WallScreen.class);
        // Ten UP presses move the focus toward the top of the reopened wall before a row is
        // selected by its text.
        for (int i = 0; i < 10; i++) {
            MidletSupport.key(Canvas.UP);
        }
        // The first "0 files" row belongs to Short Notes, as the form's label checked below shows.
        MidletSupport.select(wall, "0 files");
        CommentsForm comments = MidletSupport.waitFor(CommentsForm.class);
        assertEquals("Short Notes", ((TextItem) comments.body.label).getText());
        assertEquals("Express yourself\n\nUpdate\n\n447700900123\nHello & <all>\n0 comment(s)-0 like\n\n",
                MidletSupport.text(comments.body));
        MidletSupport.type(comments, MidletSupport.fields(comments.body).get(0), "Nice one");
        MidletSupport.select(comments, "Update");
        String shown = ShareTest.waitForText("Nice one");
        // The new comment is listed first with its own count, followed by the status, whose count
        // has gone from 0 to 1 comment.
        assertTrue(shown, shown.contains("Nice one\n1 comment(s)-0 like\n\n447700900123\nHello & <all>\n1 comment(s)"));
    }
}
