/*
 * Walks the Share flow from sign-in to a finished upload, against the data server's files and the
 * emulated phone's file system. Before signing in it rewrites Picture Wall's password in
 * networks.txt to one with a quote and an ampersand. It then places a photo and a song on drive c.
 * Picture Wall is first configured with a wrong password, which must post nothing, and then with
 * the right one, which must add exactly one post line. waitForText and sharePhoto are shared
 * helpers; WallTest also calls waitForText.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Sharing a file to a social network from the Share screen, as a user goes from the main menu.
 */
public class ShareTest {

    /** Waits until the current screen shows the text, and returns all it shows. */
    static String waitForText(String text) throws InterruptedException {
        // Starts empty so the loop checks at least once; a current screen that is not a Controller
        // counts as showing nothing. At 200 tries of 50 ms it waits about ten seconds.
        String shown = "";
        for (int i = 0; i < 200 && !shown.contains(text); i++) {
            Thread.sleep(50);
            Object current = MainCanvas.getInstance().getCurrent();
            shown = current instanceof Controller ? MidletSupport.text(((Controller) current).body) : "";
        }
        // Passing the shown text as the message makes a failure print what was on screen.
        assertTrue(shown, shown.contains(text));
        return shown;
    }

    /** Picks c/photo.jpg in the file browser, which shows only the network's file types, and backs it up. */
    static void sharePhoto() throws Exception {
        FileBrowser browser = MidletSupport.waitFor(FileBrowser.class);
        MidletSupport.select(browser, "c/");
        String files = waitForText("photo.jpg");
        // The song must be absent, since the browser lists only the network's file types.
        assertFalse(files, files.contains("song.mp3"));
        MidletSupport.select(browser, "photo.jpg");
        MidletSupport.command("Backup");
    }

    @Test
    public void aFileIsPostedToANetworkOnlyWithItsRightCredentials() throws Exception {
        MidletSupport.start();
        // Picture Wall's password holds a quote and an ampersand.
        File networks = new File(MidletSupport.serverData, "networks.txt");
        // The file is read and written as UTF-8, so the quote and ampersand survive the
        // replacement of that one password.
        Files.write(networks.toPath(), new String(Files.readAllBytes(networks.toPath()), "UTF-8")
                .replace("password=demo|3", "password=de\"m&o|3").getBytes("UTF-8"));
        Files.write(new File(MidletSupport.home, ".microemulator/filesystem/c/photo.jpg").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(MidletSupport.home, ".microemulator/filesystem/c/song.mp3").toPath(), new byte[] {4, 5});
        MidletSupport.signIn();
        MidletSupport.select(MidletSupport.waitFor(MainMenu.class), "Share");
        SocialScreen social = MidletSupport.waitFor(SocialScreen.class);
        String tiles = MidletSupport.text(social.body);
        // The network tiles come first in server order, and the three fixed entries come last.
        assertTrue(tiles, tiles.startsWith("Pleex\nPhoto Stream\nShort Notes\nPicture Wall\n"));
        assertTrue(tiles, tiles.endsWith("Refresh\nConfiguration\nBack to home page\n"));
        // Expected colour of each network icon's top-left pixel, for networks 1 to 3 in order;
        // alpha is masked off before comparing.
        int[] colours = {0x3366cc, 0x22aaee, 0xcc3366};
        for (int i = 0; i < 3; i++) {
            ContentItem network = SaveData.getInstance().findSocialItem(i + 1);
            int[] pixel = new int[1];
            network.getIcon().getRGB(pixel, 0, 1, 0, 0, 1, 1);
            assertEquals(colours[i], pixel[0] & 0xffffff);
        }

        MidletSupport.select(social, "Picture Wall");
        AccountConfigForm config = MidletSupport.waitFor(AccountConfigForm.class);
        List<TextFieldItem> fields = MidletSupport.fields(config.body);
        MidletSupport.type(config, fields.get(0), "demo");
        MidletSupport.type(config, fields.get(1), "wrong");
        MidletSupport.command("Save");
        sharePhoto();
        waitForText("Incorrect Picture Wall credentials.");
        File posts = new File(MidletSupport.serverData, "posts.log");
        // A refused login posts nothing, so posts.log is never created.
        assertFalse(posts.exists());

        MidletSupport.command("OK");
        MidletSupport.select(MidletSupport.waitFor(SocialScreen.class), "Configuration");
        MidletSupport.select(MidletSupport.waitFor(SocialNetworksScreen.class), "Picture Wall");
        config = MidletSupport.waitFor(AccountConfigForm.class);
        fields = MidletSupport.fields(config.body);
        // The saved wrong password is still filled in when the form is opened again, so only the
        // password field needs retyping.
        assertEquals("wrong", fields.get(1).getContent());
        MidletSupport.type(config, fields.get(1), "de\"m&o");
        MidletSupport.command("Save");
        sharePhoto();
        waitForText("Files successfully uploaded to Picture Wall");
        MidletSupport.assertSoftKeysAreOwn();
        List<String> lines = Files.readAllLines(posts.toPath());
        assertEquals(1, lines.size());
        // The first tab-separated field is skipped; the rest must begin with account 1001, a tab
        // and network 3, which is six characters, "1001\t3".
        assertEquals("1001\t3", lines.get(0).split("\t", 2)[1].substring(0, 6));
        assertTrue(SaveData.getInstance().findSocialItem(3).isSelectable());
    }
}
