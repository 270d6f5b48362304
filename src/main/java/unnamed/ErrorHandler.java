/*
 * Turns short error codes delivered through ShortCallback into a yes/no alert on the app's canvas.
 * Only codes 11, 12, 13, 15, 19 and 20 produce a message, and every other code is ignored.
 */
package unnamed;

/**
 *
 * Shows an alert for known error codes.
 *
 */
public class ErrorHandler implements ShortCallback {

    /**
     * Reuses the shared alert form from the app's form factory, so each call overwrites its title,
     * message, kind and yes label before making it current.
     */
    protected void showErrorAlert(String msg) {
        App app = App.getInstance();
        AlertScreen alert = (AlertScreen) app.formFactory.getForm(FormFactory.FORM_ALERT);
        alert.setTitle("System error");
        alert.setMessage(msg);
        alert.setKind((byte) 1);
        alert.setYesLabel("Yes");
        alert.showYesNo();
        app.getCanvas().setCurrent(alert);
    }

    public void accept(short errCode) {
        String msg;
        // For example, code 15 maps to the connection message, while code 14 falls to default and
        // shows nothing.
        switch (errCode) {
            case 11:
            case 12:
            case 13:
            case 15:
            case 19:
            case 20:
                msg = getErrorMessage(errCode);
                if (msg != null) {
                    showErrorAlert(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Codes 12, 13, 15 and 19 share one connection message, 20 reports file access and 11 reports
     * storage; any other code returns null.
     */
    private String getErrorMessage(short errCode) {
        String ret = null;
        if (errCode == 15 || errCode == 12 || errCode == 13 || errCode == 19) {
            ret = "Connection has failed.\nPlease try again in a few minutes.";
        } else if (errCode == 20) {
            ret ="Impossible to access the files....";
        } else if (errCode == 11) {
            ret = "Insufficient storage space.";
        }
        return ret;
    }
}
