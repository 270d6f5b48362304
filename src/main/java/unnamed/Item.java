package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every widget. An item takes its style (the one it is given, else Styles.findStyle
 * at its first layout), lays itself out in the width its parent gives it and paints its
 * background, border, label and content. Its box model: the margins lie outside the background,
 * then come the border and the paddings, then the label (above the content) and the content.
 * Widths in layout(firstLineWidth, availWidth, availHeight) are those left for the content.
 */
public class Item implements Updatable {
    /** The style name findStyle looks up. */
    public String name;

    /** The screen the item is placed in; null until then. */
    public Controller form;

    /** The same screen, as ProgressGauge asks for it; null for a standalone item. */
    public Controller ownerForm;

    public Item parent;

    /** The commands this item offers; null when it has none. */
    public CommandList commands;

    /** Fired by commit(), as the select key on the item does. */
    protected MenuCommand defaultCommand;

    /** Receives the commands of this item. */
    protected ActionListener itemListener;

    /** Told when the user changes the item's value. */
    public ItemChangeListener changeListener;

    /** The position of the outer box within the parent's content; x and y are the same. */
    public int relX, relY, x, y;

    /** The outer box, margins included. */
    public int width, height;

    public int contentWidth, contentHeight;

    /** The background's area: the box inside the margins. */
    public int boxWidth, boxHeight, boundsWidth, boundsHeight;

    public int marginLeft, marginRight, marginTop, marginBottom;
    public int paddingLeft, paddingRight, paddingTop, paddingBottom;

    /** The padding key of the style; the gaps between lines and between an icon and text. */
    public int padding, paddingVertical, paddingHorizontal;

    /** The MIDP Item.LAYOUT_* bits of the style. */
    public int layoutFlags;

    public int preferredWidth, preferredHeight;

    /** Layout bit 0x800 (EXPAND): the item takes the whole width it gets. */
    public boolean fillWidth;

    /** True between showNotify and hideNotify. */
    public boolean visible;

    /** 0 disables the item: it takes no focus and no select key. */
    public int state = 1;

    /** 0 for an item that never takes the focus. */
    public int interactionType;

    public boolean hasFocus;

    /** True while the last layout still holds. */
    protected boolean layoutDone;

    public AttributeMap currentStyle;

    /** The style of key 1: what the item looks like while focused. */
    public AttributeMap focusStyle;

    public AttributeMap savedLabelStyle;

    protected Background background;

    protected Border border;

    /** A text item shown above the content. */
    public Item label;
    public boolean labelInline;
    public int labelSpacing = 2;

    /** The transition of style key 39; null for none. */
    protected Object customView;

    /** The transition begins at the next layout, once the content has a size. */
    private boolean transitionPending;

    private boolean styleApplied;

    public Item() {
    }

    /**
     * The style is applied at the first layout, once the subclass has set its own defaults.
     */
    public Item(AttributeMap style) {
        this.currentStyle = style;
    }

    public Item(String label, int layout, int interactionType, AttributeMap style) {
        this(style);
        this.layoutFlags = layout;
        this.interactionType = interactionType;
        setLabel(label);
    }

    public void setLabel(String text) {
        if (text == null) {
            label = null;
        } else {
            label = new TextItem(null, text);
            label.parent = this;
        }
        requestRelayout();
    }

    public String getLabel() {
        return label == null ? null : ((TextItem) label).getText();
    }

    /**
     * Stands for an unnamed parent in the keys findStyle builds.
     */
    protected String getTypeName() {
        return "item";
    }

    /**
     * The style name an item without one looks up.
     */
    protected String getStyleClass() {
        return null;
    }

    public void applyStyle(AttributeMap style) {
        applyStyle(style, false);
    }

    /**
     * Takes the box model, layout bits, background, border and focus style of the style, then
     * lets the subclass read its own keys in applyAttributes.
     */
    public void applyStyle(AttributeMap style, boolean addOnly) {
        if (style == null) {
            return;
        }
        styleApplied = true;
        currentStyle = style;
        layoutFlags = style.layout;
        fillWidth = (layoutFlags & 0x800) != 0;
        background = style.background;
        border = style.border;
        Object focused = style.getValue(1);
        if (focused instanceof AttributeMap && focused != style) {
            focusStyle = (AttributeMap) focused;
        }
        Object view = style.getValue(39);
        customView = view instanceof TransitionBase ? view : null;
        transitionPending = customView != null;
        if (transitionPending) {
            ((TransitionBase) view).readAttributes(style);
        }
        applyAttributes(style);
        requestRelayout();
    }

    public void setStyle(AttributeMap style, boolean selected) {
        applyStyle(style);
    }

    /**
     * The keys a subclass reads from its style.
     */
    public void applyAttributes(AttributeMap style) {
    }

    /**
     * Sizes of keys -2 to -11 (margin left, right, top, bottom, padding, padding left, right, top,
     * bottom, and the vertical gap) over the style's own; percentages are of the width.
     */
    private void resolveBox(int width) {
        AttributeMap s = currentStyle;
        marginLeft = size(s, -2, s.marginLeft, width);
        marginRight = size(s, -3, s.marginRight, width);
        marginTop = size(s, -4, s.marginTop, width);
        marginBottom = size(s, -5, s.marginBottom, width);
        padding = size(s, -6, 0, width);
        paddingLeft = size(s, -7, padding + s.paddingLeft, width);
        paddingRight = size(s, -8, padding + s.paddingRight, width);
        paddingTop = size(s, -9, padding + s.paddingTop, width);
        paddingBottom = size(s, -10, padding + s.paddingBottom, width);
        paddingVertical = size(s, -11, s.paddingVertical, width);
        paddingHorizontal = s.paddingHorizontal;
    }

    private static int size(AttributeMap style, int key, int absent, int width) {
        Object value = style.getValue(key);
        return value instanceof Length ? ((Length) value).resolve(width) : absent;
    }

    public int getBorderLeft() {
        return border == null ? 0 : border.width;
    }

    public int getBorderRight() {
        return getBorderLeft();
    }

    public int getBorderTop() {
        return getBorderLeft();
    }

    public int getBorderBottom() {
        return getBorderLeft();
    }

    /**
     * Lays the item out and returns its outer height.
     */
    public int getItemHeight(int firstLineWidth, int availWidth, int availHeight) {
        adjustPosition(firstLineWidth, availWidth, availHeight);
        sizeFromBox();
        return height;
    }

    /**
     * Takes the style, sizes the box model, lays out the label and the content in what is left
     * and sets the box sizes.
     */
    protected void adjustPosition(int firstLineWidth, int availWidth, int availHeight) {
        ensureStyle();
        resolveBox(availWidth);
        int insetX = marginLeft + marginRight + paddingLeft + paddingRight + getBorderLeft() + getBorderRight();
        int insetY = marginTop + marginBottom + paddingTop + paddingBottom + getBorderTop() + getBorderBottom();
        int labelHeight = 0;
        if (label != null) {
            labelHeight = label.getItemHeight(availWidth - insetX, availWidth - insetX, availHeight) + labelSpacing;
        }
        width = 0;
        height = 0;
        layout(firstLineWidth - insetX, availWidth - insetX, availHeight - insetY - labelHeight);
        if (contentWidth == 0 && contentHeight == 0) {
            // Some items size their whole box in layout.
            contentWidth = width;
            contentHeight = height;
        }
        int labelWidth = label == null ? 0 : label.width;
        boxWidth = Math.max(contentWidth, labelWidth) + paddingLeft + paddingRight + getBorderLeft() + getBorderRight();
        if (fillWidth || preferredWidth > 0) {
            boxWidth = Math.max(boxWidth, (fillWidth ? availWidth : preferredWidth) - marginLeft - marginRight);
        }
        boxHeight = contentHeight + labelHeight + paddingTop + paddingBottom + getBorderTop() + getBorderBottom();
        sizeFromBox();
        layoutDone = true;
        if (transitionPending) {
            transitionPending = false;
            ((TransitionBase) customView).beginTransition(this, 0, 0, 0);
        }
    }

    private boolean inTransition() {
        return customView instanceof TransitionBase && ((TransitionBase) customView).targetItem == this;
    }

    /**
     * Applies the style given at construction, else the one Styles.findStyle finds.
     */
    void ensureStyle() {
        if (!styleApplied) {
            if (name == null) {
                name = getStyleClass();
            }
            applyStyle(currentStyle != null ? currentStyle : Styles.findStyle(this));
        }
    }

    private void sizeFromBox() {
        boundsWidth = boxWidth;
        boundsHeight = boxHeight;
        width = boxWidth + marginLeft + marginRight;
        height = boxHeight + marginTop + marginBottom;
    }

    /**
     * Sets contentWidth and contentHeight for the given widths; the base item shows nothing.
     */
    protected void layout(int firstLineWidth, int availWidth, int availHeight) {
        contentWidth = 0;
        contentHeight = 0;
    }

    /**
     * Paints the whole item with the top left corner of its outer box at x, y.
     */
    public void paintItem(int x, int y, Graphics g) {
        int bx = x + marginLeft, by = y + marginTop;
        if (background != null) {
            background.paint(boxWidth, boxHeight, bx, by, g);
        }
        if (border != null) {
            border.paint(bx, by, boxWidth, boxHeight, g);
        }
        int cx = bx + getBorderLeft() + paddingLeft;
        int cy = by + getBorderTop() + paddingTop;
        int right = x + width - marginRight - getBorderRight() - paddingRight;
        if (label != null) {
            label.paintItem(cx, cy, g);
            cy += label.height + labelSpacing;
        }
        if ((layoutFlags & 3) == 3) {
            cx += (right - cx - contentWidth) / 2;
        } else if ((layoutFlags & 3) == 2) {
            cx = right - contentWidth;
        }
        if (inTransition()) {
            ((TransitionBase) customView).paintTransition(this, cx, cy, cx, right, g);
        } else {
            paint(cx, cy, cx, right, g);
        }
    }

    /**
     * Paints the content with its top left corner at x, y; leftBorder and rightBorder bound it.
     */
    public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        paintContent(x, y, leftBorder, rightBorder, g);
    }

    /**
     * Paints what the item shows inside its box; the base item shows nothing.
     */
    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
    }

    /**
     * The screen the item's top container belongs to, or null.
     */
    public Controller getController() {
        Item top = this;
        while (top.parent != null) {
            top = top.parent;
        }
        if (top.form == null && top instanceof Container) {
            return ((Container) top).owner;
        }
        return top.form;
    }

    public boolean isActive() {
        return visible && layoutDone;
    }

    /**
     * Marks the layout of this item and its parents out of date and repaints.
     */
    public void requestRelayout() {
        for (Item item = this; item != null; item = item.parent) {
            item.layoutDone = false;
        }
        repaint();
    }

    public void invalidate(boolean full) {
        requestRelayout();
    }

    public void repaint() {
        Controller c = getController();
        if (c != null && c.isShown()) {
            c.repaint(0, 0, c.getWidth(), c.getHeight());
        }
    }

    /**
     * Adds a rectangle given relative to this item to the region.
     */
    public void invalidate(ClippingRegion region, int x, int y, int width, int height) {
        for (Item item = this; item != null; item = item.parent) {
            x += item.relX;
            y += item.relY;
        }
        region.add(x, y, width, height);
    }

    /**
     * The RenderThread hook: a step of the item's animation repaints it.
     */
    public void update(long currentTime, ClippingRegion repaintRegion) {
        if (traverse()) {
            invalidate(repaintRegion, 0, 0, width, height);
        }
    }

    /**
     * One animation step; true when the item changed.
     */
    public boolean traverse() {
        return inTransition() && ((TransitionBase) customView).stepTransition();
    }

    protected void showNotify() {
        visible = true;
    }

    protected void hideNotify() {
        visible = false;
    }

    /**
     * Whether the item can take the focus.
     */
    protected boolean isInteractive() {
        return interactionType != 0 && state != 0;
    }

    /**
     * The focus arrives; returns the style to restore when it leaves.
     */
    public AttributeMap attachTo(AttributeMap focusStyle, int direction) {
        return resolveStyle(focusStyle, direction);
    }

    /**
     * The focus leaves; the style attachTo returned comes back.
     */
    public void detachFrom(AttributeMap style) {
        restoreStyle(style);
    }

    /**
     * Applies the item's own focus style, else the given one, and returns the previous style.
     */
    protected AttributeMap resolveStyle(AttributeMap style, int direction) {
        AttributeMap old = currentStyle;
        if (focusStyle != null) {
            style = focusStyle;
        }
        if (style != null) {
            applyStyle(adjust(style, direction));
        }
        hasFocus = true;
        onFocusGained();
        return old;
    }

    public void restoreStyle(AttributeMap style) {
        if (style != null) {
            applyStyle(style);
        }
        hasFocus = false;
    }

    /**
     * The focus style as the item takes it when the focus arrives from the given direction.
     */
    protected AttributeMap adjust(AttributeMap style, int direction) {
        return style;
    }

    protected void onFocusGained() {
    }

    /**
     * Keys reach the focused item first; true when it used the key.
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    public void addCommand(MenuCommand command) {
        if (commands == null) {
            commands = new CommandList();
        }
        if (!commands.contains(command)) {
            commands.add(command);
        }
    }

    public void setDefaultCommand(MenuCommand command) {
        defaultCommand = command;
        if (command != null) {
            addCommand(command);
        }
    }

    public void setItemListener(ActionListener listener) {
        itemListener = listener;
    }

    /**
     * Fires the default command, as the select key on the item does; without an item listener
     * for it, the screen's handler gets it.
     */
    public void commit() {
        if (defaultCommand != null && !handleItemCommand(defaultCommand) && getController() != null) {
            getController().executeCommand(defaultCommand);
        }
    }

    /**
     * Hands the command to the listener of the nearest item, from this one up, that offers it.
     */
    public boolean handleItemCommand(MenuCommand command) {
        for (Item item = this; item != null; item = item.parent) {
            if (item.commands != null && item.commands.contains(command)) {
                if (item.itemListener == null) {
                    return false;
                }
                item.itemListener.itemAction(command, item);
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the list of the parts a screen holds, once.
     */
    public void register(ObjectList parts) {
        if (!parts.contains(this)) {
            parts.add(this);
        }
    }

    /**
     * Tells the nearest change listener, from this item up, that the user changed its value.
     */
    public void notifyStateChanged() {
        for (Item item = this; item != null; item = item.parent) {
            if (item.changeListener != null) {
                item.changeListener.itemChanged(this);
                return;
            }
        }
    }

    public void notifyListener() {
        notifyStateChanged();
    }
}
