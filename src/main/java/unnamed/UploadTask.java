/*
 * Base for one server request: it shows the shared loading form, queues itself through
 * SessionData.scheduleUnique under its service name, and then handles the reply. readResponse
 * scans the XML for an OK, NOK or E tag. It leaves a status (0 for success, -1 when none is found,
 * otherwise the NOK e code) and may leave a server message, which subclasses test before calling
 * onSuccess or the error dialogs. The success, error and warning paths all use the FORM_ALERT
 * form, and a nextIndex other than -1 is passed on as the alert's next index with navigate-once
 * set. cancel, onComplete, onFailure and writeAttachment do nothing here.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public abstract class UploadTask implements ResponseHandler {

    protected String loadingLabel;
    /**
     * When this is null, onError shows the alert without setting its title or message.
     */
    protected String transmissionFailedText = "Transmission has failed.\n" +
            "Check that your telephone is correctly set to access the " +
            "data network (Wap/Internet).\nFurther information on contavo.example.";
    protected String failureTitle;
    protected String successMessage;
    protected String doneTitle;
    protected String service;
    protected String serverErrorText =
            "The server has reported an error. Please contact us on contavo.example.";
    protected String serverErrorTitle = "Server error";
    /**
     * -1 means the alerts get no next index.
     */
    protected byte nextIndex;
    protected LoadingForm page;
    protected App appContext;
    protected FormFactory forms;
    /**
     * -1 before a reply is parsed or when the reply has no result tag, 0 for OK, otherwise the NOK
     * e code. -128 selects the maintenance message, and 100 or more with a server message counts
     * as a denial.
     */
    protected int status;
    protected XmlReader reader;
    protected String serverMessage;

    public UploadTask(final String service,
            final String loadingLabel,
            final String failureTitle,
            final String successMessage,
            final String doneTitle) {

        this.nextIndex = -1;
        this.status = -1;
        this.serverMessage = null;
        this.failureTitle = failureTitle;
        this.successMessage = successMessage;
        this.doneTitle = doneTitle;
        this.service = service;
        this.loadingLabel = loadingLabel;
        this.appContext = App.getInstance();
        this.forms = appContext.getForms();
        // The loading form is looked up once, at construction.
        page =
                ((LoadingForm) forms.getForm(FormFactory.FORM_LOADING));
    }

    protected void prepareRequest() {
        page.setLabel(loadingLabel);
        // The screen shown before the loading page is pushed onto the form stack.
        forms.pushForm(appContext.getCanvas().getCurrent());
        appContext.getCanvas().setCurrent(page);
    }

    public LoadingForm getPage() {
        return page;
    }

    public void run() {
        prepareRequest();
        schedule();
    }

    /** Shows the loading page and sends the request; the reply comes back on another thread. */
    public void start() throws IOException {
        run();
    }

    public void schedule() {
        try {
            // Destination 0 is always used. A RuntimeException, such as the one SessionData.get
            // throws before init, is swallowed, and then no task is queued.
            SessionData.scheduleUnique(service, 0, this);
        } catch (RuntimeException e) {
        }
    }

    public void readResponse(final InputStream in) throws IOException {
        reader = new XmlReader(new InputStreamReader(in, EncodingUtil.getEncoding()));
        int eventType;
        String text = null;

        // Reset so that a reply without a result tag leaves -1.
        status = -1;

        // event 1 ends the document, event 2 starts a tag
        for (eventType = 0;
                eventType != 1;
                eventType = reader.next()) {

            if (eventType == 2) {
                text = reader.readText();
                if (text != null) {
                    // OK ends the scan at once with status 0.
                    if (text.equals("OK")) {
                        status = 0;
                        return;
                    } else if (text.equals("NOK")) {
                        // A NOK with e="105" sets status 105. A non-numeric code returns with
                        // status left at -1. Without an e attribute the scan goes on, so a later E
                        // tag can still supply a message.
                        text = reader.getAttribute("e");
                        if (text != null) {
                            try {
                                status = Integer.parseInt(text);
                            } catch (NumberFormatException e) {
                                return;
                            }
                        }
                    } else if (text.equals("E")) {
                        // Reads the event after the E tag and keeps its text as the server
                        // message.
                        reader.next();
                        serverMessage = reader.getText();
                        return;
                    }
                }
            }
        }
    }

    protected boolean handleDenied() {
        // Needs both a status of 100 or more and a server message. It replaces this task's error
        // title and text, then shows the error as a plain message.
        if (status >= 100) {
            if (serverMessage != null) {
                serverErrorTitle = "Denied";
                serverErrorText = serverMessage;
                showError();
                return true;
            }
        }
        return false;
    }

    public void skipToEnd() {
        // event 3 ends a tag, event 1 ends the document
        if (reader.getEventType() != 3) {
            int depth = reader.getDepth();
            int eventType;
            while (true) {
                eventType = reader.next();
                if (eventType == 3) {
                    if (depth > reader.getDepth()) {
                        break;
                    }
                } else if (eventType == 1) {
                    break;
                }
            }
        }
    }

    public void onError(final Throwable t) {
        // Data is saved before any alert is shown.
        App.save();
        final SaveData dat = SaveData.getInstance();
        final AlertScreen d =
                (AlertScreen) appContext.getForms().getForm(FormFactory.FORM_ALERT);
        d.setNavigateOnce(false);

        // The checks run in order: a ServerException shows the maintenance text, pending account
        // changes show a warning and clear the server dirty flag, and otherwise the transmission
        // failure text is shown.
        if (t instanceof ServerException) {
            // Server is down
            d.setMessage(
                    "The server is undergoing maintenance.\n" +
                    "Your request cannot be treated at this time.\n" +
                    "Please try later.");
            d.setTitle(serverErrorTitle);
        } else if (dat.hasChanges()) {
            d.setTitle("Account warning");
            d.setMessage(dat.getServerName());
            d.setKind((byte) 1);
            dat.clearServerDirty();
        } else if (transmissionFailedText != null) {
            d.setTitle(failureTitle);
            d.setMessage(transmissionFailedText);
        }
        d.showAsMessage();
        appContext.getCanvas().setCurrent(d);
    }

    public void onSuccess() {
        App.save();
        final SaveData dat = SaveData.getInstance();
        AlertScreen warningAlert = null;

        // Pending account changes produce a warning alert before the success alert is built.
        if (dat.hasChanges()) {
            warningAlert =
                    (AlertScreen) appContext.getForms().getForm(FormFactory.FORM_ALERT);
            warningAlert.setTitle("Account warning");
            warningAlert.setMessage(dat.getServerName());
            warningAlert.setKind((byte) 1);
            warningAlert.showAsMessage();
            dat.clearServerDirty();
            if (nextIndex != -1) {
                warningAlert.setNavigateOnce(true);
                warningAlert.setNextIndex(nextIndex);
            } else {
                warningAlert.setNavigateOnce(false);
            }
        }
        // Show success message, if any
        if (successMessage != null) {
            final AlertScreen d =
                    (AlertScreen) appContext.getForms().getForm(FormFactory.FORM_ALERT);
            // With a warning, the success alert leads to it. Without one, it leads to nextIndex
            // when that is set, or to nothing.
            if (warningAlert != null) {
                d.setNavigateOnce(true);
                d.setNextScreen(warningAlert);
            } else if (nextIndex != -1) {
                d.setNavigateOnce(true);
                d.setNextIndex(nextIndex);
            } else {
                d.setNavigateOnce(false);
            }
            d.setTitle(doneTitle);
            d.setMessage(successMessage);
            d.initOkCommand();
            d.showAsMessage();
            appContext.getCanvas().setCurrent(d);
        } else if (warningAlert != null) {
            appContext.getCanvas().setCurrent(warningAlert);
        }

        // Upload pending usage stats, if any
        if (!(this instanceof UsageStatsUpload)) {
            if (SaveData.getInstance().getOsState().hasChanges()) {
                try {
                    final UsageStatsUpload task = new UsageStatsUpload(false);
                    SessionData.scheduleUnique(task.service, 0, task);
                } catch (RuntimeException e) {
                }
            }
        }
    }

    protected void showError() {
        showErrorDialog(false);
    }

    /**
     * The message is chosen in order: status -128 gives the maintenance text, then a set server
     * flag gives the stored server name, and otherwise serverErrorText is used.
     */
    protected void showErrorDialog(final boolean showQuestion) {
        final AlertScreen d =
                (AlertScreen) appContext.getForms().getForm(FormFactory.FORM_ALERT);
        if (nextIndex != -1) {
            d.setNavigateOnce(true);
            d.setNextIndex(nextIndex);
        } else {
            d.setNavigateOnce(false);
        }
        d.setTitle(serverErrorTitle);
        if (status == -128) {
            d.setMessage(
                    "The server is undergoing maintenance.\n" +
                    "Your request cannot be treated at this time.\n" +
                    "Please try later.");
        } else if (SaveData.getInstance().isServerFlag()) {
            d.setMessage(SaveData.getInstance().getServerName());
        } else {
            d.setMessage(serverErrorText);
        }
        d.setKind((byte) 1);

        // showQuestion adds Yes and No buttons in place of a plain message.
        if (showQuestion) {
            d.setYesLabel("Yes");
            d.setNoLabel("No");
            d.showYesNo();
        } else {
            d.showAsMessage();
        }
        appContext.getCanvas().setCurrent(d);
    }

    public String getService() {
        return service;
    }

    public void cancel() {
    }

    public void onComplete() {
    }

    public void onFailure(Throwable t) {
    }

    public boolean hasAttachment() {
        return false;
    }

    public void writeAttachment(OutputStream out) {
    }

    public void onResult(final String message, final boolean pushContacts) {
        // The message and the pushContacts flag are stored in SaveData.
        SaveData.getInstance().setServer(message, pushContacts);
    }
}
