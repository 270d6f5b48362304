package unnamed;

/**
 * An attribute that a reply does not carry.
 */
public class MissingFieldException extends Exception {
}
