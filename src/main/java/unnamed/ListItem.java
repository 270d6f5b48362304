/*
 * Passes its text, icon, choice type and style unchanged to ChoiceItem.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An option of a FilteredList.
 */
public class ListItem extends ChoiceItem {
    public ListItem(String text, Image icon, int choiceType, AttributeMap style) {
        super(text, icon, choiceType, style);
    }
}
