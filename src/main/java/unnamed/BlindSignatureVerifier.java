package unnamed;

/**
 * Verifies a blind signature with the maker's public key. That key is not in the sources and none
 * is made here, so every verification is refused: the JAD check stays in force.
 */
public class BlindSignatureVerifier {
    private KeyParameters key;

    public void setKeys(boolean forSigning, KeyParameters key) {
        this.key = key;
    }

    public boolean verifySignature(byte[] hash, ByteBlock signature, ByteBlock blind)
            throws VerificationException {
        throw new VerificationException(key == null ? "No verification key" : "Unknown verification key");
    }
}
