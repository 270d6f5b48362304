/*
 * STAND-IN for the phone's address book (JSR-75 PIM API): a list of items, kept in a file.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    String getName();

    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
