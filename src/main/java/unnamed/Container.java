package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An item that holds other items. It stacks its children top to bottom, moves the focus among
 * them with the arrow keys and, when it may grow no higher than maxHeight, scrolls to keep the
 * focused child in view and shows a ScrollBar.
 */
public class Container extends Item {
    public ObjectList children = new ObjectList();

    public int focusedIndex = -1;
    public Item focusedItem;

    /** The focused child's own style, given back when the focus leaves it. */
    private AttributeMap focusedItemStyle;

    /** Focus pendingFocusIndex at the next layout. */
    public boolean focusPending;
    public int pendingFocusIndex = -1;

    /** Where the focused child, or its own focused part, lies within the content. */
    public int focusX, focusY, focusWidth, focusHeight;

    /** The screen of a container that is no screen's body. */
    public Controller owner;

    /** The container is the body of a ChoiceList. */
    public boolean inList;

    /** The children are stacked without the style's gap between them. */
    public boolean compact;

    /** What the container's screen holds of it once attached: the container itself. */
    public ObjectList wrapper = new ObjectList();

    /** The index of the focused child last removed, -1 once a child is inserted there. */
    private int removedFocusIndex = -1;

    /** The first focusable child takes the focus at layout. */
    private boolean focusFirst;

    /** 0 or less: no limit. */
    private int maxHeight;

    private int totalHeight;

    /** Zero or negative: how far the children are moved up. */
    private int scrollOffset;

    private ScrollBar scrollBar;

    public Container(boolean focusFirst, AttributeMap style) {
        this(null, focusFirst, style, -1);
    }

    public Container(String label, boolean focusFirst, AttributeMap style, int maxHeight) {
        super(label, 0, 0, style);
        this.focusFirst = focusFirst;
        this.maxHeight = maxHeight;
    }

    public Item getParentItem() {
        return parent;
    }

    protected boolean isInteractive() {
        for (int i = 0; i < children.size(); i++) {
            if (((Item) children.get(i)).isInteractive()) {
                return true;
            }
        }
        return false;
    }

    public void add(Item item) {
        item.parent = this;
        item.form = item.ownerForm = form;
        children.add(item);
        if (visible) {
            item.showNotify();
        }
        requestRelayout();
    }

    public void addItem(Item item) {
        add(item);
    }

    public void append(Item item) {
        add(item);
    }

    /**
     * The item goes in at index; the focus stays on the same child, unless the item takes the
     * place of the focused child just removed.
     */
    public void insert(int index, Item item) {
        item.parent = this;
        item.form = item.ownerForm = form;
        children.insert(index, item);
        if (visible) {
            item.showNotify();
        }
        if (index == removedFocusIndex) {
            removedFocusIndex = -1;
            focusItem(index, item, 0, true);
        } else if (index <= focusedIndex) {
            focusedIndex++;
        }
        requestRelayout();
    }

    public int size() {
        return children.size();
    }

    public Item getItem(int index) {
        return (Item) children.get(index);
    }

    public Item getChild(int index) {
        return getItem(index);
    }

    public Item[] getItems() {
        Item[] items = new Item[children.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = getItem(i);
        }
        return items;
    }

    public int indexOfItem(Item item) {
        return children.indexOf(item);
    }

    public void replaceItem(int index, Item item) {
        boolean focused = index == focusedIndex;
        if (focused) {
            focusItem(-1, null, 0, false);
        }
        item.parent = this;
        item.form = item.ownerForm = form;
        children.set(index, item);
        if (focused) {
            focusItem(index, item, 0, true);
        }
        requestRelayout();
    }

    public void replace(int index, Item item) {
        replaceItem(index, item);
    }

    /**
     * The focus stays on the same child, or leaves when the focused child goes; a child inserted
     * at its index then takes it.
     */
    public void removeItem(int index) {
        if (index == focusedIndex) {
            focusItem(-1, null, 0, false);
            removedFocusIndex = index;
        } else if (index < focusedIndex) {
            focusedIndex--;
        }
        ((Item) children.remove(index)).parent = null;
        requestRelayout();
    }

    public void clear() {
        focusItem(-1, null, 0, false);
        removedFocusIndex = -1;
        children.clear();
        scrollOffset = 0;
        requestRelayout();
    }

    /**
     * Shows only the given items, in their order; the focus leaves.
     */
    public void setItems(ObjectList items) {
        clear();
        for (int i = 0; i < items.size(); i++) {
            add((Item) items.get(i));
        }
    }

    public void resetState(ObjectList handler) {
        focusItem(-1, null, 0, false);
        scrollOffset = 0;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestRelayout();
    }

    public void setLayout(int layout) {
        layoutFlags = layout;
        requestRelayout();
    }

    public void setTitle(String title) {
        setLabel(title);
    }

    public boolean isValid() {
        return layoutDone;
    }

    public void setValid(boolean valid) {
        layoutDone = valid;
    }

    public void revalidate() {
        requestRelayout();
    }

    public int getSelectedIndex() {
        return focusedIndex;
    }

    public int getFocusIndex() {
        return focusedIndex;
    }

    public int getFocusedIndex() {
        return focusedIndex;
    }

    public Item getFocusedItem() {
        return focusedItem;
    }

    public void focus(int index) {
        focusItem(index, index == -1 ? null : getItem(index), 0, false);
    }

    public void setFocus(int index, boolean force) {
        focusItem(index, index == -1 ? null : getItem(index), 0, force);
    }

    public void setFocusIndex(int index) {
        focus(index);
    }

    /**
     * Moves the focus to the item at index (-1 and null: nowhere). The child that had it gets its
     * style back; the new one takes its focus style and is scrolled into view. Unless forced, a
     * focus already there is left alone.
     */
    public void focusItem(int index, Item item, int direction, boolean force) {
        if (index == focusedIndex && !force) {
            return;
        }
        if (focusedItem != null) {
            focusedItem.detachFrom(focusedItemStyle);
        }
        focusedIndex = index;
        focusedItem = item;
        focusedItemStyle = null;
        if (item != null) {
            item.ensureStyle();
            focusedItemStyle = item.attachTo(Styles.focusedStyle, direction);
            attachTo(item);
        }
        repaint();
    }

    /**
     * The container takes the focus: the child that had it, else the first focusable one from
     * the side the focus comes from, takes it in turn.
     */
    protected AttributeMap resolveStyle(AttributeMap style, int direction) {
        AttributeMap old = currentStyle;
        if (focusStyle != null) {
            applyStyle(adjust(focusStyle, direction));
        }
        hasFocus = true;
        onFocusGained();
        int index = focusedIndex;
        if (index == -1) {
            index = nextInteractive(direction == Canvas.UP ? children.size() : -1, direction == Canvas.UP ? -1 : 1);
        }
        if (index != -1) {
            focusItem(index, getItem(index), direction, true);
        }
        return old;
    }

    public void restoreStyle(AttributeMap style) {
        if (focusedItem != null) {
            focusedItem.detachFrom(focusedItemStyle);
            focusedItemStyle = null;
        }
        super.restoreStyle(style);
    }

    public void applyStyleAndRefresh(AttributeMap style, boolean selected) {
        setStyle(style, selected);
    }

    /**
     * The options lose their own background and border, so only the container's shows.
     */
    public void clearColors() {
        for (int i = 0; i < children.size(); i++) {
            Item item = getItem(i);
            item.background = null;
            item.border = null;
        }
    }

    private int nextInteractive(int from, int step) {
        for (int i = from + step; i >= 0 && i < children.size(); i += step) {
            if (getItem(i).isInteractive()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The focused child gets the key first. UP and DOWN then move the focus to the previous or
     * next focusable child, or scroll when there is none; other keys go to handlePress.
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        if (focusedItem != null && focusedItem.handleKey(keyCode, gameAction)) {
            return true;
        }
        if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            int step = gameAction == Canvas.DOWN ? 1 : -1;
            int index = nextInteractive(focusedIndex, step);
            if (index != -1) {
                focusItem(index, getItem(index), gameAction, false);
                return true;
            }
            return scrollTo(scrollOffset - step * Math.max(contentHeight / 2, 1));
        }
        return handlePress(keyCode, gameAction);
    }

    /**
     * The select key fires the focused child's default command.
     */
    protected boolean handlePress(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE && focusedItem != null && focusedItem.defaultCommand != null) {
            focusedItem.commit();
            return true;
        }
        return false;
    }

    protected boolean isPointerInside(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /**
     * Scrolls so that the child, or the focused part of a child container, is in view; a
     * container without a height limit keeps it as its focus rectangle and asks its parent.
     */
    protected void attachTo(Item item) {
        int top = item.relY, height = item.height;
        if (item instanceof Container && ((Container) item).focusedItem != null) {
            Container inner = (Container) item;
            top += inner.marginTop + inner.getBorderTop() + inner.paddingTop + inner.scrollOffset + inner.focusY;
            if (inner.label != null) {
                top += inner.label.height + inner.labelSpacing;
            }
            height = inner.focusHeight;
        }
        focusX = item.relX;
        focusY = top;
        focusWidth = item.width;
        focusHeight = height;
        if (maxHeight <= 0) {
            if (parent instanceof Container) {
                ((Container) parent).attachTo(this);
            }
        } else if (top + scrollOffset < 0 || height > contentHeight) {
            scrollTo(-top);
        } else if (top + height + scrollOffset > contentHeight) {
            scrollTo(contentHeight - top - height);
        }
    }

    private boolean scrollTo(int offset) {
        offset = Math.max(Math.min(offset, 0), Math.min(contentHeight - totalHeight, 0));
        if (offset == scrollOffset) {
            return false;
        }
        scrollOffset = offset;
        if (scrollBar != null) {
            scrollBar.update(contentWidth, contentHeight, totalHeight, scrollOffset, 0, contentHeight, totalHeight, 0);
        }
        repaint();
        return true;
    }

    /**
     * Stacks the children; past maxHeight they are stacked again beside the scroll bar.
     */
    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        if (focusPending && pendingFocusIndex >= 0 && pendingFocusIndex < children.size()) {
            focusPending = false;
            focus(pendingFocusIndex);
        } else if (focusFirst && focusedIndex == -1) {
            int index = nextInteractive(-1, 1);
            if (index != -1) {
                focusItem(index, getItem(index), Canvas.DOWN, false);
            }
        }
        int barWidth = 0;
        stack(availWidth, availHeight);
        if (maxHeight > 0 && totalHeight > maxHeight) {
            if (scrollBar == null) {
                scrollBar = new ScrollBar(Styles.scrollbarStyle);
                scrollBar.parent = this;
            }
            barWidth = scrollBar.update(availWidth, maxHeight, totalHeight, scrollOffset, 0, maxHeight, totalHeight, 0);
            stack(availWidth - barWidth, availHeight);
        }
        contentHeight = maxHeight > 0 ? Math.min(totalHeight, maxHeight) : totalHeight;
        if (barWidth > 0) {
            contentWidth = availWidth;
        }
        scrollTo(scrollOffset);
        if (focusedItem != null) {
            attachTo(focusedItem);
        }
    }

    private void stack(int width, int availHeight) {
        int y = 0;
        contentWidth = 0;
        for (int i = 0; i < children.size(); i++) {
            Item item = getItem(i);
            if (i > 0 && !compact) {
                y += paddingVertical;
            }
            item.getItemHeight(width, width, availHeight);
            int flags = item.layoutFlags & 3;
            item.relX = item.x = flags == 3 ? (width - item.width) / 2 : flags == 2 ? width - item.width : 0;
            item.relY = item.y = y;
            y += item.height;
            contentWidth = Math.max(contentWidth, item.relX + item.width);
        }
        totalHeight = y;
    }

    /**
     * Paints the children in view, clipped to the content, and the scroll bar at the right.
     */
    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(x, y, Math.max(rightBorder, x + contentWidth) - x, contentHeight);
        for (int i = 0; i < children.size(); i++) {
            Item item = getItem(i);
            int top = item.relY + scrollOffset;
            if (top < contentHeight && top + item.height > 0) {
                item.paintItem(x + item.relX, y + top, g);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
        if (scrollBar != null && maxHeight > 0 && totalHeight > maxHeight) {
            scrollBar.paintItem(x + contentWidth - scrollBar.width, y, g);
        }
    }

    protected void showNotify() {
        super.showNotify();
        for (int i = 0; i < children.size(); i++) {
            getItem(i).showNotify();
        }
    }

    protected void hideNotify() {
        super.hideNotify();
        for (int i = 0; i < children.size(); i++) {
            getItem(i).hideNotify();
        }
    }
}
