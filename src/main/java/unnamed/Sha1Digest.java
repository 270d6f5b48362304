/*
 * Computes SHA-1 over input fed as 32-bit words. processBlock packs four big-endian bytes into the
 * schedule array w, and every sixteenth word triggers completeDigest. completeDigest expands w to
 * 80 words, runs the 80 rounds and adds the result into h0 to h4. processLength writes the 64-bit
 * bit count into words 14 and 15. doFinal calls the superclass's finish, packs the five state
 * words big-endian into 20 bytes and resets, so the object can be reused.
 */
package unnamed;

/**
 * SHA-1 message digest producing a 20-byte hash.
 */
public class Sha1Digest extends Digest {
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    /**
     * Message schedule: slots 0 to 15 hold the current block's words, and completeDigest fills 16
     * to 79.
     */
    private int[] w;
    /**
     * Number of words already stored for the current block; it is 0 to 15 between calls.
     */
    private int wOffset;

    public Sha1Digest() {
        this.w = new int[80];
        this.reset();
    }

    public int getDigestLength() {
        return 20;
    }

    protected void processBlock(final byte[] in, final int inOff) {
        // Combines bytes big-endian, so 0x61 0x62 0x63 0x80 become the word 0x61626380.
        this.w[this.wOffset++] = ((in[inOff] & 0xFF) << 24 | (in[inOff + 1] & 0xFF) << 16 | (in[inOff + 2] & 0xFF) << 8 | (in[inOff + 3] & 0xFF));
        if (this.wOffset == 16) {
            completeDigest();
        }
    }

    private void packInt(final int v, final byte[] out, int outOff) {
        out[outOff++] = (byte)(v >>> 24);
        out[outOff++] = (byte)(v >>> 16);
        out[outOff++] = (byte)(v >>> 8);
        out[outOff++] = (byte)v;
    }

    protected void processLength(final long bitLength) {
        // Words 14 and 15 must be free for the length. If more than 14 words are filled, the block
        // is compressed first and the length goes into the fresh, zeroed block.
        if (this.wOffset > 14) {
            completeDigest();
        }
        this.w[14] = (int)(bitLength >>> 32);
        // The int cast keeps the low 32 bits and the shift above supplies the high 32.
        this.w[15] = (int)(bitLength & 0xFFFFFFFFFFFFFFFFL);
    }

    public int doFinal(final byte[] out, final int outOff) {
        this.finish();
        this.packInt(this.h0, out, outOff);
        this.packInt(this.h1, out, outOff + 4);
        this.packInt(this.h2, out, outOff + 8);
        this.packInt(this.h3, out, outOff + 12);
        this.packInt(this.h4, out, outOff + 16);
        // Restores the initial state so the next message starts fresh.
        this.reset();
        return 20;
    }

    public void reset() {
        super.reset();
        // The standard SHA-1 initial hash values, written as signed ints.
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.h3 = 271733878;
        this.h4 = -1009589776;
        this.wOffset = 0;
        // Zeroes all 80 schedule words, so unfilled slots read as 0.
        for (int i = 0; i != this.w.length; ++i) {
            this.w[i] = 0;
        }
    }

    private int choose(final int x, final int y, final int z) {
        // Each result bit comes from y where x has a 1 and from z where x has a 0.
        return (x & y) | (~x & z);
    }

    private int parity(final int x, final int y, final int z) {
        return x ^ y ^ z;
    }

    private int majority(final int x, final int y, final int z) {
        // Each result bit is set when at least two of the inputs have it set.
        return (x & y) | (x & z) | (y & z);
    }

    protected void completeDigest() {
        // Expands 16 words to 80; each new word is the XOR of four earlier ones rotated left by 1.
        for (int t = 16; t < 80; ++t) {
            final int x = this.w[t - 3] ^ this.w[t - 8] ^ this.w[t - 14] ^ this.w[t - 16];
            this.w[t] = (x << 1 | x >>> 31);
        }
        int a = this.h0;
        int b = this.h1;
        int c = this.h2;
        int d = this.h3;
        int e = this.h4;
        int t2 = 0;
        // Each pass does five rounds and rotates the roles of a to e instead of moving values, so
        // four passes cover 20 rounds. Across the four stages t2 runs from 0 to 80, using the
        // choose function and the first SHA-1 round constant here.
        for (int i = 0; i < 4; ++i) {
            e += (a << 5 | a >>> 27) + this.choose(b, c, d) + this.w[t2++] + 1518500249;
            b = (b << 30 | b >>> 2);
            d += (e << 5 | e >>> 27) + this.choose(a, b, c) + this.w[t2++] + 1518500249;
            a = (a << 30 | a >>> 2);
            c += (d << 5 | d >>> 27) + this.choose(e, a, b) + this.w[t2++] + 1518500249;
            e = (e << 30 | e >>> 2);
            b += (c << 5 | c >>> 27) + this.choose(d, e, a) + this.w[t2++] + 1518500249;
            d = (d << 30 | d >>> 2);
            a += (b << 5 | b >>> 27) + this.choose(c, d, e) + this.w[t2++] + 1518500249;
            c = (c << 30 | c >>> 2);
        }
        // Rounds 20 to 39 use parity and the second round constant.
        for (int i = 0; i < 4; ++i) {
            e += (a << 5 | a >>> 27) + this.parity(b, c, d) + this.w[t2++] + 1859775393;
            b = (b << 30 | b >>> 2);
            d += (e << 5 | e >>> 27) + this.parity(a, b, c) + this.w[t2++] + 1859775393;
            a = (a << 30 | a >>> 2);
            c += (d << 5 | d >>> 27) + this.parity(e, a, b) + this.w[t2++] + 1859775393;
            e = (e << 30 | e >>> 2);
            b += (c << 5 | c >>> 27) + this.parity(d, e, a) + this.w[t2++] + 1859775393;
            d = (d << 30 | d >>> 2);
            a += (b << 5 | b >>> 27) + this.parity(c, d, e) + this.w[t2++] + 1859775393;
            c = (c << 30 | c >>> 2);
        }
        // Rounds 40 to 59 use majority and the third round constant, written here as a negative
        // int.
        for (int i = 0; i < 4; ++i) {
            e += (a << 5 | a >>> 27) + this.majority(b, c, d) + this.w[t2++] - 1894007588;
            b = (b << 30 | b >>> 2);
            d += (e << 5 | e >>> 27) + this.majority(a, b, c) + this.w[t2++] - 1894007588;
            a = (a << 30 | a >>> 2);
            c += (d << 5 | d >>> 27) + this.majority(e, a, b) + this.w[t2++] - 1894007588;
            e = (e << 30 | e >>> 2);
            b += (c << 5 | c >>> 27) + this.majority(d, e, a) + this.w[t2++] - 1894007588;
            d = (d << 30 | d >>> 2);
            a += (b << 5 | b >>> 27) + this.majority(c, d, e) + this.w[t2++] - 1894007588;
            c = (c << 30 | c >>> 2);
        }
        // Rounds 60 to 79 use parity and the fourth round constant, also written as a negative
        // int.
        for (int i = 0; i <= 3; ++i) {
            e += (a << 5 | a >>> 27) + this.parity(b, c, d) + this.w[t2++] - 899497514;
            b = (b << 30 | b >>> 2);
            d += (e << 5 | e >>> 27) + this.parity(a, b, c) + this.w[t2++] - 899497514;
            a = (a << 30 | a >>> 2);
            c += (d << 5 | d >>> 27) + this.parity(e, a, b) + this.w[t2++] - 899497514;
            e = (e << 30 | e >>> 2);
            b += (c << 5 | c >>> 27) + this.parity(d, e, a) + this.w[t2++] - 899497514;
            d = (d << 30 | d >>> 2);
            a += (b << 5 | b >>> 27) + this.parity(c, d, e) + this.w[t2++] - 899497514;
            c = (c << 30 | c >>> 2);
        }
        // Adds this block's result into the running state, wrapping modulo 2^32 through int
        // overflow.
        this.h0 += a;
        this.h1 += b;
        this.h2 += c;
        this.h3 += d;
        this.h4 += e;
        // Clears the first 16 words so the next block, including a block that holds only the
        // length, starts from zeros.
        this.wOffset = 0;
        for (int i = 0; i < 16; ++i) {
            this.w[i] = 0;
        }
    }
}
