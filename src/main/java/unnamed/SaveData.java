/*
 * Holds persisted app state in a lazily created singleton and moves it between memory and record
 * stores through RecordIndex. load reads each store at most once, deleting some unreadable stores
 * and falling back to fresh objects. flush writes only objects whose dirty flags are set, clearing
 * each flag after a successful write. The server name and flag live only in memory, and
 * configDirty marks changes until clearServerDirty.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Process-wide singleton for persisted state, kept in record stores named "pleexos", "pleexId",
 * "socialNetwork", "ping" and "accountStatus". The transient server fields are never written by save.
 */
public class SaveData {

	private final RecordIndex storage = new RecordIndex();
	private UsageStats pleexOs;
	private PasswordItem pleexId;
	private AccountStatus accountStatus = new AccountStatus();
	private final String emptyText = "";
	private boolean loaded = false;
	private static SaveData instance;
	private boolean socialDirty;
	private Vector socialNetwork;
	private boolean pingFlag = false;
	private boolean pingDirty = false;
	private transient boolean serverFlag = false;
	private transient String serverName;
	private transient boolean configDirty = false;

	private SaveData() {
		pleexOs = new UsageStats();
		pleexId = new PasswordItem();
		socialNetwork = new Vector();
	}

	public static synchronized SaveData getInstance() {
		if (instance == null) {
			instance = new SaveData();
		}
		return instance;
	}

	/**
	 * The next getInstance call builds a new, unloaded instance.
	 */
	public static synchronized void clearInstance() {
		instance = null;
	}

	/**
	 * Argument 3 only reports an error and writes nothing, and flush passes 0. Each write is
	 * independent: a failed write keeps that object's flag set, so a later flush tries again.
	 */
	private void save(int i) {
		if (i == 3) {
			ErrorReporter.report((short) 11);
			return;
		}
		if (pleexOs.isDirty()) {
			try {
				// The signature is refreshed just before writing so the stored copy carries it.
				pleexOs.updateSignature();
				storage.saveObject(pleexOs, "pleexos");
				pleexOs.clearDirty();
			} catch (IOException ex) {
			}
		}
		if (pleexId.isModified()) {
			try {
				storage.saveObject(pleexId, "pleexId");
				pleexId.clearModified();
			} catch (IOException ex) {
			}
		}
		if (hasPendingSocialItems()) {
			try {
				// The whole vector is saved as one object, then every item's flag is cleared.
				storage.saveObject(socialNetwork, "socialNetwork");
				flushSocialItems();
			} catch (IOException ex) {
			}
		}
		if (accountStatus.isDirty()) {
			try {
				storage.saveObject(accountStatus, "accountStatus");
				accountStatus.clearDirty();
			} catch (IOException ex) {
			}
		}
		if (pingDirty) {
			try {
				storage.saveObject(new Boolean(pingFlag), "ping");
				pingDirty = false;
			} catch (IOException ex) {
			}
		}
	}

	public synchronized void flush() {
		save(0);
	}

	/**
	 * A read failure leaves pleexId and accountStatus at their current objects. Unreadable
	 * pleexos, socialNetwork and ping stores are deleted and replaced with defaults.
	 */
	public synchronized void load() {
		if (loaded) {
			return;
		}
		if (recordStoreExists("pleexId")) {
			try {
				pleexId = (PasswordItem) storage.loadObject("pleexId");
			} catch (Throwable t) {
			}
		}
		// Set on whichever object is now held, stored or default, so getPleexId stops calling
		// load.
		pleexId.setLoaded(true);
		if (recordStoreExists("pleexos")) {
			try {
				pleexOs = (UsageStats) storage.loadObject("pleexos");
			} catch (Throwable t) {
				try {
					RecordStore.deleteRecordStore("pleexos");
				} catch (RecordStoreNotFoundException ex) {
				} catch (RecordStoreException ex) {
				}
				pleexOs = new UsageStats();
			}
		}
		if (recordStoreExists("socialNetwork")) {
			try {
				socialNetwork = (Vector) storage.loadObject("socialNetwork");
			} catch (Throwable t) {
				try {
					RecordStore.deleteRecordStore("socialNetwork");
				} catch (RecordStoreNotFoundException ex) {
				} catch (RecordStoreException ex) {
				}
				socialNetwork = new Vector();
			}
		}
		if (recordStoreExists("ping")) {
			try {
				pingFlag = ((Boolean) storage.loadObject("ping")).booleanValue();
			} catch (Throwable t) {
				try {
					RecordStore.deleteRecordStore("ping");
				} catch (RecordStoreNotFoundException ex) {
				} catch (RecordStoreException ex) {
				}
				pingFlag = false;
			}
		}
		if (recordStoreExists("accountStatus")) {
			try {
				accountStatus = (AccountStatus) storage.loadObject("accountStatus");
			} catch (Throwable t) {
			}
		}
		loaded = true;
	}

	public static boolean recordStoreExists(String name) {
		// listRecordStores returns null when the suite has no stores, which the null check
		// handles.
		String[] list = RecordStore.listRecordStores();
		if (list != null) {
			for (String part : list) {
				if (part.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void deleteAllRecordStores() {
		String[] list = RecordStore.listRecordStores();
		if (list != null) {
			// A store that fails to delete is skipped and the loop goes on.
			for (int i = 0, l = list.length; i < l; ++i) {
				try {
					RecordStore.deleteRecordStore(list[i]);
				} catch (RecordStoreNotFoundException ex) {
				} catch (RecordStoreException ex) {
				}
			}
		}
	}

	public boolean hasNoPleexId() throws IOException {
		if (!loaded) {
			load();
		}
		return pleexId.getType() == -1;
	}

	public int getPleexId() {
		if (!pleexId.isLoaded()) {
			load();
		}
		return pleexId.getId();
	}

	public UsageStats getOsState() {
		return pleexOs;
	}

	public void resetOsState() {
		pleexOs = new UsageStats();
		pleexOs.markDirty();
	}

	/**
	 * True if the vector gained items since the last save or any item reports itself dirty.
	 */
	public boolean hasPendingSocialItems() {
		if (socialDirty) {
			return true;
		}
		int i = 0;
		for (int l = socialNetwork.size(); i < l; ++i) {
			if (((ContentItem) socialNetwork.elementAt(i)).isDirty()) {
				return true;
			}
		}
		return false;
	}

	public void flushSocialItems() {
		socialDirty = false;
		int i = 0;
		for (int l = socialNetwork.size(); i < l; ++i) {
			((ContentItem) socialNetwork.elementAt(i)).clearDirty();
		}
	}

	public AccountStatus getAccountStatus() {
		return accountStatus;
	}

	public PasswordItem getPleexIdStore() {
		return pleexId;
	}

	/**
	 * configDirty is set only on a real change; repeating the same name and flag leaves it as it
	 * was.
	 */
	public void setServer(String name, boolean value) {
		if (serverName == null || !serverName.equals(name)) {
			serverName = name;
			configDirty = true;
		}
		if (serverFlag != value) {
			serverFlag = value;
			configDirty = true;
		}
	}

	public boolean isServerFlag() {
		return serverFlag;
	}

	public String getServerName() {
		return serverName;
	}

	/**
	 * Stays true while serverFlag is set, even after clearServerDirty.
	 */
	public boolean hasChanges() {
		return serverFlag || configDirty;
	}

	public Vector getSocialNetwork() {
		return socialNetwork;
	}

	public void addSocialItem(ContentItem item) {
		socialNetwork.addElement(item);
		socialDirty = true;
	}

	/**
	 * Linear scan that returns the first item with the id, or null.
	 */
	public ContentItem findSocialItem(int id) {
		ContentItem result = null;
		for (int i = 0, l = socialNetwork.size(); i < l; ++i) {
			result = (ContentItem) socialNetwork.elementAt(i);
			if (result.getId() == id) {
				return result;
			}
		}
		return null;
	}

	public boolean isPingEnabled() {
		return pingFlag;
	}

	public void setPingEnabled(boolean flag) {
		pingFlag = flag;
		pingDirty = true;
	}

	public void clearServerDirty() {
		configDirty = false;
	}

	/**
	 * Returns the smallest nonzero mode among locked items, or 0 if there is none. For example,
	 * locked items with modes 3, 0 and 2 give 2.
	 */
	public int getMinimumRank() {
		int current = 0;
		ContentItem node = null;
		for (int i = 0, l = socialNetwork.size(); i < l; ++i) {
			node = (ContentItem) socialNetwork.elementAt(i);
			if (node.isLocked()) {
				int mode = node.getMode();
				if (mode != 0 && (current == 0 || mode < current)) {
					current = mode;
				}
			}
		}
		return current;
	}
}
