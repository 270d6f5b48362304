package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An option of a ChoiceGroup or ChoiceList: an icon item that is selected or not. Without an icon
 * of its own, an option of an exclusive (1) or multiple (2) group shows a box, filled while
 * selected.
 */
public class ChoiceItem extends IconItem {
    public boolean selected;

    /**
     * True once the option has a default command, and for an option of an implicit list (3) or a
     * check row (2), which runs the select command of the list that holds it: selecting it commits.
     */
    public boolean hasCommand;

    protected ChoiceItem menuGroup;

    protected int choiceType;

    /** False: choosing the option runs its command without marking it selected. */
    private boolean selectable = true;

    private boolean checked;
    private Image checkedIcon, uncheckedIcon;

    /** The boxes every option without an icon shares. */
    private static Image filledBox, emptyBox;

    public ChoiceItem(String text, Image icon, int choiceType) {
        this(text, icon, choiceType, null);
    }

    public ChoiceItem(String text, Image icon, int choiceType, AttributeMap style) {
        super(text, icon, style);
        this.choiceType = choiceType;
        hasCommand = choiceType == 2 || choiceType == 3;
        if (icon == null && (choiceType == 1 || choiceType == 2)) {
            if (filledBox == null) {
                filledBox = createBox(true);
                emptyBox = createBox(false);
            }
            checkedIcon = filledBox;
            uncheckedIcon = emptyBox;
            showState();
        }
    }

    private static Image createBox(boolean filled) {
        Image box = Image.createImage(10, 10);
        Graphics g = box.getGraphics();
        g.setColor(0);
        g.drawRect(0, 0, 9, 9);
        if (filled) {
            g.fillRect(3, 3, 4, 4);
        }
        return box;
    }

    private void showState() {
        Image image = selected || checked ? checkedIcon : uncheckedIcon;
        if (image != null) {
            setImage(image);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected && selectable;
        showState();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        showState();
    }

    public void setCheckedIcon(Image icon) {
        checkedIcon = icon;
        showState();
    }

    public void setUncheckedIcon(Image icon) {
        uncheckedIcon = icon;
        showState();
    }

    public void setDefaultCommand(MenuCommand command) {
        super.setDefaultCommand(command);
        hasCommand = command != null;
    }

    public void addItemCommand(MenuCommand command) {
        addCommand(command);
    }

    public void setActionListener(ActionListener listener) {
        setItemListener(listener);
    }

    public void setCommandListener(ActionListener listener) {
        setItemListener(listener);
    }

    public void setListener(ActionListener listener) {
        setItemListener(listener);
    }

    /** Like setSelectable: a disabled option still takes the focus and runs its command. */
    public void setEnabled(boolean enabled) {
        setSelectable(enabled);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Marks the option as the chosen one, or not. */
    public void setHighlighted(boolean highlighted) {
        setSelected(highlighted);
    }

    /** The option's text, by which BackupScreen finds a file's row. */
    public String getLabel() {
        return getText();
    }

    public void setStyle(Style style) {
        applyStyle(style);
    }
}
