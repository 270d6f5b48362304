package unnamed;

/**
 * Base of the 32-bit word digests: buffers bytes into big-endian words, counts them, and pads the
 * message (0x80, zeros to a word, then the bit length) when it is finished.
 */
public abstract class Digest {
    private final byte[] word = new byte[4];
    private int wordOffset;
    private long byteCount;

    public void updateByte(byte in) {
        word[wordOffset++] = in;
        if (wordOffset == word.length) {
            processBlock(word, 0);
            wordOffset = 0;
        }
        byteCount++;
    }

    public void updateBytes(byte[] in, int inOff, int len) {
        for (int i = 0; i < len; i++) {
            updateByte(in[inOff + i]);
        }
    }

    /** The size of the internal block in bytes, and a buffer size that holds any digest. */
    public int getBlockSize() {
        return 64;
    }

    protected void finish() {
        long bitLength = byteCount << 3;
        updateByte((byte) 128);
        while (wordOffset != 0) {
            updateByte((byte) 0);
        }
        processLength(bitLength);
        completeDigest();
    }

    public void reset() {
        byteCount = 0;
        wordOffset = 0;
        for (int i = 0; i < word.length; i++) {
            word[i] = 0;
        }
    }

    public abstract int getDigestLength();

    public abstract int doFinal(byte[] out, int outOff);

    protected abstract void processBlock(byte[] in, int inOff);

    protected abstract void processLength(long bitLength);

    protected abstract void completeDigest();
}
