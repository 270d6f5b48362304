/*
 * Callback interface that hands a Controller form to its implementer.
 */
package unnamed;

public interface Callback2 {
    void accept(Controller form);
}
