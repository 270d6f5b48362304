package unnamed;

/**
 * The base of the texts sent on the user's behalf (an invitation with its link): it is told when
 * sending starts, of each text sent, and when sending stops. Each text sent earns the user the
 * points of a tick, and the points are saved when sending stops.
 */
public abstract class RequestBase implements Callback {
    private int sent;

    /** The text the messages carry. */
    public abstract String getUrl();

    public void onStart() {
        sent = 0;
    }

    public void onResult(Content message, String number) {
        sent++;
        SaveData.getInstance().getOsState().awardTick();
    }

    public void onStop() {
        if (sent > 0) {
            App.save();
        }
    }
}
