package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageItem extends IconItem {
	
	/**
	 * Delegates with a null id.
	 */
	public ImageItem(String txt, Image img, AttributeMap attrs) {
		this(null, txt, img, attrs);
	}
	
	public ImageItem (String id, String userTxt, Image image, AttributeMap attrs) {
		super(id, userTxt, image, attrs);
	}
	
}
