package unnamed;

/**
 * A screen that an alert reports back to: test() gets the alert being closed, or null when the
 * screen is shown, and tells whether to go on; run() is sent to the screen that comes next.
 */
public interface AlertCallback {
    boolean test(AlertScreen alert);

    void run();
}
