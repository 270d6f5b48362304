package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles the sending of a request to a server and the reading of the
 * response in reply.
 */
public interface ResponseHandler {

	/**
	 * Tell this object to stop reading from or writing to any of the streams
	 * being managed
	 */
	public void cancel();

	/**
	 * Called when the operation failed.
	 */
	void onFailure(Throwable error);

	/**
	 * Write the request to the server.
	 */

	void writeRequest(OutputStream out) throws IOException;

	/**
	 * Read the response from the server.
	 */

	void readResponse(InputStream in) throws IOException;

	/**
	 * Called when the operation is complete.
	 */
	void onComplete();

	/**
	 * Called when performing an operation resulted in an exception.
	 */
	void onError(Throwable t);

	/**
	 * Return true if a file chunk follows the request, written by writeAttachment
	 */
	public boolean hasAttachment();

	void writeAttachment(OutputStream out) throws IOException;

	public void onResult(String message, boolean lock);

}
