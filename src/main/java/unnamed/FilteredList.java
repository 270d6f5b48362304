/*
 * A choice list with a text field that narrows the shown items as the user types. The full item
 * list lives in items, and the body shows only the subset that matches. Each edit of the field,
 * and each change to the list while the screen is active, runs itemChanged. It rebuilds the body
 * from the items matching the lower-cased filter, then restores focus or selection. lastFilter
 * holds the last applied text, and mutators reset it to null so the next itemChanged recomputes
 * even when the text is unchanged. Pointer input outside the reserved area, commands and painting
 * go to the filter field before the ChoiceList base.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FilteredList extends ChoiceList implements ItemChangeListener {
    /**
     * The field has this list as its change listener, so each text edit calls itemChanged.
     */
    protected final TextFieldItem filterField;
    /**
     * Holds every item, filtered or not; indexes passed to get, set, delete, insert and isSelected
     * refer to this list, not to the visible body.
     */
    private final ObjectList items;
    /**
     * 0 puts the filter field above the body; any other value, including the default 1, puts it
     * below.
     */
    protected int layoutMode;
    /**
     * 0 keeps items whose lower-cased text starts with the filter; any other value keeps items
     * containing it anywhere.
     */
    protected int matchMode;
    /**
     * Filter text last applied to the body; null forces the next itemChanged to refilter.
     */
    protected String lastFilter;
    /**
     * Field height measured in the last layout, compared on a press to see whether the field has
     * grown or shrunk.
     */
    private int fieldHeight;

    public FilteredList(String title, int choiceType, AttributeMap attributes) {
        this(title, choiceType, (ListItem[])null, attributes);
    }

    /**
     * Items are built from parallel string and image arrays by ChoiceGroup before reaching the
     * main constructor.
     */
    public FilteredList(String title, int choiceType, String[] stringElements, Image[] imageElements, AttributeMap attributes) {
        this(title, choiceType, ChoiceGroup.createItems(stringElements, imageElements, choiceType, attributes), attributes);
    }

    public FilteredList(String title, int choiceType, ChoiceItem[] itemElements, AttributeMap attributes) {
        super(title, choiceType, itemElements, attributes);
        this.layoutMode = 1;
        this.matchMode = 0;
        this.filterField = new TextFieldItem(null, "", 30, 0, Styles.filtertextfieldStyle);
        this.filterField.changeListener = this;
        // The list is registered both on the field and as its own listener, but itemChanged acts
        // only when the changed item is the filter field.
        this.setItemChangeListener(this);
        this.items = new ObjectList();
    }

    protected boolean handlePointer(int x, int y) {
        boolean handled = false;
        if (!this.isPointerReserved(x, y)) {
            handled = this.filterField.handlePointerPressed(x, y);
            // If the field takes the press and its height now differs from the one used in layout,
            // the whole item is invalidated so the layout is redone.
            if (handled && this.filterField.getItemHeight(this.contentWidth, this.contentWidth, this.contentHeight + this.fieldHeight) != this.fieldHeight) {
                this.invalidateArea(0, 0, this.itemWidth, this.itemHeight);
            }
        }

        if (!handled) {
            handled = super.handlePointer(x, y);
        }

        return handled;
    }

    protected boolean handleRelease(int x, int y) {
        boolean handled = false;
        // A release or drag in the reserved area skips the field and goes straight to the base.
        if (!this.isPointerReserved(x, y)) {
            handled = this.filterField.handlePointerReleased(x, y);
        }

        if (!handled) {
            handled = super.handleRelease(x, y);
        }

        return handled;
    }

    protected boolean handleDrag(int x, int y) {
        boolean handled = false;
        if (!this.isPointerReserved(x, y)) {
            handled = this.filterField.handlePointerDragged(x, y);
        }

        if (!handled) {
            handled = super.handleDrag(x, y);
        }

        return handled;
    }

    public void update(long currentTime, ClippingRegion region) {
        super.update(currentTime, region);
        // Animates the filter field on each update tick, after the base has animated the list.
        this.filterField.animate(currentTime, region);
    }

    protected void attachItem(ObjectList state, Item item) {
        if (item != this.filterField) {
            this.filterField.register(state);
        } else {
            this.body.register(state);
        }

        super.attachItem(state, item);
    }

    /**
     * Measures the field with half the content height as its bound, then removes the field's
     * height from contentHeight and caps the body at the remainder. Example: with contentHeight
     * 300 and a 40-pixel field, the body gets 260. With layoutMode 0 the field sits at contentY
     * and the body starts 40 lower; otherwise the field sits at contentY + 260.
     */
    protected void layoutContents(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, Container body) {
        this.fieldHeight = this.filterField.getItemHeight(this.contentWidth, this.contentWidth, this.contentHeight / 2);
        this.contentHeight -= this.fieldHeight;
        this.body.setMaxHeight(this.contentHeight);
        if (this.layoutMode == 0) {
            this.filterField.relativeY = this.contentY;
            this.contentY += this.fieldHeight;
        } else {
            this.filterField.relativeY = this.contentY + this.contentHeight;
        }

    }

    /**
     * Styles the field once, unfocused, if it was never initialized, then applies the current
     * filter before the base prepares the screen.
     */
    public void prepare() {
        if (!this.filterField.initialized) {
            this.filterField.setFocused(false);
            this.filterField.applyStyle(this.filterField.getStyle(), 0);
        }

        this.itemChanged(this.filterField);
        super.prepare();
    }

    public Item getFilterField() {
        return this.filterField;
    }

    protected void paintContents(Graphics g) {
        this.filterField.paint(this.contentX, this.filterField.relativeY, this.contentX, this.contentX + this.contentWidth, g);
        super.paintContents(g);
    }

    /**
     * A MULTIPLE list also records the item's selected flag in the model. The return value is the
     * item's index in the full list, which is always the last slot, for example 3 after adding to
     * three items.
     */
    public int appendItem(ListItem item) {
        if (this.listType == Choice.MULTIPLE) {
            this.model.add(item, item.selected);
        }

        this.items.add(item);
        this.lastFilter = null;
        if (this.isActive()) {
            this.itemChanged(this.filterField);
        }

        return this.items.size() - 1;
    }

    /**
     * Like the other mutators, this clears lastFilter so that, while active, the body is rebuilt
     * without the removed item.
     */
    public void delete(int itemNumber) {
        this.items.remove(itemNumber);
        this.lastFilter = null;
        if (this.isActive()) {
            this.itemChanged(this.filterField);
        }

    }

    public void deleteAll() {
        this.items.clear();
        this.lastFilter = null;
        if (this.isActive()) {
            this.itemChanged(this.filterField);
        }

    }

    public ListItem getItem(int elementNum) {
        return (ListItem)this.items.get(elementNum);
    }

    public int getSelectedIndex() {
        // For an IMPLICIT list while active, the focused item decides; otherwise it is the first
        // item flagged selected in the full list.
        if (this.listType == Choice.IMPLICIT && this.isActive()) {
            Item selectedItem = this.body.getFocusedItem();
            if (selectedItem != null) {
                return this.items.indexOf(selectedItem);
            }
        }

        Object[] values = this.items.toArray();

        for(int i = 0; i < values.length; ++i) {
            Object o = values[i];
            if (o == null) {
                break;
            }

            if (((ListItem)o).selected) {
                return i;
            }
        }

        return -1;
    }

    public void insert(int elementNum, ListItem item) {
        this.items.insert(elementNum, item);
        this.lastFilter = null;
        if (this.isActive()) {
            this.itemChanged(this.filterField);
        }

    }

    public void set(int elementNum, ListItem item) {
        this.items.set(elementNum, item);
        this.lastFilter = null;
        if (this.isActive()) {
            this.itemChanged(this.filterField);
        }

    }

    public void setSelected(int elementNum, boolean selected) {
        // A MULTIPLE list sets one item alone; other types clear the previous selection first, and
        // deselecting is ignored.
        if (this.listType == Choice.MULTIPLE) {
            ((ListItem)this.items.get(elementNum)).setSelected(selected);
        } else if (selected) {
            // The old selection, as found by getSelectedIndex, is cleared before the new one is
            // set, so only one item is flagged.
            int selectedIndex = this.getSelectedIndex();
            if (selectedIndex != -1) {
                ((ListItem)this.items.get(selectedIndex)).setSelected(false);
            }

            ((ListItem)this.items.get(elementNum)).setSelected(true);
        } else {
            return;
        }

        // While active, an IMPLICIT list scrolls to the item. itemChanged then rebuilds only if
        // the filter text differs from lastFilter.
        if (this.isActive()) {
            if (this.listType == Choice.IMPLICIT) {
                this.scrollToIndex(elementNum);
            }

            this.itemChanged(this.filterField);
        }

    }

    /**
     * An elementNum of -1 passes a null item, which setSelectedItem hands to the base with the
     * same -1.
     */
    public void select(int elementNum, boolean selected) {
        Item item = null;
        if (elementNum != -1) {
            item = (Item)this.items.get(elementNum);
        }

        this.setSelectedItem(elementNum, item, selected);
    }

    /**
     * When locked, the base handles the call as is. Otherwise an item shown in the body just gets
     * focus, an item hidden by the filter goes to the base with index -1, and a null item goes to
     * the base with the given index.
     */
    public void setSelectedItem(int elementNum, Item item, boolean selected) {
        if (this.isLocked()) {
            super.setSelectedItem(elementNum, item, selected);
        } else {
            if (elementNum != -1 && item == null) {
                item = (Item)this.items.get(elementNum);
            }

            if (item != null) {
                int index = this.body.indexOfItem(item);
                if (index == -1) {
                    super.setSelectedItem(index, item, selected);
                } else {
                    this.body.focus(index);
                }
            } else {
                super.setSelectedItem(elementNum, item, selected);
            }

        }
    }

    public boolean isSelected(int elementNum) {
        return ((ListItem)this.items.get(elementNum)).selected;
    }

    public int size() {
        return this.items.size();
    }

    protected boolean processCommand(MenuCommand command) {
        // The filter field gets first refusal on commands; the base sees only those the field does
        // not handle.
        if (this.filterField.handleItemCommand(command)) {
            return true;
        } else {
            return super.processCommand(command);
        }
    }

    /**
     * In a MULTIPLE list a selected item always matches, so selections stay visible while
     * filtering. cmp must already be lower case. For example, filter "an" with matchMode 0 keeps
     * "Ant" but not "Plan", which matchMode 1 would also keep.
     */
    protected boolean matches(String cmp, ListItem item, boolean multiSelection) {
        if (multiSelection && item.selected) {
            return true;
        } else if (this.matchMode == 0) {
            return item.getText().toLowerCase().startsWith(cmp);
        } else {
            return item.getText().toLowerCase().indexOf(cmp) != -1;
        }
    }

    public void itemChanged(Item item) {
        if (item == this.filterField) {
            String text = this.filterField.getString();
            // Skips all work when the text is the same object as lastFilter or equal to it. After
            // a mutator sets lastFilter to null, any text passes.
            if (text != this.lastFilter && (text == null || !text.equals(this.lastFilter))) {
                this.lastFilter = text;
                Object[] values = this.items.toArray();
                ObjectList filteredItems = new ObjectList(values.length);
                int selectedIndex = -1;
                Item selectedItem = this.body.focusedItem;
                boolean multiSelection = this.listType == Choice.MULTIPLE;
                // An empty filter shows every item. The body's focused item is kept, or if there
                // is none, the selected item from the full list is used.
                if (text.length() == 0) {
                    filteredItems.addAll(this.items);
                    selectedIndex = this.getSelectedIndex();
                    if (selectedIndex != -1 && selectedItem == null) {
                        selectedItem = (Item)this.items.get(selectedIndex);
                    }
                } else {
                    String cmp = text.toLowerCase();

                    // Walks the full list in order and keeps matches. If the previously focused
                    // item still matches, its position in the full list is recorded in
                    // selectedIndex.
                    for(int i = 0; i < values.length; ++i) {
                        Object o = values[i];
                        if (o == null) {
                            break;
                        }

                        ListItem item2 = (ListItem)o;
                        if (this.matches(cmp, item2, multiSelection)) {
                            filteredItems.add(item2);
                            if (item2 == selectedItem) {
                                selectedIndex = i;
                            }
                        }
                    }
                }

                this.body.setItems(filteredItems);
                // Focus returns to the kept item, or else to the first visible item; with no
                // matches, nothing is selected.
                if (selectedIndex != -1) {
                    super.setSelectedItem(selectedIndex, selectedItem, false);
                } else if (filteredItems.size() > 0) {
                    super.setSelectedItem(0, (Item)filteredItems.get(0), false);
                }

                // In a MULTIPLE list, the position of the selected item within the filtered list
                // is marked selected in the body.
                if (multiSelection && this.getSelectedIndex() != -1) {
                    ((ChoiceGroup)this.body).setSelected(filteredItems.indexOf(this.items.get(this.getSelectedIndex())), true);
                }

                this.filterField.updateDisplay();
            }
        }

    }

    public void applyAttributes(AttributeMap attrib) {
        super.applyAttributes(attrib);
        // Attribute 244, when present, is an AttributeMap that becomes the filter field's text
        // style and is applied at once.
        AttributeMap textattrib = (AttributeMap)attrib.getAttribute(244);
        if (textattrib != null) {
            this.filterField.textStyle = textattrib;
            this.filterField.applyStyle(textattrib, 0);
        }

    }

    protected String getTypeName() {
        return "filteredlist";
    }
}
