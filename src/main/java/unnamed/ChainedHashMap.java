package unnamed;

/**
 * HashMap is a data structure that associates keys to values, which uses an
 * array of linked lists (or chains) to store entries. Keys and values need
 * not be Strings, but neither can be null.
 */
public class ChainedHashMap {
    HashEntry[] table;
    int size;
    private final int loadFactor;
    private final boolean isPowerOfTwo;

    /**
     * Constructs a new empty HashMap with the default size and load factor.
     */
    public ChainedHashMap() {
        this(16, 75);
    }

    /**
     * Constructs a new HashMap with the specified size and load factor (in
     * percent).
     *
     * @param size the initial size of the HashMap
     */
    public ChainedHashMap(int size, int loadFactor) {
        if (size <= 0) {
            throw new IllegalArgumentException();
        }
        int capacity = 1;
        // The requested size is scaled by the load factor so the table starts large enough to hold
        // it without an early resize. Example: 16 entries at 75 percent gives 16 * 100 / 75 = 21
        // slots.
        size = size * 100 / loadFactor;
        // Finds the smallest power of two not below the scaled size; it only serves to tell
        // whether that size is itself a power of two.
        while (size > capacity) {
            capacity <<= 1;
        }
        // When true, indexes are taken with a bit mask instead of a modulo; resize keeps the table
        // in the same kind.
        isPowerOfTwo = capacity == size;
        table = new HashEntry[size];
        this.loadFactor = loadFactor;
    }

    /**
     * Put a value in this HashMap with the specified key.
     */
    public Object put(Object key, Object value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException("HashMap cannot accept null key [" + key + "] or value [" + value + "].");
        }
        // Checked before every insert, including replacements of an existing key; integer division
        // rounds the percentage down. Example: 16 entries in 21 slots gives 76, which exceeds 75.
        if ((size * 100 / table.length) > loadFactor) {
            resize();
        }
        int hash = key.hashCode();
        int index;
        if (isPowerOfTwo) {
            // Clearing the sign bit keeps the index non-negative for negative hash codes; with a
            // power-of-two length the mask gives the same result as the remainder.
            index = (hash & 0x7FFFFFFF) & (table.length - 1);
        } else {
            index = (hash & 0x7FFFFFFF) % table.length;
        }
        HashEntry entry = table[index];
        if (entry == null) {
            entry = new HashEntry(hash, key, value);
            table[index] = entry;
            size++;
            return null;
        }
        HashEntry last;
        do {
            // An equal key keeps its entry and chain position; only the value is replaced and the
            // old one returned, so size does not change.
            if (entry.key.equals(key)) {
                Object result = entry.value;
                entry.value = value;
                return result;
            }
            last = entry;
            entry = entry.next;
        } while (entry != null);

        // New keys are appended at the tail of the chain.
        last.next = new HashEntry(hash, key, value);
        size++;
        return null;
    }

    /**
     * Return the value of this HashMap at the specified key.
     */
    public Object get(Object key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }
        int index;
        if (isPowerOfTwo) {
            index = (key.hashCode() & 0x7FFFFFFF) & (table.length - 1);
        } else {
            index = (key.hashCode() & 0x7FFFFFFF) % table.length;
        }
        HashEntry entry = table[index];
        if (entry == null) {
            return null;
        }
        do {
            if (entry.key.equals(key)) {
                return entry.value;
            }
            entry = entry.next;
        } while (entry != null);
        return null;
    }

    /**
     * Remove the key/value pair from this hash map that has the specified key.
     */
    public Object remove(Object key) {
        if (key == null) {
            throw new IllegalArgumentException();
        }
        int index;
        if (isPowerOfTwo) {
            index = (key.hashCode() & 0x7FFFFFFF) & (table.length - 1);
        } else {
            index = (key.hashCode() & 0x7FFFFFFF) % table.length;
        }
        HashEntry entry = table[index];
        if (entry == null) {
            return null;
        }
        HashEntry last = null;
        do {
            if (entry.key.equals(key)) {
                // Removing the head moves the bucket to the next entry; otherwise the predecessor
                // is relinked past the removed one.
                if (last == null) {
                    table[index] = entry.next;
                } else {
                    last.next = entry.next;
                }
                size--;
                return entry.value;
            }
            last = entry;
            entry = entry.next;
        } while (entry != null);
        return null;
    }

    /**
     * Return the int number of key/value pairs in this HashMap.
     */
    public int size() {
        return size;
    }

    /**
     * Remove all key/value entries from this HashMap.
     */
    public void clear() {
        for (int i = 0; i < table.length; i++) {
            table[i] = null;
        }
        size = 0;
    }

    /**
     * Return an array of the values contained in this HashMap.
     */
    public Object[] values() {
        return values(new Object[size]);
    }

    /**
     * Fills the array in table order, not insertion order; it must hold at least size elements.
     */
    public Object[] values(Object[] values) {
        int valuesIndex = 0;
        for (int i = 0; i < table.length; i++) {
            HashEntry entry = table[i];
            while (entry != null) {
                values[valuesIndex] = entry.value;
                valuesIndex++;
                entry = entry.next;
            }
        }
        return values;
    }

    /**
     * Return an array of the keys contained in this HashMap.
     */
    public Object[] keys() {
        return keys(new Object[size]);
    }

    public Object[] keys(Object[] keys) {
        int keysIndex = 0;
        for (int i = 0; i < table.length; i++) {
            HashEntry entry = table[i];
            while (entry != null) {
                keys[keysIndex] = entry.key;
                keysIndex++;
                entry = entry.next;
            }
        }
        return keys;
    }

    /**
     * Return the string representation of this HashMap.
     */
    public String toString() {
        StringBuffer result = new StringBuffer(size * 23);
        result.append(super.toString());
        result.append("{\n");
        Object[] values = values();
        int lastIndex = values.length;
        for (int i = 0; i < lastIndex; i++) {
            result.append(values[i]);
            result.append('\n');
        }
        result.append('}');
        return result.toString();
    }

    /**
     * Double the table size (minus one when it is not a power of two) and
     * rehash all key/value pairs into the new table. Used in put when the
     * fill percentage exceeds the load factor.
     */
    private void resize() {
        int size;
        if (isPowerOfTwo) {
            // Doubling keeps a power-of-two table a power of two, and 2n - 1 keeps the other kind
            // odd, so isPowerOfTwo stays valid.
            size = table.length << 1;
        } else {
            size = (table.length << 1) - 1;
        }
        HashEntry[] tab = new HashEntry[size];
        // Entries are moved rather than recreated, using the stored hash so hashCode is not called
        // again; each goes to the tail of its new chain.
        for (int i = 0; i < table.length; i++) {
            HashEntry e = table[i];
            while (e != null) {
                int index;
                if (isPowerOfTwo) {
                    index = (e.hash & 0x7FFFFFFF) & (tab.length - 1);
                } else {
                    index = (e.hash & 0x7FFFFFFF) % tab.length;
                }
                HashEntry next = tab[index];
                if (next == null) {
                    tab[index] = e;
                } else {
                    while (next.next != null) {
                        next = next.next;
                    }
                    next.next = e;
                }
                HashEntry temp = e;
                e = e.next;
                // Detaching the moved entry keeps it from dragging its old successors into the new
                // chain.
                temp.next = null;
            }
        }
        table = tab;
    }


}
