/*
 * STAND-IN for the phone's address book (JSR-75 PIM API): a list of contacts.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {

    Contact createContact();
}
