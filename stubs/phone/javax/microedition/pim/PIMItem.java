/*
 * STAND-IN for the phone's address book (JSR-75 PIM API): an item's fields, each holding one or
 * more values (a string or an array of strings) with attributes; commit() stores the item.
 */
package javax.microedition.pim;

public interface PIMItem {

    int ATTR_NONE = 0;

    int countValues(int field);

    String getString(int field, int index);

    void addString(int field, int attributes, String value);

    String[] getStringArray(int field, int index);

    void commit() throws PIMException;
}
