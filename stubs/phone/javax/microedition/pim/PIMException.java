/*
 * STAND-IN for the phone's address book (JSR-75 PIM API): the exception its calls throw.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

    public PIMException(String message) {
        super(message);
    }
}
