package unnamed;

/**
 * A signature or signed block that does not verify.
 */
public class VerificationException extends Exception {

    public VerificationException() {
    }

    public VerificationException(String message) {
        super(message);
    }
}
