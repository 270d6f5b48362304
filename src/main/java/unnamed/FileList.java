package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A ChoiceGroup of file rows, under the names BackupScreen gives its members.
 */
public class FileList extends ChoiceGroup {
    public FileList(String label, int choiceType, String[] elements, Image[] images, AttributeMap style, boolean ordered) {
        super(label, choiceType, elements, images, style, ordered);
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
