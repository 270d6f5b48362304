/*
 * One-byte close message that carries a status. fromBytes takes only the first byte and rejects
 * null or empty input, putting the length, or the word null, in the exception text.
 */
package unnamed;

public class ChatCloseMessage extends PleexMessage {

	private byte status = 0;

	public ChatCloseMessage() {
	}

	public ChatCloseMessage(byte status) {
		this.status = status;
	}

	public byte[] toBytes() {
		byte[] data = new byte[1];
		data[0] = status;
		return data;
	}

	public void fromBytes(byte[] content) throws InvalidMessageException {
		if (content == null || content.length == 0) {
			throw new InvalidMessageException(content != null ? Integer.toString(content.length)
					: "null");
		} else {
			status = content[0];
		}
	}

}
