/*
 * Abstract base for one queued file transfer; subclasses supply execute, release, isValid,
 * shouldRetry and getKind. Its state byte moves among S_NEW, S_PAUSED, S_SENDING, S_CANCELLED,
 * S_DONE and S_ERROR through setState, which reports to the shared FileTransferManager.
 * readResponse parses the server's XML reply into errorCode. write stores a version-2 record, and
 * read also accepts older versions. attach resolves the saved batch id once a manager is
 * available.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.file.FileConnection;

public abstract class FileTransfer implements ResponseHandler, Storable {
	public static final byte S_NEW = 0;
	public static final byte S_PAUSED = 1;
	public static final byte S_SENDING = 2;
	public static final byte S_CANCELLED = 3;
	public static final byte S_DONE = 4;
	public static final byte S_ERROR = 5;

	// Error codes handled by FileTransferManager.onError
	public static final int S_WAIT = -2;
	public static final int S_HALT = -4;

	protected static final String encoding = EncodingUtil.getEncoding();

	/**
	 * Static and shared by every transfer; attach only fills it when it is still null.
	 */
	protected static FileTransferManager manager = SessionData.getTransferManager();
	protected String srcUrl = null;
	protected String dstName = null;
	protected String dstUrl = null;
	protected long lastModified = -1;
	protected StoredRecord batch = null;
	/**
	 * Holds the saved batch id until attach turns it into the batch reference; 0 means no batch.
	 */
	protected long batchId = 0;
	protected byte state = S_NEW;
	protected int failureCode = 0;
	/**
	 * -1 means no bytes have been counted yet; cancelTransfer uses this to choose between removing
	 * the transfer and just moving the queue on.
	 */
	protected long doneBytes = -1;
	protected long totalBytes = -1;
	protected FileConnection connection = null;
	protected ScheduledTask dataStream = null;
	protected int uploadId = 0;
	protected int errorCode = -1;
	protected XmlReader parser;
	protected int extraCode = -1;

	// Returns 0 on success, 1 if the transfer is not managed
	public byte pause() {
		if (!(manager.contains(this)))
			return 1;
		setState(S_PAUSED);
		return 0;
	}

	/**
	 * Returns 1 for a transfer the manager does not hold. Only paused or failed transfers go back
	 * to S_NEW and prompt the manager to start one; other states return 0 unchanged.
	 */
	public byte requeue() {
		if (!manager.contains(this))
			return 1;
		if (state == S_PAUSED || state == S_ERROR) {
			setState(S_NEW);
			manager.startNext();
		}
		return 0;
	}

	public byte cancelTransfer() {
		if (!manager.contains(this))
			return 1;
		setState(S_CANCELLED);
		// A transfer that never counted bytes leaves the queue at once. Otherwise it stays listed
		// as S_CANCELLED, which the manager's counts and getPendingTransfers skip.
		if (doneBytes == -1)
			manager.removeTransfer(this);
		else
			manager.startNext();
		return 0;
	}

	abstract byte getKind();

	public byte getState() {
		return state;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getFailureCode() {
		return failureCode;
	}

	/**
	 * S_CANCELLED is final and ignores further changes. Entering S_ERROR calls onError with
	 * failureCode as the code. S_DONE removes the transfer through onCancelled, even if the state was
	 * already S_DONE.
	 */
	protected void setState(byte state) {
		if (this.state != state && this.state != S_CANCELLED) {
			this.state = state;
			if (this.state != S_ERROR)
				manager.notifyTransferState(this, this.state);
			else
				manager.onError(this, failureCode);
		}
		if (this.state == S_DONE)
			manager.onCancelled(this);
	}

	public String getName() {
		return srcUrl;
	}

	public String getUrl() {
		return dstName;
	}

	/**
	 * Any non-positive doneBytes, including the -1 start value, gives 0. The 1.0 factor forces
	 * floating division: 250 of 1000 bytes gives 25 rather than integer 0.
	 */
	public int getProgressPercent() {
		if (doneBytes <= 0)
			return 0;
		if (doneBytes == totalBytes)
			return 100;
		return (int) ((1.0 * doneBytes / totalBytes) * 100);
	}

	abstract boolean isValid();

	abstract protected void execute();

	abstract protected void release();

	/*
	 * Get xml response from the stream
	 */
	public void readResponse(InputStream resp) throws IOException {
		// errorCode is reset to -1 so a reply without OK or NOK reports failure. Starting
		// eventType at 0 makes the first pass just advance the parser.
		parser = new XmlReader(new InputStreamReader(resp, encoding));
		int eventType = 0;
		String tag = null, attr = null, arg = null;
		errorCode = -1;
		// Event types: 1 = end of document, 2 = start tag, 4 = text
		while (eventType != 1) {
			if (eventType == 2) {
				if ((tag = parser.getName()) != null) {
					if (tag.equals("OK")) {
						errorCode = 0;
						return;
					} else if (tag.equals("NOK")) {
						// A NOK with a non-numeric e attribute stops with errorCode still -1; a
						// missing attribute keeps scanning.
						attr = parser.getAttribute("e");
						if (attr != null) {
							try {
								errorCode = Integer.parseInt(attr);
							} catch (NumberFormatException e) {
								return;
							}
						}
					} else if (tag.equals("E")) {
						// Code 5 means the following text is passed to notifyError, which also
						// pauses the manager. Any E tag ends the scan.
						if (errorCode == 5) {
							parser.next();
							arg = parser.readText();
							manager.notifyError(arg);
						}
						return;
					}
				}
			} else if (eventType == 4) {
				arg = parser.readText();
			}
			eventType = parser.next();
		}
	}

	abstract protected boolean shouldRetry();

	protected void attach(FileTransferManager fupl) {
		if (manager == null)
			manager = fupl;
		if (batchId != 0)
			batch = manager.findBatch(batchId);
	}

	/**
	 * getKind() == 1 gates dstUrl exactly as in write. Version 0 records keep batchId 0, and
	 * records below version 2 keep extraCode at its initial -1.
	 */
	public void read(DataInputStream in) throws IOException {
		int ver = in.readInt();
		srcUrl = in.readUTF();
		dstName = in.readUTF();
		if (getKind() == 1)
			dstUrl = in.readUTF();
		totalBytes = in.readLong();
		lastModified = in.readLong();
		state = in.readByte();
		doneBytes = in.readLong();
		if (ver >= 1)
			batchId = in.readLong();
		if (ver >= 2)
			extraCode = in.readInt();
		// A saved failure reloads as S_NEW so the transfer can run again; the field is set
		// directly, so no listener is told.
		if (state == S_ERROR)
			state = S_NEW;
	}

	public void onResult(String msg, boolean clear){
		manager.notifyMessage(msg, clear);
	}
	
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(2); // Version 2
		out.writeUTF(srcUrl);
		out.writeUTF(dstName);
		if (getKind() == 1)
			out.writeUTF(dstUrl);
		out.writeLong(totalBytes);
		out.writeLong(lastModified);
		out.writeByte(state);
		out.writeLong(doneBytes);
		// The batch is stored by id only, and attach resolves it again after loading.
		out.writeLong(batch == null ? 0 : batch.id);
		out.writeInt(extraCode);
	}
	
	public int getUploadId(){
		return uploadId;
	}
	
	public int getResultCode(){
		return extraCode;
	}

}
