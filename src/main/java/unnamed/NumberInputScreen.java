/*
 * Screen where the user types one number and sends a text message to it. buildUi rebuilds the
 * content with a single text field and the Back and Send commands, and makes the screen its own
 * command handler. Send with an empty field shows an alert. Otherwise a MessageRequest carrying
 * the number and the listener runs behind the loading screen.
 */
package unnamed;

import java.util.Vector;

public class NumberInputScreen extends MainScreen implements CommandHandler {
    private MenuCommand backCommand;
    private MenuCommand sendCommand;

    private App app;

    private TextFieldItem numberField;

    private Screen alertScreen;

    private Callback listener;

    public NumberInputScreen() {
        super("Enter number", Styles.otherscreentopStyle);

        UiHelper.addLabelItem(this, "Enter number", Styles.subtitleStyle);

        app = App.getInstance();
        backCommand = App.createBackCommand();
        sendCommand = new MenuCommand("Send", 4, 1);
    }

    /**
     * Each send hands the listener set at that moment to its MessageRequest as the callback.
     */
    protected void setListener(Callback listener) {
        this.listener = listener;
    }

    protected void buildUi() {
        // Everything added so far is removed, including the constructor's label, so repeated calls
        // do not stack fields.
        this.removeAll();

        String number = "";
        numberField = new TextFieldItem(number, "", 20, 2);
        this.appendItem(numberField, Styles.createtextStyle);

        this.addCommand(backCommand);
        this.addCommand(sendCommand);
        this.setCommandHandler(this);
    }

    protected Screen asDisplayable() {
        return this;
    }

    public void commandAction(MenuCommand command, Screen screen) {
        handleCommand(command);
    }

    private void handleCommand(MenuCommand command) {
        if (command == backCommand) {
            app.formFactory.goBack();
        }

        if (command == sendCommand) {
            String number = numberField.getText();

            // Only the empty string is rejected; any other text, including spaces, is sent.
            if (number.equals("")) {
                app.formFactory.pushForm(this);

                alertScreen = app.formFactory.getForm(FormFactory.FORM_ALERT);
                ((AlertScreen) alertScreen).setTitle("Invalid number");
                ((AlertScreen) alertScreen).setMessage("Number empty, please specify it.");
                ((AlertScreen) alertScreen).showAsMessage();
                app.getDisplay().setCurrent(alertScreen);
            } else {
                // setNumbers takes a Vector, so the single number is wrapped in one.
                Vector numbers = new Vector();
                numbers.addElement(number);

                MessageRequest request = new MessageRequest(false);
                request.setCallback(listener);
                request.setNumbers(numbers);

                Screen loadingScreen = app.formFactory.getForm(FormFactory.FORM_LOADING);
                ((LoadingForm) loadingScreen).setLabel("Sending Text...");

                // The loading screen is shown first, then the task starts with the invite friends
                // form id.
                app.getDisplay().setCurrent(loadingScreen);
                ((LoadingForm) loadingScreen).startTask(request, 1, FormFactory.FORM_INVITE_FRIENDS);
            }
        }
    }
}
