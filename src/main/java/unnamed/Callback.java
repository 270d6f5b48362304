/*
 * Listener with start and stop notifications, plus a result callback that carries a Content and a
 * number string.
 */
package unnamed;

public interface Callback {

    void onStart();

    void onResult(Content message, String number);

    void onStop();

}
