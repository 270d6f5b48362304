package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;

/**
 * Tells the data server which version runs here, in the background at start. When the server
 * knows a newer one, the download offer is shown: "Go to" opens its page and quits.
 */
public class VersionPing extends UploadTask {
    private final boolean firstPing;

    /**
     * @param firstPing true until a ping has once succeeded on this phone
     */
    public VersionPing(boolean firstPing) {
        super("ver", "", "Version check failed", null, "");
        this.firstPing = firstPing;
    }

    /** Sends without the loading page: the user goes on with the main menu. */
    public void start() {
        schedule();
    }

    public void writeRequest(OutputStream out) throws IOException {
        StringBuffer xml = new StringBuffer("<VER v=\"1\">");
        if (firstPing) {
            xml.append("<F/>");
        }
        xml.append("<V>").append(App.getVersionCode()).append("</V></VER>");
        out.write(xml.toString().getBytes(EncodingUtil.getEncoding()));
    }

    public void readResponse(InputStream in) throws IOException {
        super.readResponse(in);
        if (status != 0) {
            return;
        }
        int latest = 0;
        String url = null;
        String tag = null;
        for (int event = reader.next(); event != 1; event = reader.next()) {
            if (event == 2) {
                tag = reader.getName();
            } else if (event == 4 && "V".equals(tag)) {
                latest = Integer.parseInt(reader.getText());
            } else if (event == 4 && "U".equals(tag)) {
                url = reader.getText();
            }
        }
        SaveData data = SaveData.getInstance();
        data.setPingEnabled(true);
        data.flush();
        if (latest > App.getVersionCode() && url != null) {
            AlertScreen offer = (AlertScreen) appContext.getForms().getForm(FormFactory.FORM_ALERT);
            offer.setNavigateOnce(false);
            offer.setTitle("New version");
            offer.setMessage("A new version of the application is available.");
            offer.showAsMessage();
            offer.setUrl(url);
            offer.showDownloadPage();
            appContext.formFactory.pushForm(appContext.getDisplay().getCurrent());
            appContext.getDisplay().setCurrent(offer);
        }
    }

    /** A failed ping is not shown: the ping flag stays unset and the next start sends it again. */
    public void onError(Throwable t) {
    }
}
