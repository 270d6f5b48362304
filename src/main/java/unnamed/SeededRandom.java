/*
 * Random whose nextInt and next draw their bytes from an EntropySource, a SHA-1 digest source by
 * default, instead of from Random's own seed state.
 */
package unnamed;

import java.util.Random;

public class SeededRandom extends Random {
    private static SeededRandom instance = new SeededRandom(new DigestEntropySource(new Sha1Digest()));

    protected EntropySource source;

    public SeededRandom() {
        super(0);
        source = new DigestEntropySource(new Sha1Digest());
        setSeed(System.currentTimeMillis());
    }

    protected SeededRandom(EntropySource e) {
        super(0);
        source = e;
    }

    public void fillBytes(byte[] b) {
        source.fillBytes(b);
    }

    public void setSeed(long seed) {
        // A zero seed is ignored, so the value 0 passed to super never reaches the source.
        if (seed != 0) {
            source.setSeed(seed);
        }
    }

    public int nextInt() {
        byte[] b = new byte[4];
        fillBytes(b);
        int n = 0;
        for (int i = 0; i < 4; ++i)
            n = (n << 8) + (b[i] & 0xFF);
        return n;
    }

    protected final int next(int bits) {
        byte[] b = new byte[(bits + 7) / 8];
        fillBytes(b);
        int n = 0;
        for (int i = 0; i < b.length; ++i)
            n = (n << 8) + (b[i] & 0xFF);
        // For bits = 10, two bytes are read and only the low 10 bits are kept.
        return n & (int) ((1L << bits) - 1);
    }
}
