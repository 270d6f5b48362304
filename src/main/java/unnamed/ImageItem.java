/*
 * Final IconItem subclass adding no behavior; both constructors forward text, image and
 * attributes, with the label optional.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageItem extends IconItem {
	
	/**
	 * Delegates with a null label.
	 */
	public ImageItem(String txt, Image img, AttributeMap attrs) {
		this(null, txt, img, attrs);
	}
	
	public ImageItem (String label, String text, Image image, AttributeMap attrs) {
		super(label, text, image, attrs);
	}
	
}
