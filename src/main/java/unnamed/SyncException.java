/*
 * A checked exception that carries no message and no cause.
 */
package unnamed;

public class SyncException extends Exception {
    public SyncException() {
        super();
    }
}
