/*
 * Abstract common base for the chat and status messages, adding nothing to BaseMessage.
 */
package unnamed;

public abstract class PleexMessage extends BaseMessage {

	public PleexMessage() {
		super();
	}

}
