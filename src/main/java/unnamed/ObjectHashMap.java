/*
 * Implements a hash map that chains entries per bucket and rejects null keys and values. put
 * checks the load before inserting and grows the table when needed, always appending new entries
 * to the tail of a chain. A bucket index comes from the hash code with its sign bit cleared,
 * bit-masked when the table length is a power of two and reduced modulo otherwise. keys and values
 * are filled in table order, and nothing is synchronized.
 */
package unnamed;

public class ObjectHashMap {

    HashEntry[] table;

    /**
     * Counts the stored entries; put increments it and remove decrements it.
     */
    int count;

    private final int loadFactor;

    /**
     * Fixed at construction and used to pick the index formula both before and after a resize.
     */
    private final boolean powerOfTwo;

    public ObjectHashMap() {
        this(16, 75);
    }

    public ObjectHashMap(int initialCapacity, int loadFactor) {
        if (initialCapacity <= 0)
            throw new IllegalArgumentException();

        // The capacity is scaled by 100/loadFactor. With the defaults, 16*100/75 is 21 and the
        // rounded power of two is 32, so powerOfTwo is false and the table has 21 slots.
        initialCapacity *= 100;
        initialCapacity /= loadFactor;
        int real = 1;
        while (initialCapacity > real)
            real <<= 1;

        powerOfTwo = (initialCapacity == real);

        table = new HashEntry[initialCapacity];

        this.loadFactor = loadFactor;
    }

    public Object put(Object key, Object val) {
        if (key == null || val == null)
            throw new IllegalArgumentException(
                    new StringBuffer().append("HashMap cannot accept null key [")
                            .append(key).append("] or value [")
                            .append(val).append("].").toString());

        // The load is checked before the key is looked up, so replacing an existing key can also
        // trigger growth. With 21 slots and a load factor of 75, a count of 16 gives 1600/21 = 76,
        // which exceeds 75.
        if ((count * 100 / table.length) > loadFactor)
            resize();

        int hash = key.hashCode();
        int index;
        if (powerOfTwo)
            index = hash & 0x7FFFFFFF & (table.length - 1);
        else
            index = (hash & 0x7FFFFFFF) % table.length;

        HashEntry entry = table[index];

        if (entry == null) {
            entry = new HashEntry(hash, key, val);
            table[index] = entry;
            count++;
        } else {
            // The last node of the chain, so that a new key is appended at the tail.
            HashEntry last = entry;
            // search the chain for an existing key
            do {
                // When the key already exists, only its value is replaced, the count stays the
                // same, and the old value is returned.
                if (entry.key.equals(key)) {
                    Object oldValue = entry.value;
                    entry.value = val;
                    return oldValue;
                }
                last = entry;

            } while ((entry = entry.next) != null);

            last.next = new HashEntry(hash, key, val);
            count++;
        }
        return null;
    }

    public Object get(Object key) {
        if (key == null)
            throw new IllegalArgumentException();

        int index;
        if (powerOfTwo)
            index = (key.hashCode() & 0x7FFFFFFF) & (table.length - 1);
        else
            index = (key.hashCode() & 0x7FFFFFFF) % table.length;

        HashEntry entry = table[index];

        // not found
        if (entry == null)
            return null;

        // search the chain for an existing key
        do {
            if (entry.key.equals(key)) {
                return entry.value;
            }

        } while ((entry = entry.next) != null);
        return null;
    }

    /**
     * Remove and return element with given key if present.
     * 
     * @param key
     *            element key
     * @return element value
     */
    public Object remove(Object key) {
        if (key == null)
            throw new IllegalArgumentException();

        int index;
        if (powerOfTwo)
            index = (key.hashCode() & 0x7FFFFFFF) & (table.length - 1);
        else
            index = (key.hashCode() & 0x7FFFFFFF) % table.length;

        HashEntry entry = table[index];

        // not found
        if (entry == null)
            return null;

        // Tracks the preceding node so that an entry in the middle of a chain can be unlinked; a
        // head entry is unlinked through the table slot instead.
        HashEntry prev = null;
        // search the chain for an existing key
        do {
            if (entry.key.equals(key)) {
                if (prev == null)
                    table[index] = entry.next;
                else
                    prev.next = entry.next;
                count--;
                return entry.value;
            }
            prev = entry;
        } while ((entry = entry.next) != null);
        return null;
    }

    public int size() {
        return count;
    }

    public Object[] values() {
        return fillValues(new Object[count]);
    }

    /**
     * The array must have at least count slots; values are written from index 0 onward in bucket
     * order and then chain order.
     */
    public Object[] fillValues(Object[] values) {
        HashEntry o;
        int c = 0;
        for (int i = 0; i < table.length; i++) {
            if ((o = table[i]) == null)
                continue;
            do {
                values[c++] = o.value;
            } while ((o = o.next) != null);
        }
        return values;
    }

    public Object[] keys() {
        return fillKeys(new Object[count]);
    }

    public Object[] fillKeys(Object[] keys) {
        HashEntry o;
        int c = 0;
        for (int i = 0; i < table.length; i++) {
            if ((o = table[i]) == null)
                continue;
            do {
                keys[c++] = o.key;
            } while ((o = o.next) != null);
        }
        return keys;
    }

    public String toString() {
        // count*23 is only the buffer's starting capacity.
        StringBuffer result = new StringBuffer(count * 23);

        result.append(super.toString()).append('{').append('\n');
        Object[] values = values();
        for (int i = 0; i < values.length; i++) {
            result.append(values[i]).append('\n');
        }

        result.append('}');
        return result.toString();
    }

    private void resize() {
        int newSize;
        if (powerOfTwo) {
            newSize = table.length << 1;
        } else {
            // A table that is not a power of two grows to 2n−1, for example from 21 to 41, and
            // keeps using the modulo index.
            newSize = (table.length << 1) - 1;
        }
        HashEntry[] newTable = new HashEntry[newSize];
        HashEntry oldEntry;

        for (int i = 0; i < table.length; i++) {
            oldEntry = table[i];
            while (oldEntry != null) {
                int index;
                if (powerOfTwo)
                    index = (oldEntry.hash & 0x7FFFFFFF) & (newTable.length - 1);
                else
                    index = (oldEntry.hash & 0x7FFFFFFF) % newTable.length;

                HashEntry newEntry = newTable[index];
                if (newEntry == null)
                    newTable[index] = oldEntry;
                else {
                    // Each moved entry is appended at the tail, so entries landing in the same new
                    // bucket keep their old relative order.
                    while (newEntry.next != null)
                        newEntry = newEntry.next;
                    newEntry.next = oldEntry;
                }
                HashEntry nextOldEntry = oldEntry.next;
                // The old link is saved first and then cleared, so the moved entry does not drag
                // its former chain into the new bucket.
                oldEntry.next = null;
                oldEntry = nextOldEntry;
            }
        }

        table = newTable;
    }
}
