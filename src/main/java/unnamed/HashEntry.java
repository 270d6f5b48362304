package unnamed;

/**
 * One entry in a chain of a hash map's table.
 */
class HashEntry {
    int hash;
    Object key;
    Object value;
    HashEntry next;

    HashEntry(int hash, Object key, Object value) {
        this.hash = hash;
        this.key = key;
        this.value = value;
    }
}
