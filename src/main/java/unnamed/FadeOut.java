/*
 * Fades an item out by drawing a captured snapshot of it with falling alpha. beginTransition
 * captures the snapshot and registers the item with RenderThread. Each stepTransition lowers alpha
 * by fadeStep, clamps it at limitAlpha and removes the hook there, then reapplies the alpha to the
 * snapshot that paintTransition draws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class FadeOut extends TransitionBase {
    private int[] pixels;
    private int currentAlpha;

    /**
     * Starts just below opaque; with a step of 20 the defaults reach 0 after twelve steps.
     */
    private int startAlpha = 240;

    private int limitAlpha = 0;

    private int fadeStep = 20;

    protected void beginTransition(Item item, int direction, int startTime, int totalTime) {
        currentAlpha = startAlpha;

        prepare(item, direction, startTime, totalTime);

        pixels = UiHelper.captureTransparent(item);

        RenderThread.addHook(item);
    }

    public boolean stepTransition() {
        int nextAlpha = currentAlpha - fadeStep;
        // Once alpha is at the limit, later steps keep it there and still return true.
        if (nextAlpha <= limitAlpha) {
            nextAlpha = limitAlpha;
            RenderThread.removeHook(targetItem);
        }

        currentAlpha = nextAlpha;

        if (pixels != null) {
            AlphaUtil.applyAlpha(nextAlpha, pixels);
        }

        return true;
    }

    protected void readAttributes(AttributeMap attrs) {
        super.readAttributes(attrs);

        // Key 235 sets the alpha at which the fade stops; a missing key leaves the default of 0.
        Integer limitValue = attrs.getInteger(235);
        if (limitValue != null) limitAlpha = limitValue.intValue();
    }

    /**
     * Nothing is drawn before the item is captured at the area's size, nor once alpha reaches 0.
     */
    protected void paintTransition(Item item, int x, int y, int width, int height, Graphics g) {
        if (currentAlpha != 0 && pixels != null && pixels.length == areaWidth * areaHeight) {
            DrawUtil.drawRgb(pixels, x, y, areaWidth, areaHeight, true, g);
        }
    }

    public void readState(DataInputStream in) throws IOException {
        super.readState(in);
        currentAlpha = in.readInt();
        fadeStep = in.readInt();
        limitAlpha = in.readInt();

        // Fields are read in the order writeState writes them, with startAlpha after the pixels.
        boolean pixelsAvailable = in.readBoolean();
        if (pixelsAvailable) {
            int pixelsCount = in.readInt();
            pixels = new int[pixelsCount];
            for (int i = 0; i < pixelsCount; i++) {
                pixels[i] = in.readInt();
            }
        }

        startAlpha = in.readInt();
    }

    public void writeState(DataOutputStream out) throws IOException {
        super.writeState(out);
        out.writeInt(currentAlpha);
        out.writeInt(fadeStep);
        out.writeInt(limitAlpha);

        if (pixels != null) {
            out.writeBoolean(true);
            int pixelsCount = pixels.length;
            out.writeInt(pixelsCount);
            for (int i = 0; i < pixelsCount; i++) {
                out.writeInt(pixels[i]);
            }
        } else {
            out.writeBoolean(false);
        }

        out.writeInt(startAlpha);
    }
}
