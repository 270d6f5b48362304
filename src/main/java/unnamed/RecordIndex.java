package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Maps record names to record ids inside one shared record store, or, when recordStore is null,
 * keeps each record in a record store of its own named after its key.
 */
public class RecordIndex {

    /**
     * Record store holding the indexed records; when null, each record is
     * kept in its own record store named after its key.
     */
    private final RecordStore recordStore = null;
    /**
     * Map containing the index: key is the record name, value the record id.
     */
    private final ChainedHashMap index = null;
    /**
     * Map containing the key of index: key is the record id, value the record
     * name.
     */
    private final ChainedHashMap reverseIndex = null;
    /**
     * id of the record containing the index; -1 if no record store
     */
    private final int recordId;
    static ObjectList lock = new ObjectList();

    public RecordIndex() {
        // -1 marks that there is no index record to rewrite.
        this.recordId = -1;
    }

    /**
     * Returns the id of the record store for the specified key.
     *
     * @param key a record name
     * @return the corresponding record store id; -1 if it does not exist
     */
    public int indexOf(final String key) {
        // Record ids handed out by a record store start at 1, so -1 cannot be mistaken for a
        // stored id.
        // Without a shared store there is no index, and no key has an id.
        final Integer ival = index == null ? null : (Integer) index.get(key);
        if (ival != null) {
            return ival.intValue();
        }
        return -1;
    }

    /**
     * Write the specified name into the index record. If the record already
     * exists its corresponding id is replaced by the specified one. Use only if
     * name does not already exist in index or with the same id.
     *
     * @param recId a RecordStore id
     * @param key a record name
     */
    private void writeIndex(final int recId, final String key) {
        // The whole index record is rewritten on every call. For two entries the layout is int 2,
        // then UTF name and int id twice. Pair order follows index.keys() and is not stable.
        try {
            final Integer recIndex = new Integer(recId);

            // Both maps are updated before serializing, so the written record already holds the
            // new pair and reverse lookups match it.
            index.put(key, recIndex);
            reverseIndex.put(recIndex, key);
            final Object[] keys = index.keys();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);

            // save index size
            dos.writeInt(index.size());
            // save index pairs
            for (int i = 0; i < keys.length; i++) {
                final String name = (String) keys[i];
                final Integer id = (Integer) index.get(name);

                dos.writeUTF(name);
                dos.writeInt(id);
            }
            final byte[] data = baos.toByteArray();
            // Replaces the index record as a whole; the previous contents are not merged.
            recordStore.setRecord(recordId, data, 0, data.length);
            dos.close();
            baos.close();
        } catch (Throwable t) {
            // Checked exceptions from the streams or the record store leave unwrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * Save the specified object into a new record, whose name is the specified
     * one
     *
     * @param o the object to save
     * @param recordName new record name
     */
    public void saveObject(final Object o, final String recordName)
            throws IOException {
        // Serializes into memory first, so a serializer failure writes nothing. A name already in
        // the index makes the save fail with "key already used".
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);

        Serializer.writeObject(o, dos);
        final byte[] data = baos.toByteArray();
        dos.close();
        baos.close();
        saveBytes(recordName, data);
    }

    /**
     * Save the specified data into a new record, with the specified name
     *
     * @param recordName new record name
     * @param data data to save
     */
    private void saveBytes(final String recordName, final byte[] data) {
        // A null oldName forces a new record; an existing name is rejected, not overwritten.
        saveRecord(recordName, null, data);
    }

    /**
     * Save the specified data into a new record with the specified name;
     * optionally replaces an existing record
     *
     * @param recordName new record name
     * @param oldName name of a previously saved record (replaced by the new
     * one); if null, forces new record creation
     * @param data data to save
     */
    private void saveRecord(final String recordName, final String oldName,
            final byte[] data) {
        try {
            try {
                if (recordStore != null) {
                    int recId = -1;

                    // Replace path. If oldName is not indexed, nothing is written and no error is
                    // raised.
                    if (oldName != null) {
                        recId = indexOf(oldName);
                        final Integer rid = new Integer(recId);

                        if (recId != -1) {
                            // Renaming onto a different name that is already taken is refused;
                            // keeping the same name is allowed.
                            if (indexOf(recordName) != -1 &&
                                    !recordName.equals(oldName)) {
                                throw new IOException("key already used");
                            }

                            // The old name is dropped first, so writeIndex re-adds the same id
                            // under the new name only.
                            index.remove(oldName);
                            reverseIndex.remove(rid);
                            recordStore.setRecord(recId, data, 0, data.length);
                            writeIndex(recId, recordName);
                        }
                    } else {
                        if (indexOf(recordName) != -1) {
                            throw new IOException("key already used");
                        }
                        recId = recordStore.addRecord(data, 0, data.length);
                        writeIndex(recId, recordName);
                    }
                } else {
                    // Per-name store, created on demand. Only its first enumerated record is used:
                    // it is overwritten if present, otherwise one is added.
                    final RecordStore rs = RecordStore.openRecordStore(
                            recordName, true);
                    int recordId = -1;
                    final RecordEnumeration records =
                            rs.enumerateRecords(null, null, false);

                    if (records.hasNextElement()) {
                        recordId = records.nextRecordId();
                    }
                    // The enumeration is released before the store is closed.
                    records.destroy();
                    if (recordId == -1) {
                        rs.addRecord(data, 0, data.length);
                    } else {
                        rs.setRecord(recordId, data, 0, data.length);
                    }
                    rs.closeRecordStore();
                }
            } catch (final RecordStoreException rse) {
                // Callers see record store failures only as IOException.
                throw new IOException(rse.toString());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Retrieve the object corresponding to the specified record name
     *
     * @param recordName a record name
     * @return an object loaded from the specified record
     */
    public Object loadObject(final String recordName) {
        try {
            byte[] data = null;
            RecordStore rs = null;

            try {
                // An unknown name gives an IOException. In the per-name path a missing store or an
                // empty one also ends in an IOException, because openRecordStore is called with
                // create set to false.
                if (recordStore != null) {
                    final int recId = indexOf(recordName);
                    if (recId == -1) {
                        throw new IOException(recordName + " is unknown");
                    }
                    data = recordStore.getRecord(recId);
                } else {
                    rs = RecordStore.openRecordStore(recordName, false);
                    final RecordEnumeration records =
                            rs.enumerateRecords(null, null, false);
                    data = records.nextRecord();
                    records.destroy();
                }
            } catch (RecordStoreException rse) {
                throw new IOException(rse.toString());
            } finally {
                // Closes only a store opened here. A store that is already closed is ignored.
                try {
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (final RecordStoreNotOpenException rsnoe) {
                    // already closed
                } catch (final RecordStoreException rse) {
                    throw new IOException(rse.toString());
                }
            }
            // Deserialization runs after the store is closed and works on the copied bytes.
            return Serializer.readObject(
                    new DataInputStream(new ByteArrayInputStream(data)));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows the given throwable unchanged, letting checked exceptions pass
     * through methods that do not declare them.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
            final Throwable thrown) throws T {
        // The cast is erased, so the throwable is rethrown as is. Callers write "throw
        // sneakyThrow(t)" so their method visibly ends; nothing is ever returned.
        throw (T) thrown;
    }
}
