/*
 * Fades an item in by drawing a captured snapshot of it with rising alpha, then hands back to
 * normal painting. beginTransition captures the snapshot and registers the item with RenderThread.
 * Each stepTransition raises alpha by fadeStep toward limitAlpha and reapplies it to the snapshot.
 * At 255 the transition completes and the snapshot is dropped, so paintTransition draws the live
 * item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class FadeIn extends TransitionBase {

    private int[] pixels;

    private int currentAlpha;

    /**
     * Alpha at the start; at 0 paintTransition draws nothing.
     */
    private int startAlpha = 0;

    private int limitAlpha = 255;

    private int fadeStep = 20;

    protected void beginTransition(Item item, int direction, int startTime, int totalTime) {
        currentAlpha = startAlpha;

        prepare(item, direction, startTime, totalTime);

        int[] pix = UiHelper.captureTransparent(item);
        if (currentAlpha != 0) {
            AlphaUtil.applyAlpha(currentAlpha, pix);
        }

        pixels = pix;

        RenderThread.addHook(item);
    }

    public boolean stepTransition() {
        int nextAlpha = currentAlpha + fadeStep;
        // With the default step of 20 from 0, the limit is reached on the thirteenth step, where
        // 260 is clamped to 255.
        if (nextAlpha >= limitAlpha) {
            nextAlpha = limitAlpha;
            RenderThread.removeHook(targetItem);

            // With a limit below 255 the fade stays at that limit and keeps drawing the snapshot.
            if (nextAlpha == 255) {
                complete();
                pixels = null;
                currentAlpha = nextAlpha;
                return true;
            }
        }

        if (pixels != null) {
            AlphaUtil.applyAlpha(nextAlpha, pixels);
        }

        currentAlpha = nextAlpha;

        return true;
    }

    protected void paintTransition(Item item, int x, int y, int width, int height, Graphics g) {
        int[] pix = pixels;
        int alpha = currentAlpha;
        if (alpha != 0) {
            // At full opacity, or without a snapshot, the real content is painted instead.
            if (alpha != 0xFF && pix != null) {
                DrawUtil.drawRgb(pix, x, y, areaWidth, areaHeight, true, g);
            } else {
                super.paintContent(item, x, y, width, height, g);
            }
        }
    }

    public void readState(DataInputStream in) throws IOException {
        super.readState(in);
        currentAlpha = in.readInt();
        fadeStep = in.readInt();
        limitAlpha = in.readInt();

        // pixels is stored as a presence flag, a count and the values; startAlpha comes after the
        // pixels in both methods.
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

        int[] pix = pixels;
        if (pix != null) {
            out.writeBoolean(true);
            int pixelsCount = pix.length;
            out.writeInt(pixelsCount);
            for (int i = 0; i < pixelsCount; i++) {
                out.writeInt(pix[i]);
            }
        } else {
            out.writeBoolean(false);
        }

        out.writeInt(startAlpha);
    }
}
