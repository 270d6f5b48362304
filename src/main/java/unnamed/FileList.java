package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A ChoiceGroup of file rows, under the names BackupScreen gives its members.
 */
public class FileList extends ChoiceGroup {
    public FileList(String label, int choiceType, String[] elements, Image[] images, AttributeMap style, boolean ordered) {
        super(label, choiceType, elements, images, style, ordered);
    }

    /** A file row tells its screen when it takes and loses the focus. */
    public int append(String text, Image image, AttributeMap style) {
        return append(new AttachableItem(text, image, choiceType, style), style);
    }

    public void deleteItem(int index) {
        delete(index);
    }

    public int getItemCount() {
        return size();
    }

    public String getItemName(int index) {
        return getItemText(index);
    }
}
