/*
 * STAND-IN for the phone's address book (JSR-75 PIM API): a contact. NAME holds an array whose
 * elements NAME_FAMILY and NAME_GIVEN are the family and given names.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {

    int EMAIL = 103;
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;

    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
}
