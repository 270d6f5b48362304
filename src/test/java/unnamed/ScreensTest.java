/*
 * Drives the program's own canvas on an emulated device, which EmulatorSupport.init sets up once
 * before the test. The single test shows an image menu, then a choice list, then a bare screen on
 * one MainCanvas. For each it checks painted pixels, focus moves, key and command delivery to a
 * recording CommandHandler, and which form Styles treats as current. The helpers render the canvas
 * into an offscreen image and search bands of rows for a colour. waitFor polls because isShown may
 * turn true some time after setCurrent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest {
    @BeforeClass
    public static void device() throws Exception {
        EmulatorSupport.init();
    }

    /**
     * Keeps only the last command and screen it was handed, so each assertion checks the most
     * recent delivery.
     */
    private static class Handler implements CommandHandler {
        MenuCommand command;
        Screen screen;

        public void commandAction(MenuCommand command, Screen screen) {
            this.command = command;
            this.screen = screen;
        }
    }

    /**
     * Polls up to 100 times at 20 ms, about two seconds, then asserts, so a screen that never
     * appears fails here and not at a later, less telling check.
     */
    private static void waitFor(Controller screen) throws InterruptedException {
        for (int i = 0; i < 100 && !screen.isShown(); i++) Thread.sleep(20);
        assertTrue(screen.isShown());
    }

    @Test
    public void menuAndListOnTheCanvasTakeKeysAndCommandsAndShowTitleAndRows() throws Exception {
        // A MIDlet with empty lifecycle methods, there only to give MainCanvas.create a display to
        // bind to.
        MIDlet midlet = new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        };
        MainCanvas canvas = MainCanvas.create(midlet);
        ImageMenu menu = new ImageMenu("Home", Choice.IMPLICIT, Styles.mainscreenStyle);
        String[] rows = {"Backup contacts", "Backup files", "Share"};
        for (int i = 0; i < rows.length; i++) menu.append(rows[i], null, Styles.homepageStyle);
        MenuCommand help = new MenuCommand("Help", Command.SCREEN, 0);
        menu.addCommand(help);
        Handler handler = new Handler();
        menu.setCommandHandler(handler);

        canvas.setCurrent(menu);
        waitFor(menu);
        assertSame(menu, Styles.currentForm);
        assertTrue(RenderThread.running);

        int w = canvas.getWidth();
        // Pixel (x, y) sits at rgb[y * w + x], so rgb[w + 1] below is (1, 1), inside the title
        // bar.
        int[] rgb = paint(canvas);
        // The title bar: its colour, and the title's text in black.
        assertEquals(0x7fb5e3, rgb[w + 1]);
        assertTrue(inked(rgb, w, 0, menu.contentY, 0x000000));
        // Each row's text in the rows' colour, in its own band below the title.
        Container body = menu.body;
        // Row relY values are relative to the body's content top: contentY plus the body's top
        // margin, border and padding; e.g. contentY 20, margin 2, border 1, padding 3 give top 26,
        // and a row with relY 0 and height 15 spans rows 26 to 41.
        int top = menu.contentY + body.marginTop + body.getBorderTop() + body.paddingTop, bottom = 0;
        for (int i = 0; i < rows.length; i++) {
            Item row = body.getItem(i);
            // bottom carries the previous row's end, so rows must not overlap and must come in
            // order.
            assertTrue(row.relY >= bottom);
            bottom = row.relY + row.height;
            // The focused first row's text is black.
            assertTrue(rows[i], inked(rgb, w, top + row.relY, top + bottom, i == 0 ? 0x000000 : 0x7fb5e3));
        }
        // From two pixels below the last row down to the canvas bottom, no pixel may have the row
        // colour, so no extra rows are drawn.
        assertFalse(inked(rgb, w, top + bottom + 2, canvas.getHeight(), 0x7fb5e3));

        assertEquals(0, menu.model.getFocusedIndex());
        // DOWN moves the focus from row 0 to row 1; FIRE then selects the focused row, so the
        // handler gets SELECT_COMMAND and the selection is "Backup files".
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(1, menu.model.getFocusedIndex());
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertSame(ChoiceList.SELECT_COMMAND, handler.command);
        assertSame(menu, handler.screen);
        assertEquals("Backup files", menu.getItemText(menu.getSelectedIndex()));

        // Help is sent through the emulator's display access, as a soft key would send it;
        // delivery can happen on another thread, hence the polling loop.
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(help, canvas);
        for (int i = 0; i < 100 && handler.command != help; i++) Thread.sleep(20);
        assertSame(help, handler.command);

        // Showing the list in place of the menu must hide the menu and make the list the current
        // form; FIRE with the focus unmoved selects index 0.
        ChoiceList list = new ChoiceList("Pick", Choice.IMPLICIT, new String[] {"one", "two"}, null, null);
        list.setCommandHandler(handler);
        canvas.setCurrent(list);
        waitFor(list);
        paint(canvas);
        assertFalse(menu.isShown());
        assertSame(list, Styles.currentForm);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertSame(list, handler.screen);
        assertEquals(0, list.getSelectedIndex());

        // A list created with no items must still carry SELECT_COMMAND once an implicit item is
        // inserted.
        ChoiceList empty = new ChoiceList("Empty", Choice.IMPLICIT, null);
        empty.insert(0, new ChoiceItem("only", null, Choice.IMPLICIT));
        assertTrue(empty.commands != null && empty.commands.contains(ChoiceList.SELECT_COMMAND));

        // keys[0] and keys[1] record the last released and repeated key codes, proving the canvas
        // forwards both events to the current screen's hooks.
        final int[] keys = new int[2];
        AbstractScreen view = new AbstractScreen() {
            protected void onKeyReleased(int keyCode) {
                keys[0] = keyCode;
            }

            protected void onKeyRepeated(int keyCode) {
                keys[1] = keyCode;
            }

            protected void paint(Graphics g) {
            }
        };
        canvas.setCurrent(view);
        canvas.keyReleased(1);
        canvas.keyRepeated(2);
        assertEquals(1, keys[0]);
        assertEquals(2, keys[1]);
        assertEquals(canvas.getHeight(), view.getScreenHeight());
    }

    /** What the canvas shows, as RGB. */
    private static int[] paint(MainCanvas canvas) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        Image image = Image.createImage(w, h);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        // Masking drops the alpha byte, so pixels compare equal to plain 0xRRGGBB constants.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xffffff;
        return rgb;
    }

    /**
     * Scans whole rows from top inclusive to bottom exclusive; e.g. w 240, top 10 and bottom 12
     * scan indexes 2400 to 2879. It returns false when top is not above bottom.
     */
    private static boolean inked(int[] rgb, int w, int top, int bottom, int color) {
        for (int i = top * w; i < bottom * w; i++) {
            if (rgb[i] == color) return true;
        }
        return false;
    }
}
