/*
 * Unit tests for the MIDlet's own item classes, laid out and painted off-screen on the headless
 * device that EmulatorSupport installs. They cover stacking in containers, focus movement and
 * scrolling, choice selection, command dispatch, gauges, icon captions, and editing a text field
 * through a TextBox. Each test calls getItemHeight before reading relY, height or focus, or before
 * painting, because those values are read only after layout. Pixels are compared as 0xRRGGBB, and
 * 0x7fb5e3 is the colour the tests look for where a focused row is painted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public class ItemsTest {
    @BeforeClass
    public static void device() throws Exception {
        // Without a device, Image.createImage and fonts would have nothing to draw with.
        EmulatorSupport.init();
    }

    /** The item painted on white at 0, 0, as RGB. */
    private static int[] paint(Item item, int w, int h) {
        // A newly created mutable MIDP image is all white, so every pixel the item does not paint
        // stays 0xffffff.
        Image image = Image.createImage(w, h);
        item.paintItem(0, 0, image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        // Masks off the alpha byte so that pixels compare as plain 0xRRGGBB values.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xffffff;
        return rgb;
    }

    private static boolean painted(int[] rgb, int w, int top, int bottom) {
        // The pixels are row-major, so rows top to bottom − 1 cover indices top × w up to bottom ×
        // w.
        for (int i = top * w; i < bottom * w; i++) {
            if (rgb[i] != 0xffffff) return true;
        }
        return false;
    }

    @Test
    public void containerStacksItsChildrenWithoutOverlapAndPaintsThem() {
        Container body = new Container(null, false, null, -1);
        TextItem text = new TextItem(null, "A text long enough to be wrapped onto several lines", Styles.walltextStyle);
        Image red = Image.createImage(12, 12);
        Graphics g = red.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 12, 12);
        IconItem icon = new IconItem("icon", red, null);
        ChoiceItem choice = new ChoiceItem("choice", null, Choice.MULTIPLE);
        body.add(text);
        body.add(icon);
        body.add(choice);

        // Laid out at the same 80-pixel width that is later used to paint it.
        int height = body.getItemHeight(80, 80, 400);
        assertTrue(text.height > 2 * text.font.getHeight());
        assertTrue(text.contentWidth <= 80);
        // Children are stacked in the order they were added, each starting at or below the bottom
        // of the one before, and the last child's bottom equals the height returned.
        assertTrue(icon.relY >= text.relY + text.height);
        assertTrue(choice.relY >= icon.relY + icon.height);
        assertEquals(choice.relY + choice.height, height);

        int[] rgb = paint(body, 80, height + 10);
        assertTrue(painted(rgb, 80, text.relY, text.relY + text.height));
        // A point 5 pixels in from the left and 5 down from the icon's top must show the icon's
        // red.
        assertEquals(0xff0000, rgb[(icon.relY + 5) * 80 + 5]);
        // The left-edge pixel on the choice's middle row must be black.
        assertEquals(0x000000, rgb[(choice.relY + choice.height / 2) * 80]);
        // The 10 extra rows below the laid-out height must stay white, so nothing is painted past
        // it.
        assertFalse(painted(rgb, 80, height, height + 10));
    }

    @Test
    public void downMovesTheFocusScrollsAndFireReachesTheItemListener() {
        // The 50 given here comes back as the body's height, so the five rows do not all fit and
        // the body has to scroll.
        Container body = new Container(null, true, null, 50);
        final Object[] action = new Object[2];
        ActionListener listener = (cmd, item) -> { action[0] = cmd; action[1] = item; };
        MenuCommand open = new MenuCommand("Open", Command.ITEM, 1);
        ChoiceItem[] rows = new ChoiceItem[5];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ChoiceItem("row " + i, null, Choice.IMPLICIT);
            rows[i].setDefaultCommand(open);
            rows[i].setItemListener(listener);
            body.add(rows[i]);
        }
        int w = 80;
        int h = body.getItemHeight(w, w, 400);
        assertEquals(50, h);
        assertSame(rows[0], body.focusedItem);
        int[] before = paint(body, w, h);
        // Before any key press, the focus colour shows on row 0 and at the last pixel of the
        // second line.
        assertEquals(0x7fb5e3, before[w * (rows[0].relY + 3) + 10]);
        assertEquals(0x7fb5e3, before[w + w - 1]);

        for (int i = 1; i < rows.length; i++) {
            assertTrue(body.handleKey(0, Canvas.DOWN));
            assertEquals(i, body.focusedIndex);
        }
        // DOWN on the last row is not handled, and the focus stays at index 4.
        assertFalse(body.handleKey(0, Canvas.DOWN));
        // Laid out again after the moves, so that the painting below shows the scrolled view.
        body.getItemHeight(w, w, 400);
        int[] after = paint(body, w, h);
        // After scrolling, the focus colour appears near the bottom and no longer near the top,
        // and the right-edge mark has moved from the top to the bottom.
        assertEquals(0x7fb5e3, after[w * (h - 4) + 10]);
        assertNotEquals(0x7fb5e3, after[w * 3 + 10]);
        assertEquals(0x7fb5e3, after[w * (h - 2) + w - 1]);
        assertNotEquals(0x7fb5e3, after[w + w - 1]);

        // FIRE, with key code −5, runs the focused row's default command; the item listener
        // receives that command together with the last row.
        assertTrue(body.handleKey(-5, Canvas.FIRE));
        assertSame(open, action[0]);
        assertSame(rows[4], action[1]);
    }

    @Test
    public void aScrollingBodyKeepsTheFocusedOptionOfALongGroupInView() {
        Container body = new Container(null, true, null, 60);
        body.owner = new Controller();
        body.add(new TextItem(null, "head"));
        String[] options = new String[10];
        for (int i = 0; i < options.length; i++) options[i] = "option " + i;
        ChoiceGroup group = new ChoiceGroup("Group", Choice.EXCLUSIVE, options, null, null, false);
        body.add(group);
        body.getItemHeight(80, 80, 300);
        // The body is laid out again after every key. After eight DOWN presses the group holds the
        // focus on option 8.
        for (int i = 0; i < 8; i++) {
            assertTrue(body.handleKey(0, Canvas.DOWN));
            body.getItemHeight(80, 80, 300);
        }
        assertSame(group, body.focusedItem);
        assertEquals(8, group.focusedIndex);
        int[] rgb = paint(body, 80, 60);
        Item option = group.getItem(8);
        int found = -1;
        // Scans the middle column for the first row in the focus colour. The whole option, one
        // pixel of slack allowed, must fit inside the 60-pixel body.
        for (int y = 0; y < 60 && found == -1; y++) {
            if (rgb[y * 80 + 40] == 0x7fb5e3) found = y;
        }
        assertTrue(found >= 0 && found + option.height <= 60 + 1);
    }

    private static void fire(ChoiceGroup group) {
        group.handleKey(-5, Canvas.FIRE);
    }

    @Test
    public void choiceGroupSelectsOneOrMany() {
        ChoiceGroup single = new ChoiceGroup(null, Choice.EXCLUSIVE, new String[] {"a", "b", "c"}, null, null, false);
        single.owner = new Controller();
        single.getItemHeight(100, 100, 300);
        // Gives the group the focus before keys are sent, just as the container does when the
        // focus moves onto it.
        single.attachTo(Styles.focusedStyle, Canvas.DOWN);
        // EXCLUSIVE: DOWN then FIRE selects b; UP then FIRE selects a and clears b, so
        // getSelectedIndex returns 0.
        single.handleKey(0, Canvas.DOWN);
        fire(single);
        assertTrue(single.isSelected(1));
        single.handleKey(0, Canvas.UP);
        fire(single);
        assertTrue(single.isSelected(0));
        assertFalse(single.isSelected(1));
        assertEquals(0, single.getSelectedIndex());

        ChoiceGroup multiple = new ChoiceGroup(null, Choice.MULTIPLE, new String[] {"a", "b", "c"}, null, null, false);
        multiple.owner = single.owner;
        multiple.getItemHeight(100, 100, 300);
        multiple.attachTo(Styles.focusedStyle, Canvas.DOWN);
        // MULTIPLE: each FIRE toggles the focused option, so a and then b are both on, and a
        // second FIRE on b clears it. getSelectedIndex returns −1 for this group.
        fire(multiple);
        multiple.handleKey(0, Canvas.DOWN);
        fire(multiple);
        assertTrue(multiple.isSelected(0) && multiple.isSelected(1));
        fire(multiple);
        assertTrue(multiple.isSelected(0));
        assertFalse(multiple.isSelected(1));
        assertEquals(-1, multiple.getSelectedIndex());

        ChoiceItem first = new ChoiceItem("a", null, Choice.EXCLUSIVE);
        first.setSelected(true);
        // An item marked selected before the group is built stays selected in the group.
        ChoiceGroup preset = new ChoiceGroup(null, Choice.EXCLUSIVE, new ChoiceItem[] {first, new ChoiceItem("b", null, Choice.EXCLUSIVE)}, null, false);
        assertTrue(preset.isSelected(0));
        assertEquals(0, preset.getSelectedIndex());
    }

    @Test
    public void aCommandGoesToTheListenerOfTheItemHoldingItElseToTheScreens() {
        final Object[] action = new Object[2];
        MenuCommand open = new MenuCommand("Open", Command.ITEM, 1);
        // With neither an item listener nor a command handler, dispatch reports that the command
        // was not handled.
        assertFalse(open.dispatch(null, null));
        open.setItemListener((cmd, item) -> { action[0] = cmd; action[1] = item; });
        ChoiceItem row = new ChoiceItem("row", null, Choice.IMPLICIT);
        row.addCommand(open);
        // The row holds the command, so the item listener receives the command together with the
        // row.
        assertTrue(open.dispatch(row, null));
        assertSame(open, action[0]);
        assertSame(row, action[1]);

        Controller screen = new Controller();
        // A row that does not hold the command falls through to the command handler, which
        // receives the screen even though an item listener is set.
        open.setCommandHandler((cmd, current) -> action[1] = current);
        assertTrue(open.dispatch(new ChoiceItem("other", null, Choice.IMPLICIT), screen));
        assertSame(screen, action[1]);
    }

    @Test
    public void gaugeTurnsDefiniteOnAMaximumAndAnEmptyOneLaysOut() {
        // A gauge built with a maximum of −1 keeps −1 through layout until setMaxValue gives it
        // 10. A gauge with a maximum of 0 still gets a positive height.
        ProgressGauge gauge = new ProgressGauge(null, false, -1, 0, null);
        gauge.getItemHeight(100, 100, 100);
        assertEquals(-1, gauge.getMaxValue());
        gauge.setMaxValue(10);
        gauge.setValue(5);
        assertEquals(10, gauge.getMaxValue());

        ProgressGauge empty = new ProgressGauge(null, false, 0, 0, null);
        assertTrue(empty.getItemHeight(100, 100, 100) > 0);
    }

    @Test
    public void anIconItemStyledToHideItsTextShowsTheIconAlone() {
        Image red = Image.createImage(12, 12);
        Graphics g = red.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 12, 12);
        IconItem caption = new IconItem("Short Notes", red, Styles.myiconitemStyle);
        int h = caption.getItemHeight(100, 100, 100);
        int[] rgb = paint(caption, 100, h);
        for (int i = 0; i < rgb.length; i++) {
            // Each pixel must be white or the icon's red, except in the leftmost 20 columns.
            assertTrue(rgb[i] == 0xffffff || rgb[i] == 0xff0000 || i % 100 < 20);
        }
    }

    @Test
    public void searchFieldTakesTheTextOfItsTextBox() throws Exception {
        // Sets a MIDlet context on this thread before the MIDlet is created; Styles is then given
        // that MIDlet, whose Display the test reads.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        Styles.midlet = new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        };
        TextFieldItem field = new TextFieldItem("Name", "old", 20, TextField.ANY);
        final Item[] changed = new Item[1];
        field.changeListener = item -> changed[0] = item;
        Container body = new Container(null, true, null, -1);
        body.add(field);
        body.getItemHeight(100, 100, 200);

        // FIRE on the field shows a TextBox on the MIDlet's display. The test polls up to 100 × 20
        // ms, 2 s in all, because the display may switch after this call returns.
        assertTrue(body.handleKey(-5, Canvas.FIRE));
        Display display = Display.getDisplay(Styles.midlet);
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof TextBox); i++) Thread.sleep(20);
        TextBox box = (TextBox) display.getCurrent();
        assertEquals("old", box.getString());
        box.setString("new name");
        // The OK command from the box copies the box's text into the field and reports the change
        // to the field's change listener.
        field.commandAction(Styles.okCommand, box);
        assertEquals("new name", field.getText());
        assertSame(field, changed[0]);
    }
}
