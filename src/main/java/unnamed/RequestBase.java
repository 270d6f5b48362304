package unnamed;

/**
 * The base of the texts sent on the user's behalf (an invitation with its link): it gives the
 * text, and is told when sending starts, of each text sent, and when sending stops.
 */
public abstract class RequestBase implements Callback {

    /** The text the messages carry. */
    public abstract String getUrl();

    public void onStart() {
    }

    public void onResult(Content message, String number) {
    }

    public void onStop() {
    }
}
