/*
 * Chat request holding an id, a user name and a text. It serializes as a 4-byte id, then a name
 * length byte and the name, then a message length byte and the message.
 */
package unnamed;

public class ChatRequestMessage extends PleexMessage {

	private String userName;

	private String message;

	private int requestId;

	public ChatRequestMessage() {

	}

	public ChatRequestMessage(String name, String message, int reqId) {
		userName = name;
		this.message = message;
		requestId = reqId;
	}

	public String getMessage() {
		return message;
	}

	public int getRequestId() {
		return requestId;
	}

	public byte[] toBytes() {
		int cursor = 0;
		byte[] nameData = userName.getBytes();
		byte[] mesData = message.getBytes();
		// Example: name "Al" and message "hi" give 4 + 1 + 2 + 1 + 2 = 10 bytes. Both strings are
		// encoded with the platform default encoding.
		byte[] data = new byte[4 + 1 + nameData.length + 1 + mesData.length];
		ByteUtil.writeInt(requestId, data, cursor);
		cursor += 4;
		data[cursor++] = (byte) (nameData.length);
		System.arraycopy(nameData, 0, data, cursor, nameData.length);
		cursor += nameData.length;
		data[cursor++] = (byte) (mesData.length);
		System.arraycopy(mesData, 0, data, cursor, mesData.length);
		return data;
	}

	public void fromBytes(byte[] content) {
		if (content == null || content.length == 0)
			return;
		// Six bytes is the smallest usable form: the id, an empty name's length byte and the
		// message length byte. Shorter input returns early and leaves every field unchanged.
		if (content.length < 6)
			return;
		int cursor = 0;
		requestId = ByteUtil.readInt(content, cursor);
		cursor += 4;
		int nameL = content[cursor++] & 0xFF;
		// The message length byte must follow the name.
		if (cursor + nameL >= content.length) {
			userName = "";
			message = "";
			return;
		}
		userName = new String(content, cursor, nameL);
		cursor += nameL;
		int mesL = content[cursor++] & 0xFF;
		// If the message is shorter than its length byte claims, the message becomes empty but the
		// name already parsed is kept.
		if (cursor + mesL > content.length) {
			message = "";
			return;
		}
		message = new String(content, cursor, mesL);
	}

}
