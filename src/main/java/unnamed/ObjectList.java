/*
 * Keeps objects in insertion order in a Vector and delegates to it; lookups and removals by object
 * use equals, and a bad index throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import java.util.Vector;

/**
 * A growable list of objects.
 */
public class ObjectList {
    private final Vector elements;

    public ObjectList() {
        elements = new Vector();
    }

    public ObjectList(int capacity) {
        elements = new Vector(capacity);
    }

    public void add(Object o) {
        elements.addElement(o);
    }

    public void addAll(ObjectList other) {
        for (int i = 0; i < other.size(); i++) {
            elements.addElement(other.get(i));
        }
    }

    /**
     * Accepts 0 to size(); size() appends, and later elements shift up by one.
     */
    public void insert(int index, Object o) {
        elements.insertElementAt(o, index);
    }

    public Object get(int index) {
        return elements.elementAt(index);
    }

    public void set(int index, Object o) {
        elements.setElementAt(o, index);
    }

    /**
     * The element is read before removal so it can be returned; later elements shift down by one.
     */
    public Object remove(int index) {
        Object o = elements.elementAt(index);
        elements.removeElementAt(index);
        return o;
    }

    public Object removeAt(int index) {
        return remove(index);
    }

    /**
     * Only the first equal element is removed; false when none matches.
     */
    public boolean remove(Object o) {
        return elements.removeElement(o);
    }

    public int indexOf(Object o) {
        return elements.indexOf(o);
    }

    public boolean contains(Object o) {
        return elements.contains(o);
    }

    public void clear() {
        elements.removeAllElements();
    }

    public int size() {
        return elements.size();
    }

    public Object[] toArray() {
        // A new array of exactly size() slots; the elements themselves are shared, not copied.
        Object[] out = new Object[elements.size()];
        elements.copyInto(out);
        return out;
    }

    /** Fills the given array, which must hold size() elements, and returns it. */
    public Object[] toArray(Object[] out) {
        // A longer array keeps its slots past size() unchanged.
        elements.copyInto(out);
        return out;
    }
}
