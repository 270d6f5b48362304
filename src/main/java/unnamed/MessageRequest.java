package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text by SMS to each number, as a step that LoadingForm runs ("Sending Text..."). The
 * text is the body given, or else the text of the callback (an invitation with its link).
 */
public class MessageRequest implements FlowStep {
    private final boolean stopOnError;
    private Callback callback;
    private Vector numbers;
    private TextContent body;
    private byte nextForm;

    /**
     * @param stopOnError true to stop at the first number the text cannot reach; false to try
     *        every number and fail at the end if any could not be reached.
     */
    public MessageRequest(boolean stopOnError) {
        this.stopOnError = stopOnError;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setNumbers(Vector numbers) {
        this.numbers = numbers;
    }

    /** The recipients of a shared group: their numbers. */
    public void setRecipients(Vector recipients) {
        this.numbers = recipients;
    }

    public void setBody(TextContent body) {
        this.body = body;
    }

    /** The form shown once the texts are sent; the flow's own next form when unset. */
    public void setType(byte nextForm) {
        this.nextForm = nextForm;
    }

    public void process(int direction) throws SyncException {
        TextContent content = body != null ? body : new TextContent(((RequestBase) callback).getUrl());
        boolean failed = false;
        if (callback != null) {
            callback.onStart();
        }
        try {
            for (int i = 0; i < numbers.size() && !(failed && stopOnError); i++) {
                String number = (String) numbers.elementAt(i);
                try {
                    send(number, content.getText());
                    if (callback != null) {
                        callback.onResult(content, number);
                    }
                } catch (IOException e) {
                    failed = true;
                } catch (SecurityException e) {
                    failed = true;
                } catch (IllegalArgumentException e) {
                    failed = true;
                }
            }
        } finally {
            if (callback != null) {
                callback.onStop();
            }
        }
        if (failed) {
            throw new SyncException();
        }
    }

    private static void send(String number, String text) throws IOException {
        MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        } finally {
            connection.close();
        }
    }

    public Screen getErrorForm() {
        AlertScreen alert = (AlertScreen) App.getInstance().formFactory.getForm(FormFactory.FORM_ALERT);
        alert.setNavigateOnce(false);
        alert.setTitle("Sending failed");
        alert.setMessage("The text could not be sent to every recipient.");
        alert.showAsMessage();
        return alert;
    }

    /** A form given by setType is filled before it shows, as AlertScreen does with its next screen. */
    public Screen getNextForm(byte formKey) {
        Screen next = App.getInstance().formFactory.getForm(nextForm != 0 ? nextForm : formKey);
        if (nextForm != 0 && next instanceof AlertCallback) {
            ((AlertCallback) next).run();
        }
        return next;
    }
}
