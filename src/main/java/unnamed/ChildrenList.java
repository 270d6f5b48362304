/*
 * Lays children out in a single horizontal row that may be wider than the space available and then
 * scrolls sideways. layoutChildren places children left to right with itemSpacing between them and
 * takes the tallest child as the row height. It scrolls to keep the selected child in view, then
 * aligns each child vertically within the row. With label recording on, each child's label is
 * moved into the labels array and shown as status text when that child is selected. paintChildren
 * draws the row at the scroll offset, clipped when it overflows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ChildrenList extends ListContainer {
    private boolean compact;

    private boolean rightAligned;

    private boolean recordLabels;

    /**
     * Labels taken from the children, indexed like the child array; filled only while recordLabels
     * is set.
     */
    private String[] labels;

    /**
     * True when the laid-out row is wider than availWidth; it turns on clipping in paintChildren
     * and scrolling in selectChild.
     */
    private boolean overflowing;

    public ChildrenList() {
        wrapLines = false;
        horizontal = true;
        stretchItems = false;
    }

    /**
     * availWidth is the row's available length. The value returned by layout sets the row height.
     * Each child's width sets where the next child starts.
     */
    protected void layoutChildren(Item container, int firstLineWidth, int availWidth, int availHeight) {
        Container children = (Container) container;

        int selectedIndex = children.getSelectedIndex();
        int rowHeight = 0;
        int scrollWidth = 0;
        Item[] list = children.getItems();

        // Reallocated only when the child count changes; otherwise entries from an earlier layout
        // stay in place.
        if (recordLabels && (labels == null || labels.length != list.length)) {
            labels = new String[list.length];
        }

        int requestedWidth = availWidth;
        for (int i = 0; i < list.length; i++) {
            Item child = list[i];

            if (recordLabels) {
                String label = child.getLabel();
                if (label != null) {
                    labels[i] = label;
                    // Clearing the child's own label keeps it off the child; an icon that has no
                    // label has its icon text hidden instead.
                    child.setLabel((String) null);
                } else {
                    if (child instanceof IconItem) {
                        IconItem icon = (IconItem) child;
                        label = icon.getIconLabel();
                        if (label != null) {
                            labels[i] = label;
                            icon.setShowText(false);
                        }
                    }
                }
            }

            // Every child is given the whole row width to lay out in.
            int childHeight = child.layout(requestedWidth, requestedWidth, availHeight);
            int childWidth = child.width;
            if (childHeight > rowHeight) {
                rowHeight = childHeight;
            }

            boolean lastChild = (i == list.length - 1);
            // A right-aligned last child that fits is pushed against the right edge; with
            // availWidth 200, a 40-wide last child starts at 160.
            if (lastChild && child.isRightAligned() && scrollWidth + child.width < availWidth) {
                scrollWidth = availWidth - child.width;
            }

            int childX = scrollWidth;
            child.relX = scrollWidth;
            child.relY = 0;

            // No spacing follows the last child, so scrollWidth ends at that child's right edge.
            int childSpacing = lastChild ? 0 : itemSpacing;
            scrollWidth += childWidth + childSpacing;
            if (i == selectedIndex) {
                // If the selected child starts left of the visible area, the row scrolls to show
                // its left edge. If its end passes availWidth, the row scrolls so that end lines
                // up with availWidth.
                if (childX + getScrollOffset() < 0) {
                    setScrollOffset(-childX, true);
                } else if (scrollWidth + getTargetScrollOffset() > availWidth) {
                    setScrollOffset(availWidth - scrollWidth, true);
                }
                focusedItem = child;
            }

            if (child.animationFlags != 0) {
                // One child with animation flags sets repaintMode 3 for the whole list.
                repaintMode = 3;
            }
        }

        // Runs after the first loop because alignment needs the final row height; in a 30-high
        // row, a 20-high centered child gets relY 5.
        for (int i = 0; i < list.length; i++) {
            Item child = list[i];
            if (child.isVerticalCenter()) {
                child.relY += (rowHeight - child.height) >> 1;
            } else if (child.isBottomAligned()) {
                child.relY += rowHeight - child.height;
            }
        }

        totalHeight = rowHeight;

        overflowing = (scrollWidth > availWidth);
        totalWidth = scrollWidth;

        // Right alignment needs both bits 2 and 0x800 of the container layout.
        if ((children.getLayout() & 2) == 2 && (children.getLayout() & 0x800) == 0x800) {
            rightAligned = true;
        } else {
            rightAligned = false;
        }
    }

    public AttributeMap selectChild(int i, Item child, int j, AttributeMap v) {
        if (recordLabels) {
            Controller c = getController();
            if (c != null) {
                // An entry is null for a child that had no label to record.
                c.setStatusText(labels[i]);
            }
        }

        if (child != null) {
            // Only an overflowing row scrolls on selection, and the offset moves just enough to
            // bring the child's near edge into range.
            if (overflowing) {
                if (child != null) {
                    if (getTargetScrollOffset() + child.relX < 0) {
                        setScrollOffset(-child.relX, true);
                    } else if (getTargetScrollOffset() + child.relX + child.width > totalWidth) {
                        setScrollOffset(totalWidth - child.relX - child.width, true);
                    }
                }
            }

            return super.selectChild(i, child, j, v);
        }
        return null;
    }

    protected void readAttributes(AttributeMap attrs) {
        super.readAttributes(attrs);

        // Key 37 switches label recording; a missing key leaves the current setting.
        Boolean labelsValue = attrs.getBoolean(37);
        if (labelsValue != null) {
            recordLabels = labelsValue.booleanValue();
        }
    }

    protected void paintChildren(Container container, Item[] list, int x, int y, int leftBorder, int rightBorder, int clipX, int clipY, int clipWidth, int clipHeight, Graphics graphics) {
        if (rightAligned) {
            // Places the row so that it ends at rightBorder.
            x = rightBorder - totalWidth;
        }

        if (overflowing) {
            graphics.clipRect(x, y, rightBorder - x + 1, totalHeight + 1);
        }

        // The scroll offset is added to x, so a negative offset moves the row left.
        super.paintChildren(container, list, x + getScrollOffset(), y, leftBorder, rightBorder, clipX, clipY, clipWidth, clipHeight, graphics);

        if (overflowing) {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public void readState(DataInputStream in) throws IOException {
        super.readState(in);
        compact = in.readBoolean();
        overflowing = in.readBoolean();
        rightAligned = in.readBoolean();
        recordLabels = in.readBoolean();

        // labels is stored as a presence flag, a count and then each string through Serializer;
        // when the flag is false, labels keeps its current value.
        boolean hasLabels = in.readBoolean();
        if (hasLabels) {
            int labelsCount = in.readInt();
            labels = new String[labelsCount];
            for (int i = 0; i < labelsCount; i++) {
                labels[i] = (String) Serializer.readObject(in);
            }
        }
    }

    public void writeState(DataOutputStream out) throws IOException {
        super.writeState(out);
        out.writeBoolean(compact);
        out.writeBoolean(overflowing);
        out.writeBoolean(rightAligned);
        out.writeBoolean(recordLabels);

        if (labels != null) {
            out.writeBoolean(true);
            int labelsCount = labels.length;
            out.writeInt(labelsCount);
            for (int i = 0; i < labelsCount; i++) {
                Serializer.writeObject(labels[i], out);
            }
        } else {
            out.writeBoolean(false);
        }
    }
}
