package unnamed;

/**
 * The program-wide sink for error codes: each reported code goes to the installed handler.
 */
public final class ErrorReporter {
    private static ShortCallback handler;

    private ErrorReporter() {
    }

    public static void install(ShortCallback callback) {
        handler = callback;
    }

    /** Codes reported before a handler is installed are dropped. */
    public static void report(short code) {
        ShortCallback h = handler;
        if (h != null) {
            h.accept(code);
        }
    }
}
