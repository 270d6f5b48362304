/*
 * Unit tests for how Styles picks a style for an item and how style backgrounds and borders paint,
 * on the emulated device. Each test instance copies styleRegistry when it is built and restores it
 * afterwards, so entries a test adds do not reach the next test. The lookup test registers child
 * keys ("form>item"), descendant keys ("form item") and parent paths, then checks which one wins.
 * The painting test fills an image with 0x123456 first, so a pixel still holding that value was
 * left unpainted by the style.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Hashtable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class StylesTest {
    @BeforeClass
    public static void device() throws Exception {
        EmulatorSupport.init();
    }

    /**
     * A field initializer runs once per test instance, before each test; the copy is shallow, so
     * only the key-to-style mapping is restored, not the Style objects.
     */
    private final Hashtable registry = (Hashtable) Styles.styleRegistry.clone();

    @After
    public void restoreRegistry() {
        Styles.styleRegistry.clear();
        Styles.styleRegistry.putAll(registry);
    }

    /**
     * The item gets a form only when formName is given, and its parent may be null.
     */
    private static Item item(String name, String formName, Container parent) {
        Item item = new Item();
        item.name = name;
        if (formName != null) {
            item.form = new Controller();
            item.form.name = formName;
        }
        item.parent = parent;
        return item;
    }

    @Test
    public void findStyleFollowsTheStyleSheetKeys() {
        // With no form, not even the existing "key" styles apply and the default is returned.
        assertSame(Styles.defaultStyle, Styles.findStyle(item("key", null, null)));
        assertSame(Styles.keyStyle, Styles.findStyle(item("key", "anyform", null)));
        assertSame(Styles.keyStyle, Styles.styleRegistry.get("anyform>key"));
        assertSame(Styles.defaultStyle, Styles.findStyle(item("nosuchname", "anyform", null)));

        Styles.styleRegistry.put("loginmenu key", Styles.titleStyle);
        // A descendant key matches an item placed directly on that form.
        assertSame(Styles.titleStyle, Styles.findStyle(item("key", "loginmenu", null)));
        Styles.styleRegistry.put("mainscreen>key", Styles.menuStyle);
        Styles.styleRegistry.put("mainscreen key", Styles.titleStyle);
        // With both registered, the child key "mainscreen>key" is expected to win over the
        // descendant key "mainscreen key".
        assertSame(Styles.menuStyle, Styles.findStyle(item("key", "mainscreen", null)));

        Container row = new Container(false, null);
        row.name = "keyrow";
        Styles.styleRegistry.put("keyrow>key", Styles.keyrowStyle);
        assertSame(Styles.keyrowStyle, Styles.findStyle(item("key", "keyboardview", row)));
        // After the lookup, the registry must map the full path "keyboardview>keyrow>key" to the
        // style found through the shorter "keyrow>key".
        assertSame(Styles.keyrowStyle, Styles.styleRegistry.get("keyboardview>keyrow>key"));
        // Under the same keyrow parent but on loginmenu, the form's descendant key is expected to
        // win over the parent's "keyrow>key".
        assertSame(Styles.titleStyle, Styles.findStyle(item("key", "loginmenu", row)));
        Container unnamed = new Container(false, null);
        Styles.styleRegistry.put("item key", Styles.menuStyle);
        assertSame(Styles.menuStyle, Styles.findStyle(item("key", "keyboardview", unnamed)));
        Item nested = item("key", "loginmenu", new Container(false, null));
        nested.parent.parent = row;
        assertSame(Styles.keyStyle, Styles.findStyle(nested));
    }

    /**
     * The background takes size then position, the border position then size, as the calls below
     * pass them.
     */
    private static int[] paint(Style style, int w, int h) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, w, h);
        if (style.background != null) style.background.paint(w, h, 0, 0, g);
        if (style.border != null) style.border.paint(0, 0, w, h, g);
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xffffff;
        return rgb;
    }

    @Test
    public void backgroundsAndBordersPaintTheirPixels() {
        int w = 40, h = 20;
        // p[10 * w + 20] is the centre pixel (20, 10), p[10 * w] and p[10 * w + 1] the two
        // leftmost pixels of the middle row, p[0] the top-left corner: a white area with a
        // two-pixel 0xff8040 left edge.
        int[] p = paint(Styles.focusedmaincommand2Style, w, h);
        assertEquals(0xffffff, p[10 * w + 20]);
        assertEquals(0xff8040, p[10 * w]);
        assertEquals(0xff8040, p[10 * w + 1]);
        assertEquals(0xffffff, p[10 * w + 2]);
        assertEquals(0xffffff, p[0]);

        // The centre is grey but the top-left corner keeps the fill colour, so this style leaves
        // that corner unpainted.
        p = paint(Styles.inputformStyle, w, h);
        assertEquals(0xdbdbdb, p[10 * w + 20]);
        assertEquals(0x123456, p[0]);

        // p[h * w - 1] is the bottom-right corner; both corners carry the line colour while (1, 1)
        // keeps the fill, a one-pixel outline.
        p = paint(Styles.lineStyle, w, h);
        assertEquals(0x808080, p[0]);
        assertEquals(0x808080, p[h * w - 1]);
        assertEquals(0x123456, p[w + 1]);

        // Top row white, bottom row black at column 5, and the middle row's blue channel strictly
        // between: a vertical blend, checked on blue only.
        p = paint(Styles.filtertextfieldStyle, w, h);
        assertEquals(0xffffff, p[5]);
        assertEquals(0x000000, p[(h - 1) * w + 5]);
        int middle = p[10 * w + 5] & 0xff;
        assertTrue(middle > 0 && middle < 0xff);

        // Rows 9 and 10 must differ, so with h 20 the colour changes exactly at the middle.
        p = paint(Styles.choicebrowseformfocusedStyle, w, h);
        assertEquals(0x7fb5e3, p[9 * w]);
        assertEquals(0x74afe0, p[10 * w]);

        p = paint(Styles.longoperationformStyle, w, h);
        assertEquals(0xf0f0f0, p[10 * w + 20]);
    }
}
