/*
 * Sends the saved usage statistics under the "ploul" service and resets them once the server
 * answers OK. showResult decides whether errors and the success alert are shown, and the false
 * form that UploadTask.onSuccess queues runs silently.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UsageStatsUpload extends UploadTask {

    private UsageStats stats;
    private boolean showResult;

    public UsageStatsUpload(final boolean showResult) {
        super("ploul",
                "Your Contavos are being sent.",
                "Contavos transmission has failed",
                "Your Contavos have been sent.",
                "Contavos transmitted");
        // Captures the SaveData stats object at construction, and the stats are later written from
        // and reset on that object.
        stats = SaveData.getInstance().getOsState();
        this.showResult = showResult;
    }

    /**
     * The no-argument form shows results.
     */
    public UsageStatsUpload() {
        this(true);
    }

    public void writeRequest(final OutputStream out) throws IOException {
        stats.writeXml(out);
    }

    public void onError(final Throwable t) {
        if (showResult) {
            super.onError(t);
        }
    }

    public void readResponse(InputStream in) throws IOException {
        super.readResponse(in);

        // A non-OK status keeps the stats, so a later upload sends them again.
        if (status != 0) {
            if (showResult) {
                showError();
            }
            return;
        }
        stats.reset();
        if (showResult) {
            successMessage =
                    "Your Contavos have been sent.";
            super.onSuccess();
        }
    }
}
