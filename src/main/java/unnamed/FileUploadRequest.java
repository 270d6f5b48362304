/*
 * Drives a chunked file upload as a state machine over step. execute schedules the request; each
 * round, writeRequest builds the XML for the current step, writeAttachment streams chunk bytes
 * when step is 2, readResponse reads the reply fields, and onComplete picks the next step or ends
 * the transfer. A run is an optional query when no chunk limit is known, then start, then sends
 * until doneBytes reaches totalBytes, then group when a batch is set, and end group when
 * manager.countInBatch reports 1. Errors and unparsable replies set step 0, a negative failureCode
 * and the error state.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Uploads a local file in chunks as XML "UPL" requests. step selects the next request: 1 start,
 * 2 send chunk, 3 cancel, 4 group, 5 end group, 6 query limit, 0 failed.
 */
public class FileUploadRequest extends FileTransfer {

	private static final byte[] UPL_PREFIX = "<UPL v=\"1\" op=\"".getBytes();
	private static final byte[] OP_START = "start".getBytes();
	private static final byte[] OP_SEND = "send".getBytes();
	private static final byte[] OP_CANCEL = "cancel".getBytes();
	private static final byte[] OP_QUERY = "query".getBytes();
	private static final byte[] OP_GROUP = "group".getBytes();
	private static final byte[] OP_END_GROUP = "endgroup".getBytes();
	private static final byte[] TAG_END = "\">".getBytes();
	private static final byte[] UPL_SUFFIX = "</UPL>".getBytes();
	private static final byte[] N_OPEN = "<N>".getBytes();
	private static final byte[] N_CLOSE = "</N>".getBytes();
	private static final byte[] S_OPEN = "<S>".getBytes();
	private static final byte[] S_CLOSE = "</S>".getBytes();
	private static final byte[] D_OPEN = "<D>".getBytes();
	private static final byte[] D_CLOSE = "</D>".getBytes();
	private static final byte[] ID_OPEN = "<ID>".getBytes();
	private static final byte[] ID_CLOSE = "</ID>".getBytes();
	private static final byte[] O_OPEN = "<O>".getBytes();
	private static final byte[] O_CLOSE = "</O>".getBytes();
	private static final byte[] SS_OPEN = "<SS>".getBytes();
	private static final byte[] SS_CLOSE = "</SS>".getBytes();
	private static final byte[] GN_OPEN = "<GN>".getBytes();
	private static final byte[] GN_CLOSE = "</GN>".getBytes();
	private static final byte[] GR_OPEN = "<GR>".getBytes();
	private static final byte[] GR_CLOSE = "</GR>".getBytes();
	private static final byte[] GI_OPEN = "<GI>".getBytes();
	private static final byte[] GI_CLOSE = "</GI>".getBytes();
	private static final byte[] FC_OPEN = "<FC>".getBytes();
	private static final byte[] FC_CLOSE = "</FC>".getBytes();
	private static final byte[] CC_OPEN = "<CC>".getBytes();
	private static final byte[] CC_CLOSE = "</CC>".getBytes();
	private static final byte[] B_OPEN = "<B>".getBytes();
	private static final byte[] B_CLOSE = "</B>".getBytes();
	private static final byte[] M_OPEN = "<M>".getBytes();
	private static final byte[] M_CLOSE = "</M>".getBytes();
	/**
	 * Size of the chunk being sent, set in writeRequest and counted down by writeAttachment as
	 * bytes are copied.
	 */
	private long remainingBytes;
	private byte step = 0;
	private InputStream inputStream = null;
	/**
	 * Set only by onError during a send step and cleared at the start of each request write, so it
	 * covers just the request that failed.
	 */
	private boolean retryAllowed = false;
	/**
	 * Reset to 0 after each acknowledged chunk, so the retry bound in shouldRetry applies per
	 * chunk.
	 */
	private int retryCount = 0;

	public FileUploadRequest() {
	}

	protected FileUploadRequest(String fileName, String action, StoredRecord batch, int batchKind) {
		srcUrl = fileName;
		dstName = action;
		this.batch = batch;
		extraCode = batchKind;
		// Runs here so size and modification time exist before any request is written; isValid
		// reports whether reading them worked.
		readFileInfo();
	}

	public byte getKind() {
		return 0;
	}

	/**
	 * Records the size and the modification time in seconds so later changes can be detected. On
	 * an exception both become -1, which makes isValid false. failureCode then records the cause: -1
	 * for a permission error, -3 for an I/O error.
	 */
	private void readFileInfo() {
		// Skipped while the upload's own file connection is open, so the recorded values that
		// isFileChanged compares against stay fixed during sending.
		if (connection != null) {
			return;
		}
		failureCode = 0;
		try {
			// Mode 1 is Connector.READ.
			FileConnection fc = (FileConnection) Connector.open("file:///" + srcUrl, 1);
			// A missing file leaves totalBytes and lastModified as they were instead of setting
			// them to -1.
			if (fc.exists()) {
				totalBytes = fc.fileSize();
				lastModified = fc.lastModified() / 1000L;
			}
			fc.close();
			return;
		} catch (SecurityException e) {
			failureCode = -1;
			state = S_ERROR;
		} catch (IOException e) {
			failureCode = -3;
			state = S_ERROR;
		}
		lastModified = -1L;
		totalBytes = -1L;
	}

	/**
	 * Compares the open connection with the values from readFileInfo. A modification time of 0 is
	 * treated as unknown, and then only existence and size are checked. Any I/O error counts as
	 * changed.
	 */
	private boolean isFileChanged() {
		boolean valid;
		try {
			valid = connection.exists() && totalBytes == connection.fileSize();
			if (valid) {
				long lm = connection.lastModified() / 1000L;
				if (lm != 0L) {
					valid &= lastModified == lm;
				}
			}
		} catch (IOException e) {
			return true;
		}
		return valid == false;
	}

	/**
	 * Each field is set to null only after its close succeeds.
	 */
	private void closeStreams() {
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (IOException ex) {
			}
		}
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (IOException ex) {
			}
		}
	}

	public boolean isValid() {
		return totalBytes != -1L;
	}

	/**
	 * A request already cancelled resumes by sending cancel. Otherwise it begins with a query
	 * whenever no positive chunk limit is known.
	 */
	protected synchronized void execute() {
		if (state == S_CANCELLED) {
			step = 3;
		} else {
			setState(S_SENDING);
			step = manager.limit <= 0 ? (byte) 6 : (byte) 1;
		}
		// Cleared so that a start reply has to supply a new positive ID.
		uploadId = 0;
		retryAllowed = false;
		dataStream = SessionData.schedule("fupl", 0, this);
	}

	protected synchronized void release() {
		if (dataStream != null) {
			dataStream.close();
			dataStream = null;
		}
		closeStreams();
	}

	public void onFailure(Throwable t) {
		if (t instanceof ServerException || t instanceof ConnectionNotFoundException) {
			failureCode = -4;
		} else {
			failureCode = -2;
		}
		setState(S_ERROR);
	}

	/**
	 * Uses dataStream without a null check, so it must be called after execute has scheduled the
	 * request.
	 */
	public void cancel() {
		manager.notifyTransferState(this, (byte) 6);
		dataStream.resume(this);
	}

	/**
	 * Chunk example: totalBytes 25000, doneBytes 10000 and limit 8192 send O 10000 and SS 8192.
	 * The data itself follows in writeAttachment.
	 */
	public void writeRequest(OutputStream out) throws IOException {
		retryAllowed = false;
		out.write(UPL_PREFIX);
		if (step == 2) {
			remainingBytes = totalBytes - doneBytes;
			if (remainingBytes > manager.limit) {
				remainingBytes = manager.limit;
			}
			out.write(OP_SEND);
			out.write(TAG_END);
			out.write(ID_OPEN);
			out.write(Integer.toString(uploadId).getBytes());
			out.write(ID_CLOSE);
			out.write(O_OPEN);
			out.write(String.valueOf(doneBytes).getBytes());
			out.write(O_CLOSE);
			out.write(SS_OPEN);
			out.write(String.valueOf(remainingBytes).getBytes());
			out.write(SS_CLOSE);
		} else if (step == 4) {
			out.write(OP_GROUP);
			out.write(TAG_END);
			// Kind 0 means the batch has no group ID yet, so its own id and escaped name are sent.
			// Otherwise kind holds the GI that readResponse stored from an earlier group reply.
			if (batch.kind == 0) {
				out.write(GR_OPEN);
				out.write(String.valueOf(batch.id).getBytes());
				out.write(GR_CLOSE);
				out.write(GN_OPEN);
				out.write(StringUtil.escapeXml(batch.name).getBytes(encoding));
				out.write(GN_CLOSE);
			} else {
				out.write(GI_OPEN);
				out.write(String.valueOf(batch.kind).getBytes());
				out.write(GI_CLOSE);
			}
			out.write(ID_OPEN);
			out.write(Integer.toString(uploadId).getBytes());
			out.write(ID_CLOSE);
		} else if (step == 5) {
			out.write(OP_END_GROUP);
			out.write(TAG_END);
			out.write(FC_OPEN);
			// FC is the count of group rounds completed for the batch, which onComplete
			// increments.
			out.write(Integer.toString(batch.rank).getBytes());
			out.write(FC_CLOSE);
			out.write(CC_OPEN);
			out.write(Integer.toString(batch.entries == null ? 0 : batch.entries.size()).getBytes());
			out.write(CC_CLOSE);
		} else if (step == 6) {
			out.write(OP_QUERY);
			out.write(TAG_END);
			out.write(B_OPEN);
			out.write(SessionData.getBrand().getBytes());
			out.write(B_CLOSE);
			out.write(M_OPEN);
			out.write(SessionData.getModel().getBytes());
			out.write(M_CLOSE);
		} else {
			// Start and cancel share the N, S and D file fields. Any other step reaching here
			// writes an empty op value.
			if (step == 3) {
				out.write(OP_CANCEL);
			} else if (step == 1) {
				out.write(OP_START);
			}
			out.write(TAG_END);
			out.write(N_OPEN);
			// Only & is replaced in the file name; the group name above goes through escapeXml
			// instead.
			out.write(StringUtil.replace(srcUrl, "&", "&amp;").getBytes(encoding));
			out.write(N_CLOSE);
			out.write(S_OPEN);
			out.write(String.valueOf(totalBytes).getBytes());
			out.write(S_CLOSE);
			out.write(D_OPEN);
			out.write(String.valueOf(lastModified).getBytes());
			out.write(D_CLOSE);
		}
		out.write(UPL_SUFFIX);
	}

	/**
	 * Only a non-server error during a chunk send permits a retry, and shouldRetry bounds how many.
	 */
	public void onError(Throwable t) {
		if (t instanceof ServerException) {
			failureCode = -4;
		} else {
			failureCode = -2;
			retryAllowed = step == 2;
		}
		setState(S_ERROR);
	}

	/**
	 * Error code 2 maps to failureCode -5 and any other nonzero code to -2. Cancel and end-group
	 * replies have no fields to read.
	 */
	public void readResponse(InputStream in) throws IOException {
		super.readResponse(in);
		if (errorCode != 0) {
			step = 0;
			failureCode = errorCode == 2 ? -5 : -2;
			setState(S_ERROR);
			return;
		}
		if (step == 3 || step == 5) {
			return;
		}
		String name = null;
		String txt = null;
		long done = -1L;
		int groupId = 0;
		String groupName = null;
		boolean failed = false;
		try {
			// Text is matched to the name of the most recently started tag, whatever its depth.
			for (int eventType = parser.next(); eventType != 1; eventType = parser.next()) {
				if (eventType == 2) {
					name = parser.getName();
				} else if (eventType == 4) {
					txt = parser.getText();
					// ID is taken only from a start reply and SS only from a query reply; O, GI
					// and GU are read on any step.
					if (step == 1 && name.equals("ID")) {
						uploadId = Integer.parseInt(txt);
					} else if (step == 6 && name.equals("SS")) {
						manager.limit = Integer.parseInt(txt);
					} else if (name.equals("O")) {
						done = Long.parseLong(txt);
					} else if (name.equals("GI")) {
						groupId = Integer.parseInt(txt);
					} else if (name.equals("GU")) {
						groupName = txt;
					}
				}
			}
			if (step == 4) {
				// A group reply for a batch with kind 0 must carry both GI and GU. They become the
				// batch's kind and description, which later group requests send as GI.
				if (batch.kind == 0) {
					if (groupId != 0 && groupName != null) {
						batch.kind = groupId;
						batch.description = groupName;
					} else {
						failed = true;
					}
				}
			} else if (step == 6) {
				if (manager.limit <= 0) {
					failed = true;
				}
			} else {
				// Start and send replies must report an offset O between 0 and totalBytes, and it
				// becomes doneBytes, so the reply decides where the next chunk begins. For
				// example, O 18192 with totalBytes 25000 and limit 8192 makes the next send 6808
				// bytes.
				if (step == 1 && uploadId <= 0) {
					failed = true;
				}
				if (done < 0L || done > totalBytes) {
					failed = true;
				} else {
					doneBytes = done;
				}
			}
		} catch (NumberFormatException e) {
			failed = true;
		} finally {
			if (failed) {
				step = 0;
				failureCode = -2;
				setState(S_ERROR);
			}
		}
	}

	/**
	 * Picks the next step after a successful round and either resumes the stream with it or
	 * finishes. A start reply opens the file and moves to step 2. A send that reaches totalBytes
	 * moves to step 4 when there is a batch, and to done when there is none.
	 */
	public void onComplete() {
		if (step == 5) {
			if (state == S_CANCELLED) {
				manager.onCancelled(this);
			} else {
				setState(S_DONE);
			}
			return;
		}
		if (step == 3) {
			// A cancel on the batch's last transfer, when group rounds have already completed,
			// still sends end group, and step 5 then reports the cancellation.
			if (manager.countInBatch(batch) == 1 && batch.rank > 0) {
				step = 5;
			} else {
				manager.onCancelled(this);
				return;
			}
		} else if (step == 4) {
			++batch.rank;
			// Only the last transfer counted in the batch goes on to end group; the others finish
			// here.
			if (manager.countInBatch(batch) != 1) {
				setState(S_DONE);
				return;
			}
			step = 5;
		} else if (step == 6) {
			// The query reply has set the limit, so the upload starts.
			step = 1;
		} else if (step != 0) {
			if (step == 2) {
				manager.notifyTransferState(this, (byte) 10);
				retryCount = 0;
			}
			if (doneBytes == totalBytes) {
				if (batch == null) {
					setState(S_DONE);
					return;
				}
				step = 4;
			} else {
				// While data remains, a paused manager or transfer puts the request back in the
				// queue instead of sending now.
				if (manager.isPaused() || state == S_PAUSED) {
					manager.onFinished(this);
					return;
				}
				// A cancel seen between chunks turns into a cancel request and releases the file.
				if (state == S_CANCELLED) {
					step = 3;
					closeStreams();
				}
			}
			try {
				// The file is opened for reading and skipped to the offset from the start reply,
				// so an upload can resume mid-file. A short skip fails the transfer.
				if (step == 1) {
					step = 2;
					connection = (FileConnection) Connector.open("file:///" + srcUrl, 1);
					inputStream = connection.openInputStream();
					if (doneBytes > 0L && inputStream.skip(doneBytes) != doneBytes) {
						step = 0;
					}
				}
				// Before every chunk the file is checked against the recorded size and time, and
				// any change fails the transfer.
				if (step == 2 && isFileChanged()) {
					step = 0;
				}
			} catch (IOException ex) {
				step = 0;
			} catch (SecurityException ex) {
				step = 0;
				failureCode = -1;
			} catch (Throwable t) {
				step = 0;
			}
		}
		if (step == 0) {
			// A failureCode of 0 means no cause was recorded yet, so the generic -3 is used.
			if (failureCode == 0) {
				failureCode = -3;
			}
			setState(S_ERROR);
		} else {
			dataStream.resume(this);
		}
	}

	public boolean hasAttachment() {
		return step == 2;
	}

	/**
	 * Copies remainingBytes in reads of at most 10000 bytes. A chunk of 8192 takes one read if the
	 * stream returns it whole. A read of 0 or end of stream raises IOException, because the chunk
	 * size was already declared in SS.
	 */
	public void writeAttachment(OutputStream out) throws IOException {
		byte[] buffer = new byte[10000];
		while (remainingBytes > 0L) {
			long l2read = remainingBytes > 10000L ? 10000L : remainingBytes;
			int len = inputStream.read(buffer, 0, (int) l2read);
			if (len <= 0) {
				throw new IOException();
			}
			out.write(buffer, 0, len);
			remainingBytes -= len;
		}
	}

	/**
	 * The pre-increment allows at most two retries per chunk: counts 1 and 2 pass and 3 fails.
	 */
	protected boolean shouldRetry() {
		return retryAllowed && ++retryCount <= 2;
	}
}
