/*
 * Slides a list's content up into place. Each time the list is shown or re-laid out, the content
 * is pushed down by its full height and then moved back toward offset 0 on each animate tick.
 * nextOffset picks each step, shrinking it as the content nears its place, while a time bound
 * makes it finish within durationMs. The paint overrides shift children, decoration and background
 * down by the current offset and clip to the visible part, and animate repaints the area that
 * moved.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class AnimatedScroll extends ListContainer {
    private boolean finished;

    private int offset;

    private int extent;

    /**
     * Smallest step per tick, so the slide does not crawl as the offset nears zero.
     */
    private int minStep = 2;

    /**
     * Largest step per tick; -1 means no cap.
     */
    private int maxStep = -1;

    /**
     * Time bound for the whole slide; -1 turns it off and leaves only the stepped easing.
     */
    private int durationMs = 1600;

    private long startTime;

    public void animate(long currentTime, ClippingRegion repaintRegion) {
        super.animate(currentTime, repaintRegion);

        if (!finished) {
            int prevOffset = offset;
            int limit = 0;
            int newOffset = nextOffset(prevOffset, limit, currentTime, totalHeight);

            // The region runs from two pixels above the new offset down to the content's bottom,
            // which also covers where the content sat before this step.
            ownerItem.invalidate(repaintRegion, -2,
                    newOffset - 2,
                    ownerItem.getContentWidth() + 4,
                    ownerItem.getContentHeight() - newOffset + 4);

            offset = newOffset;

            // After offset reaches 0 no more steps are taken until restartAnimation clears
            // finished.
            if (newOffset == limit) {
                finished = true;
            }
        }
    }

    protected int nextOffset(int currentOffset, int targetOffset, long currentTime, int screenHeight) {
        int stepSize;

        // The step is a third of the remaining distance, using the absolute value for a negative
        // offset, and never below minStep. From 90 toward 0 the steps run 30, 20, 13 and so on,
        // down to minStep.
        boolean backwards = (currentOffset > 0 || targetOffset > 0);
        if (backwards) {
            stepSize = Math.max(minStep, currentOffset / 3);
        } else {
            stepSize = Math.max(minStep, -currentOffset / 3);
        }

        if (maxStep != -1 && stepSize > maxStep) {
            stepSize = maxStep;
        }

        boolean movingUp = targetOffset < currentOffset;
        int nextOffset;

        if (movingUp) {
            nextOffset = currentOffset - stepSize;
            if (nextOffset < targetOffset) {
                nextOffset = targetOffset;
            }
        } else {
            nextOffset = currentOffset + stepSize;
            if (nextOffset > targetOffset) {
                nextOffset = targetOffset;
            }
        }

        if (durationMs != -1) {
            long duration = currentTime - startTime;
            if (duration > durationMs) {
                return targetOffset;
            } else {
                // position grows linearly from 0 to screenHeight over durationMs, and the offset
                // may not lag behind that line. With screenHeight 100, halfway through 1600 ms
                // position is 50, so the offset is at most 50 even if the eased step would leave
                // it higher.
                int position = (int) (duration * screenHeight / durationMs);
                if (movingUp) {
                    if (screenHeight - position < nextOffset) {
                        nextOffset = screenHeight - position;
                    }
                } else if (position - screenHeight > nextOffset) {
                    nextOffset = position - screenHeight;
                }
            }
        }

        return nextOffset;
    }

    protected void restartAnimation() {
        // Starts the content a full height below its place. Clearing layoutChanged means only a
        // layout that sets it again restarts the slide.
        offset = totalHeight;
        layoutChanged = false;
        finished = false;
        startTime = System.currentTimeMillis();
    }

    public void onShow() {
        super.onShow();

        // With totalHeight still 0 there is nothing to slide.
        if (totalHeight != 0) {
            restartAnimation();
        }
    }

    protected void layoutChildren(Item container, int firstLineWidth, int availWidth, int availHeight) {
        super.layoutChildren(container, firstLineWidth, availWidth, availHeight);

        if (layoutChanged) {
            restartAnimation();
        }
    }

    protected void paintChildren(Container children, Item[] list, int x, int y, int leftBorder, int rightBorder, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
        boolean animating = (offset != 0);
        if (animating) {
            // clipRect intersects with the current clip. The first call limits drawing to the
            // list's box; the second, after y is shifted, keeps only the shifted top down to the
            // list's bottom, so content pushed below the list stays hidden.
            g.clipRect(x - 1, y - 1, rightBorder - leftBorder + 2, totalHeight + 2);

            y += offset;

            g.clipRect(clipX, y - 2, clipWidth, totalHeight - offset + 4);
        }

        super.paintChildren(children, list, x, y, leftBorder, rightBorder,
                clipX, clipY, clipWidth, clipHeight, g);

        if (animating) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public void paintDecoration(Decoration decoration, int x, int y, int contentWidth, int contentHeight, Graphics g) {
        // The decoration moves down with the content and is shortened by the same amount, so its
        // bottom edge stays put.
        super.paintDecoration(decoration, x, y + offset,
                contentWidth, contentHeight - offset, g);
    }

    public void paintWidget(Background widget, int x, int y, int contentWidth, int contentHeight, Graphics g) {
        super.paintWidget(widget, x, y + offset,
                contentWidth, contentHeight - offset, g);
    }

    protected void readAttributes(AttributeMap attrs) {
        super.readAttributes(attrs);
    }

    /**
     * Must read fields in exactly the order writeState writes them.
     */
    public void readState(DataInputStream in) throws IOException {
        super.readState(in);
        startTime = in.readLong();
        durationMs = in.readInt();
        finished = in.readBoolean();
        maxStep = in.readInt();
        minStep = in.readInt();
        extent = in.readInt();
        offset = in.readInt();
    }

    public void writeState(DataOutputStream out) throws IOException {
        super.writeState(out);
        out.writeLong(startTime);
        out.writeInt(durationMs);
        out.writeBoolean(finished);
        out.writeInt(maxStep);
        out.writeInt(minStep);
        out.writeInt(extent);
        out.writeInt(offset);
    }
}
