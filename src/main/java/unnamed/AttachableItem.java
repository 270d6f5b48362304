package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Choice item that notifies its screen when it is attached to or detached
 * from it.
 */
public class AttachableItem extends ChoiceItem {
    public AttachableItem(String text, Image icon, int type) {
        super(text, icon, type);
    }

    public AttachableItem(String text, Image icon, int type, AttributeMap style) {
        super(text, icon, type, style);
    }

    /**
     * While the controller is showing and this item is visible, a MainScreen hides the current
     * menuGroup and shows this item, and an ImageMenu only hides it. This runs before the
     * superclass attaches.
     */
    public AttributeMap attachTo(AttributeMap parentStyle, int index) {
        Controller c = getController();
        if (c.isShowing() && visible) {
            if (c instanceof MainScreen) {
                ((MainScreen) c).onHide(menuGroup);
                ((MainScreen) c).onShow(this);
            }
            else if (c instanceof ImageMenu) {
                ((ImageMenu) c).onHide(menuGroup);
            }
        }
        return super.attachTo(parentStyle, index);
    }

    public void detachFrom(AttributeMap parentStyle) {
        // Detaches first, then tells a MainScreen to hide this item.
        super.detachFrom(parentStyle);
        Controller c = getController();
        if (c instanceof MainScreen) {
            ((MainScreen) c).onHide(this);
        }
    }
}
