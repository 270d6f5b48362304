package unnamed;

public final class AlphaUtil {
    private AlphaUtil() {
    }

    /**
     * Gives every pixel that is not fully transparent the alpha, in place. Transparent pixels stay
     * transparent, so the area around the content never shows.
     */
    public static void applyAlpha(int alpha, int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            if ((argb[i] & 0xff000000) != 0) argb[i] = (alpha << 24) | (argb[i] & 0xffffff);
        }
    }
}
