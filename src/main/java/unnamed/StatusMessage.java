/*
 * Five-byte status message. Byte 0 holds the low eight bits of type, so 300 is sent as 44, and
 * bytes 1 to 4 hold the int value written by ByteUtil. fromBytes ignores any other length and
 * keeps the current fields.
 */
package unnamed;

public class StatusMessage extends PleexMessage {

	private int type;

	private int value;

	public StatusMessage() {

	}

	public StatusMessage(int t, int val) {
		type = t;
		value = val;
	}

	public byte[] toBytes() {
		byte[] result = new byte[5];
		result[0] = (byte) (type & 0xFF);
		ByteUtil.writeInt(value, result, 1);
		return result;
	}

	public void fromBytes(byte[] content) {
		if (content == null)
			return;
		if (content.length != 5)
			return;
		type = content[0] & 0xFF;
		value = ByteUtil.readInt(content, 1);
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

}
