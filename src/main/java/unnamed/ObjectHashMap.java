package unnamed;

public class ObjectHashMap {

    HashEntry[] table;

    int count;

    private final int loadFactor;

    private final boolean powerOfTwo;

    public ObjectHashMap() {
        this(16, 75);
    }

    /**
     * loadFactor is a percentage and must be nonzero. Defaults: 16 * 100 / 75 = 21, which rounds
     * up to 32, so powerOfTwo is false and the table has 21 slots.
     */
    public ObjectHashMap(int initialCapacity, int loadFactor) {
        if (initialCapacity <= 0)
            throw new IllegalArgumentException();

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

        // With 21 slots and a load factor of 75, the 17th insertion resizes, since 16 * 100 / 21 =
        // 76.
        if ((count * 100 / table.length) > loadFactor)
            resize();

        int key_hash = key.hashCode();
        int index;
        if (powerOfTwo)
            index = key_hash & 0x7FFFFFFF & (table.length - 1);
        else
            index = (key_hash & 0x7FFFFFFF) % table.length;

        HashEntry rr = table[index];

        if (rr == null) {
            rr = new HashEntry(key_hash, key, val);
            table[index] = rr;
            count++;
        } else {
            // A one-element holder tracking the last node of the chain, so that a new key is
            // appended at the tail.
            HashEntry[] head = new HashEntry[] { rr };
            // search the chain for an existing key
            do {
                // An existing key keeps its entry and count; only the value is replaced, and the
                // old value is returned.
                if (rr.key.equals(key)) {
                    Object oldValue = rr.value;
                    rr.value = val;
                    return oldValue;
                }
                head[0] = rr;

            } while ((rr = rr.next) != null);

            head[0].next = new HashEntry(key_hash, key, val);
            count++;
        }
        return null;
    }

    public Object get(Object key) {
        if (key == null)
            throw new IllegalArgumentException();

        int key_hash;
        if (powerOfTwo)
            key_hash = (key.hashCode() & 0x7FFFFFFF) & (table.length - 1);
        else
            key_hash = (key.hashCode() & 0x7FFFFFFF) % table.length;

        HashEntry rr = table[key_hash];

        // not found
        if (rr == null)
            return null;

        // search the chain for an existing key
        do {
            if (rr.key.equals(key)) {
                return rr.value;
            }

        } while ((rr = rr.next) != null);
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

        int key_hash;
        if (powerOfTwo)
            key_hash = (key.hashCode() & 0x7FFFFFFF) & (table.length - 1);
        else
            key_hash = (key.hashCode() & 0x7FFFFFFF) % table.length;

        HashEntry rr = table[key_hash];

        // not found
        if (rr == null)
            return null;

        HashEntry prev = null;
        // search the chain for an existing key
        do {
            if (rr.key.equals(key)) {
                // Unlinks the entry either from the bucket head or from its predecessor.
                if (prev == null)
                    table[key_hash] = rr.next;
                else
                    prev.next = rr.next;
                count--;
                return rr.value;
            }
            prev = rr;
        } while ((rr = rr.next) != null);
        return null;
    }

    public int size() {
        return count;
    }

    public Object[] values() {
        return fillValues(new Object[count]);
    }

    /**
     * The array must have at least count slots. Order follows bucket order, then chain order.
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
            // A table that is not a power of two grows to 2n - 1 (21 becomes 41). A power-of-two
            // table doubles, so masking stays valid.
            newSize = (table.length << 1) - 1;
        }
        HashEntry[] newTable = new HashEntry[newSize];
        HashEntry oldEntry;

        for (int i = 0; i < table.length; i++) {
            oldEntry = table[i];
            while (oldEntry != null) {
                int key_hash;
                if (powerOfTwo)
                    key_hash = (oldEntry.hash & 0x7FFFFFFF) & (newTable.length - 1);
                else
                    key_hash = (oldEntry.hash & 0x7FFFFFFF) % newTable.length;

                HashEntry newEntry = newTable[key_hash];
                if (newEntry == null)
                    newTable[key_hash] = oldEntry;
                else {
                    while (newEntry.next != null)
                        newEntry = newEntry.next;
                    newEntry.next = oldEntry;
                }
                // Each entry is detached before it moves, so chains in the new table do not drag
                // stale successors with them. Entries are appended at the tail, which preserves
                // their relative order.
                HashEntry nextOldEntry = oldEntry.next;
                oldEntry.next = null;
                oldEntry = nextOldEntry;
            }
        }

        table = newTable;
    }
}
