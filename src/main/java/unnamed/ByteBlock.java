package unnamed;

/**
 * A signature or blinding block as SignatureUtil cuts it from the signed data. Verification needs
 * the maker's key, which is not in the sources (see BlindSignatureVerifier).
 */
public class ByteBlock {
    private final byte[] bytes;

    public ByteBlock(byte[] bytes) {
        this.bytes = bytes;
    }
}
