/*
 * Acknowledgement without a payload. It serializes to null and rejects any non-null content, even
 * an empty array.
 */
package unnamed;

public class OKMessage extends BaseMessage {

	public byte[] toBytes() {
		return null;
	}

	public void fromBytes(byte[] content) throws InvalidMessageException {
		if (content != null)
			throw new InvalidMessageException("Invalid lenght for message of type OK "
					+ content.length + " should be 0");
	}

}
