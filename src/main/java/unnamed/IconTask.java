/*
 * Task that requests an icon of a given size for a content item and stores the decoded image on
 * that item. writeRequest sends a small markup document; for id 7 at 32 by 32 it is <SNGI v="1"
 * ><SN id="7" w="32" h="32"/></SNGI>. On error or after a response, notifyAll wakes any thread
 * waiting on this task's monitor.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

public class IconTask extends UploadTask {

	/**
	 * Encoding for the fixed markup fragments; the numbers are written with the default encoding.
	 */
	final String charset = EncodingUtil.getEncoding();
	private int width;
	private int height;
	private ContentItem target;

	public IconTask(ContentItem item, int width, int height) {
		super("snop", "", "Getting icons failed", "", "");
		target = item;
		this.width = width;
		this.height = height;
	}

	public void writeRequest(OutputStream out) throws IOException {
		writeIcon(out, target.getId());
	}

	private void writeIcon(OutputStream out, int id) throws IOException {
		byte[] sngi = "<SNGI v=\"1\" >".getBytes(charset);
		byte[] sn = "<SN id=\"".getBytes(charset);
		byte[] w = "\" w=\"".getBytes(charset);
		byte[] h = "\" h=\"".getBytes(charset);
		byte[] endsn = "\"/>".getBytes(charset);
		byte[] endsngi = "</SNGI>".getBytes(charset);

		out.write(sngi);
		out.write(sn);
		out.write(Integer.toString(id).getBytes());
		out.write(w);
		out.write(Integer.toString(width).getBytes());
		out.write(h);
		out.write(Integer.toString(height).getBytes());
		out.write(endsn);
		out.write(endsngi);
	}

	public void onError(Throwable e) {
		// showError runs before waiters are woken, and the item's icon is not changed.
		showError();
		synchronized (this) {
			notifyAll();
		}
	}

	public void readResponse(InputStream in) {
		Image img = null;
		// Any failure to decode, including an unknown format, leaves img null, so the item's icon
		// is set to null.
		try {
			img = Image.createImage(in);
		} catch (Throwable t) {
			//icon corruption, unknown format etc.
		}
		target.setIcon(img);
		synchronized (this) {
			notifyAll();
		}
	}
}
