package unnamed;

/**
 * The public key that verifies the signed JAD attributes. The key is the maker's and is not in the
 * sources, so no instance holds one: verification refuses (see BlindSignatureVerifier).
 */
public class KeyParameters {
}
