/*
 * A single persisted queue that runs file transfers one at a time. getInstance restores it from
 * the record store "fileTransfer", deleting the store when loading fails, and reattaches each
 * transfer. enqueue adds upload requests either directly or inside a batch opened by beginBatch
 * and closed by endBatch. startNext picks an eligible transfer and calls its execute. The transfer
 * reports back through setState, which reaches notifyTransferState, onError or onCancelled.
 * Manager and transfer changes go to StateListeners, and save writes only when something has set
 * the dirty flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class FileTransferManager implements Storable {
	private static final String FILENAME = "fileTransfer";

	// Manager states reported to listeners
	public static final byte S_IDLE = 0;
	public static final byte S_PAUSED = 1;
	public static final byte S_ACTIVE = 2;
	public static final byte S_ERROR = 3;

	private static FileTransferManager instance = null;

	private final Vector listeners = new Vector();
	/**
	 * Keeps transfers cancelled after they counted bytes as well; the count and query methods
	 * filter by state.
	 */
	protected Vector transfers = new Vector();
	private final Object transferLock = new Object();
	/**
	 * At most one transfer runs; startNext does nothing while this is set.
	 */
	protected FileTransfer activeTransfer = null;
	private boolean dirty = false;
	private final Object stateLock = new Object();
	/**
	 * Starts paused, so a new manager runs nothing until resume moves it to S_IDLE.
	 */
	private byte state = S_PAUSED;
	/**
	 * Set from the failing transfer's errorCode on S_WAIT; startNext and retries reset it to 0.
	 */
	private int waitTime;
	private int lastErrorCode = 0;

	protected int pendingCount = 0;
	protected Vector batches = new Vector();
	/**
	 * The batch open between beginBatch and endBatch; nextTransfer skips its transfers until it
	 * closes.
	 */
	protected StoredRecord currentBatch = null;
	/**
	 * The chunk size in bytes that the server asks for; 0 until a query has told it.
	 */
	protected int limit = 0;

	/**
	 * Any Throwable while loading or reattaching discards the stored queue and falls back to a
	 * fresh, paused manager.
	 */
	protected static FileTransferManager getInstance() {
		if (instance != null)
			return instance;
		if (recordStoreExists(FILENAME)) {
			RecordIndex index = new RecordIndex();
			try {
				instance = (FileTransferManager) index.loadObject(FILENAME);
				instance.restoreTransfers();
			} catch (Throwable e) {
				instance = null;
				try {
					RecordStore.deleteRecordStore(FILENAME);
				} catch (RecordStoreNotFoundException e2) {
				} catch (RecordStoreException e2) {
				}
			}
		}
		if (instance == null)
			instance = new FileTransferManager();
		return instance;
	}

	protected static boolean recordStoreExists(String recordStoreName) {
		// listRecordStores returns null when the suite owns no record stores, hence the null
		// check.
		String[] stores = RecordStore.listRecordStores();
		if (stores != null) {
			for (int i = 0; i < stores.length; i++) {
				if (stores[i].equals(recordStoreName))
					return true;
			}
		}
		return false;
	}

	public void persist() {
		save();
	}

	/**
	 * Null listeners and duplicates are ignored.
	 */
	public void addListener(StateListener listener) {
		if (listener == null)
			return;
		synchronized (listeners) {
			if (!(listeners.contains(listener)))
				listeners.addElement(listener);
		}
	}

	protected void notifyState(byte state) {
		// Each listener call is wrapped so one throwing listener cannot stop the others; the other
		// notify methods follow the same pattern.
		synchronized (listeners) {
			for (int i = 0, icnt = listeners.size(); i < icnt; i++) {
				try {
					((StateListener) listeners.elementAt(i)).onStateByte(state);
				} catch (Throwable e) {
				}
			}
		}
	}

	protected void notifyTransferState(FileTransfer transfer, byte state) {
		// A cancelled transfer has left the listeners' lists: nothing more is told of it.
		if (transfer.getState() == FileTransfer.S_CANCELLED && state != FileTransfer.S_CANCELLED)
			return;
		synchronized (listeners) {
			for (int i = 0, icnt = listeners.size(); i < icnt; i++) {
				try {
					((StateListener) listeners.elementAt(i))
							.onStateChange(transfer, state);
				} catch (Throwable e) {
				}
			}
		}
		// Marks the queue for the next save, since a transfer's state is part of the stored
		// record.
		dirty = true;
	}

	protected void notifyBatchChanged(StoredRecord batch) {
		synchronized (listeners) {
			for (int i = 0, icnt = listeners.size(); i < icnt; i++) {
				try {
					((StateListener) listeners.elementAt(i))
							.onStateObject(batch);
				} catch (Throwable e) {
				}
			}
		}
	}

	// Returns 0 on success, 1 if already queued, 2 if invalid, 3 if rejected with an error code
	public byte enqueue(String srcUrl, String dstUrl, int uid) {
		synchronized (transfers) {
			byte state;
			// Duplicates are matched by source URL within the same batch, compared by reference.
			// The same file in another batch, or outside any batch, is accepted.
			if (findTransfer(srcUrl, currentBatch) != null)
				state = 1;
			else {
				FileTransfer ft = new FileUploadRequest(srcUrl, dstUrl,
						currentBatch, uid);
				if (!(ft.isValid())) {
					if (ft.getState() != FileTransfer.S_ERROR)
						state = 2;
					else {
						state = 3;
						// For a transfer rejected in error state, its failureCode becomes the
						// code returned by getErrorCode().
						lastErrorCode = ft.getFailureCode();
					}
				} else {
					transfers.addElement(ft);
					dirty = true;
					// Outside a batch the upload may start at once. Inside one, status counts the
					// transfers added, and they wait for endBatch.
					if (currentBatch == null)
						startNext();
					else
						currentBatch.status++;
					state = 0;
				}
			}
			return state;
		}
	}

	public boolean beginBatch(long uid, String name, Vector exclude) {
		// Fails when a batch is already open, when uid is 0 (the stored value for "no batch"), or
		// when a kept batch already uses uid.
		if (currentBatch != null)
			return false;
		if (uid == 0 || findBatch(uid) != null)
			return false;
		currentBatch = new StoredRecord(uid, name, exclude);
		return true;
	}

	public boolean endBatch() {
		// Needs an open batch. A batch with no accepted transfers is dropped and returns false;
		// otherwise, for example after two successful enqueue calls (status 2), it is kept and its
		// transfers become eligible.
		if (currentBatch.status == 0) {
			currentBatch = null;
			return false;
		}
		batches.addElement(currentBatch);
		currentBatch = null;
		dirty = true;
		startNext();
		return true;
	}

	protected FileTransfer findTransfer(String srcUrl, StoredRecord batch) {
		synchronized (transfers) {
			for (int i = 0, icnt = transfers.size(); i < icnt; i++) {
				FileTransfer ft = (FileTransfer) transfers.elementAt(i);
				// A null srcUrl matches any transfer in the batch; a null batch matches only
				// unbatched transfers.
				if ((srcUrl == null || srcUrl.equals(ft.srcUrl)) && ft.batch == batch)
					return ft;
			}
		}
		return null;
	}

	protected StoredRecord findBatch(long uid) {
		synchronized (batches) {
			for (int i = 0, icnt = batches.size(); i < icnt; i++) {
				StoredRecord sr = (StoredRecord) batches.elementAt(i);
				if (sr.id == uid)
					return sr;
			}
		}
		return null;
	}

	/**
	 * Gives 0 for a null batch.
	 */
	protected int countInBatch(StoredRecord sr) {
		int sum = 0;
		if (sr != null) {
			synchronized (transfers) {
				for (int i = 0, icnt = transfers.size(); i < icnt; i++)
					if (((FileTransfer) transfers.elementAt(i)).batch == sr)
						sum++;
			}

		}
		return sum;
	}

	/**
	 * @return Vector of transfers that are not cancelled
	 */
	public Vector getPendingTransfers() {
		// Filled under the lock into a new Vector, so callers can walk it while the queue changes.
		Vector serviced = new Vector();
		synchronized (transfers) {
			for (int i = 0, icnt = transfers.size(); i < icnt; i++) {
				FileTransfer ft = (FileTransfer) transfers.elementAt(i);
				if (ft.state != FileTransfer.S_CANCELLED)
					serviced.addElement(ft);
			}
		}
		return serviced;
	}

	/**
	 * Counts paused, done and failed transfers too; only cancelled ones are left out.
	 */
	public int countActive() {
		int sum = 0;
		synchronized (transfers) {
			for (int i = 0, icnt = transfers.size(); i < icnt; i++)
				if (((FileTransfer) transfers.elementAt(i)).state != FileTransfer.S_CANCELLED)
					sum++;
		}
		return sum;
	}

	public int countWaiting() {
		int sum = 0;
		synchronized (transfers) {
			for (int i = 0, icnt = transfers.size(); i < icnt; i++) {
				FileTransfer ft = (FileTransfer) transfers.elementAt(i);
				if (ft.state != FileTransfer.S_CANCELLED
						&& ft.state != FileTransfer.S_PAUSED)
					sum++;
			}
		}
		return sum;
	}

	public boolean hasPending() {
		synchronized (transfers) {
			for (int i = 0, icnt = transfers.size(); i < icnt; i++) {
				FileTransfer ft = (FileTransfer) transfers.elementAt(i);
				// Only transfers still waiting or being sent count as pending.
				if (ft.state == FileTransfer.S_NEW
						|| ft.state == FileTransfer.S_SENDING)
					return true;
			}
		}
		return false;
	}

	public boolean hasPaused() {
		synchronized (transfers) {
			for (int i = 0, icnt = transfers.size(); i < icnt; i++)
				if (((FileTransfer) transfers.elementAt(i)).state == FileTransfer.S_PAUSED)
					return true;
		}
		return false;
	}

	/**
	 * Scans in queue order and takes the first transfer that is neither S_PAUSED nor S_ERROR and
	 * is outside the open batch.
	 */
	private FileTransfer nextTransfer() {
		synchronized (transfers) {
			for (int i = 0, icnt = transfers.size(); i < icnt; i++) {
				FileTransfer ft = (FileTransfer) transfers.elementAt(i);
				if ((ft.state != FileTransfer.S_PAUSED)
						&& (ft.state != FileTransfer.S_ERROR)
						&& ((currentBatch == null) || (ft.batch != currentBatch)))
					return ft;
			}
		}
		return null;
	}

	protected boolean contains(FileTransfer fupl) {
		synchronized (transfers) {
			return transfers.contains(fupl);
		}
	}

	protected void removeTransfer(FileTransfer fupl) {
		StoredRecord sr = fupl.batch;
		synchronized (transfers) {
			transfers.removeElement(fupl);
		}
		// When the last transfer of a batch leaves, listeners receive the batch and it is dropped
		// from batches.
		if (sr != null && findTransfer(null, sr) == null) {
			notifyBatchChanged(sr);
			batches.removeElement(sr);
		}
		dirty = true;
	}

	protected void startNext() {
		// Runs only when nothing is active and the manager is S_IDLE, so a paused manager never
		// starts work.
		if (activeTransfer != null || (state != S_IDLE)) return;
		lastErrorCode = 0;
		waitTime = 0;
		synchronized (transferLock) {
			activeTransfer = nextTransfer();
		}
		if (activeTransfer != null) {
			// The manager becomes S_ACTIVE before execute, so callbacks reached during execute
			// find it active and move the queue on.
			setState(S_ACTIVE);
			activeTransfer.execute();
		} else {
			setState(S_IDLE);
		}
	}

	/**
	 * Leaves the transfer queued and frees only the active slot. The queue moves on only if the
	 * manager was still active, so a pause during the transfer stops the chain.
	 */
	protected void onFinished(FileTransfer fupl) {
		synchronized (transferLock) {
			if (activeTransfer == fupl)
				activeTransfer = null;
		}
		fupl.release();
		if (state == S_ACTIVE) {
			setState(S_IDLE);
			startNext();
		}
	}

	/**
	 * Unlike onFinished, this removes the transfer and saves the queue before moving on.
	 */
	protected void onCancelled(FileTransfer fupl) {
		synchronized (transferLock) {
			if (activeTransfer == fupl)
				activeTransfer = null;
		}
		fupl.release();
		removeTransfer(fupl);
		save();
		if (state == S_ACTIVE) {
			setState(S_IDLE);
			startNext();
		}
	}

	/**
	 * A retry runs the transfer again at once. S_HALT puts the transfer back to S_NEW and pauses the
	 * whole manager. Any other code marks this transfer failed and moves on to the next one.
	 */
	protected void onError(FileTransfer fupl, int code) {
		synchronized (transferLock) {
			if (activeTransfer == fupl)
				activeTransfer = null;
		}
		fupl.release();
		lastErrorCode = code;
		// For S_WAIT, the transfer's own errorCode holds the wait time.
		if (code == FileTransfer.S_WAIT)
			waitTime = fupl.getErrorCode();
		if (fupl.shouldRetry()) {
			lastErrorCode = 0;
			waitTime = 0;
			fupl.execute();
		} else if (lastErrorCode == FileTransfer.S_HALT) {
			fupl.setState(FileTransfer.S_NEW);
			notifyState(S_ERROR);
			setState(S_PAUSED);
		} else {
			notifyTransferState(fupl, FileTransfer.S_ERROR);
			setState(S_IDLE);
			startNext();
		}
	}

	protected boolean isPaused() {
		return state == S_PAUSED;
	}

	public byte getState() {
		return state;
	}

	private void setState(byte state) {
		// Listeners hear only real changes.
		if (this.state != state) {
			this.state = state;
			notifyState(this.state);
		}
	}

	public void pause() {
		synchronized (stateLock) {
			if (state != S_PAUSED)
				setState(S_PAUSED);
		}
	}

	public void resume() {
		synchronized (stateLock) {
			// Only a paused manager resumes: it goes idle, then tries to start the next transfer.
			if (state == S_PAUSED) {
				setState(S_IDLE);
				startNext();
			}
		}
	}

	public int getErrorCode() {
		return lastErrorCode;
	}

	protected void clearDirty() {
		dirty = false;
	}

	public void save() {
		if (!dirty)
			return;
		RecordIndex index = new RecordIndex();
		// On IOException dirty stays set, so a later save tries again.
		try {
			index.saveObject(this, FILENAME);
			clearDirty();
		} catch (IOException e) {
		}
	}

	public void notifyMessage(String msg, boolean clear) {
		// A clearing message pauses the manager before listeners are told.
		if (clear)
			pause();
		synchronized (listeners) {
			for (int i = 0, icnt = listeners.size(); i < icnt; i++) {
				try {
					((StateListener) listeners.elementAt(i)).onStateText(msg,
							clear);
				} catch (Throwable e) {
				}
			}
		}
	}
	
	public void notifyError(String text) {
		synchronized (listeners) {
			for (int i = 0, icnt = listeners.size(); i < icnt; i++) {
				try {
					((StateListener) listeners.elementAt(i)).onStateMessage(text);
				} catch (Throwable e) {
				}
			}
		}
		pause();
	}

	public void read(DataInputStream in) throws IOException {
		int ver = in.readInt();
		// Version 1 stores batches before transfers; any other version reads only transfers and
		// keeps the empty batches Vector.
		if (ver == 1) {
			batches = (Vector) (Serializer.readObject(in));
		}
		transfers = (Vector) (Serializer.readObject(in));
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(1); // Version 1
		Serializer.writeObject(batches, out);
		Serializer.writeObject(transfers, out);
	}

	/**
	 * Must run after read so that attach can resolve each transfer's stored batch id against the
	 * loaded batches.
	 */
	private void restoreTransfers() {
		Enumeration list = transfers.elements();
		while (list.hasMoreElements()) {
			((FileTransfer) (list.nextElement())).attach(this);
		}
	}
}
