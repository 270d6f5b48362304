/*
 * Draws text with a drop shadow: the string is drawn once in shadowColor at an offset, then again
 * in its own color on top. The shadow color comes from attribute key 89, and the color and both
 * offsets are saved and restored with the effect's state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ShadowText extends TextEffect {
    public int shadowColor;
    public int shadowOffsetX = 1;
    public int shadowOffsetY = 1;

    public void applyAttributes(AttributeMap attrs, boolean force) {
        super.applyAttributes(attrs, force);

        Integer shadowColorValue = attrs.getInteger(89);
        if (shadowColorValue != null) shadowColor = shadowColorValue.intValue();
    }

    public void drawShadowedString(String string, int color, int px, int py, int anchor, Graphics graphics) {
        // The shadow is drawn first so the text covers it; afterwards the graphics color stays set
        // to the text color.
        graphics.setColor(shadowColor);

        graphics.drawString(string, px + shadowOffsetX, py + shadowOffsetY, anchor);

        graphics.setColor(color);

        graphics.drawString(string, px, py, anchor);
    }

    /**
     * Read in the same order writeState writes.
     */
    public void readState(DataInputStream in) throws IOException {
        super.readState(in);
        shadowColor = in.readInt();
        shadowOffsetX = in.readInt();
        shadowOffsetY = in.readInt();
    }

    public void writeState(DataOutputStream out) throws IOException {
        super.writeState(out);
        out.writeInt(shadowColor);
        out.writeInt(shadowOffsetX);
        out.writeInt(shadowOffsetY);
    }
}
