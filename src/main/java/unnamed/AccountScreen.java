/*
 * Form for creating, signing in to, or editing the phone-number account record kept by SaveData.
 * run() rebuilds the form from the stored record for the chosen mode. The create, login or edit
 * command then runs handleCommand, which validates the fields and writes them back to the record.
 * It starts an AccountUpdateRequest when the record changed or is not marked favorite, and shows
 * alerts for validation errors and outcomes. test() handles the return from an alert: it sends a
 * pending password request when yes is chosen, and rebuilds the form when firstShow is set. Call
 * setCreateMode or setLoginMode before run().
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

public class AccountScreen extends MainScreen implements CommandHandler, AlertCallback {

    /** Boutons */
    private MenuCommand backCommand, createCommand, loginCommand, editCommand;

    /** Autres */
    private boolean firstShow = true;
    /**
     * createMode wins over loginMode when both are set, and neither set means edit mode. The flags
     * choose the title, the confirm command and whether the password check field appears.
     */
    private boolean createMode = false, loginMode = false;
    /**
     * Set through setRequestPending and cleared by the first non-null alert passed to test(), so
     * only one alert answer can trigger the password request.
     */
    private boolean requestPending = false;
    private TextFieldItem mobileField, countryCodeField, passwordField, passwordCheckField;
    private PasswordItem account;
    private String statusText, errorText;
    private App app;
    private Screen nextScreen;

    /**
    * Initialisation des boutons
    */
    public AccountScreen() {
        super("", Styles.activationformStyle);
        app = App.getInstance();
        createCommand = new MenuCommand("Create", Command.OK , 1);
        loginCommand = new MenuCommand("Login", Command.OK , 1);
        editCommand = new MenuCommand("Edit", Command.OK , 1);
        // The record is read once here for prefilling; handleCommand fetches it again from
        // SaveData before writing.
        account = SaveData.getInstance().getPleexIdStore();
    }

    /** Dessin de l'écran */
    public void run() {
        // Clears all items so each run() builds the form from scratch with the current mode and
        // stored values.
        deleteAll();

        // Drops the back and create commands added by an earlier run() before the back command is
        // fetched again.
        if (backCommand != null)
        removeCommand(backCommand);
        if (createCommand != null)
        removeCommand(createCommand);
        backCommand = App.getBackCommand();

        // Prefill fields
        String phoneNumber = account.getName();
        String code = account.getCategory();
        // The stored name keeps the country code in front, so it is stripped for the mobile field.
        // For example, name 447890123456 with code 44 gives 7890123456, and handleCommand joins
        // them back the same way.
        if (phoneNumber.startsWith(code)) phoneNumber = phoneNumber.substring(code.length(), phoneNumber.length());
        // Field limits are 3 characters for the code, 12 for the number and 15 for each password.
        countryCodeField = new TextFieldItem("", code , 3, TextField.NON_PREDICTIVE);
        mobileField = new TextFieldItem("", phoneNumber , 12 , TextField.NON_PREDICTIVE);
        passwordField = new TextFieldItem("", account.getPassword() , 15 , TextField.PASSWORD | TextField.NON_PREDICTIVE);
        // Both password fields start with the stored password, so an edit that leaves them alone
        // passes the match check.
        passwordCheckField = new TextFieldItem("", account.getPassword() , 15 , TextField.PASSWORD | TextField.NON_PREDICTIVE);

        // Set the text and build the screen
        String headerString = "";    // The field caption label or screen title
        String topString= "";
        if (createMode) {
            headerString="Complete the following fields:";
            topString = "Create your account";
            appendText(headerString, Styles.screens2Style);
        } else if (loginMode) {
            headerString="Complete the following fields:";
            topString = "Sign in";
            appendText(headerString, Styles.screens2Style);
        } else {
            topString = "My account";
            headerString="Edit your account:";
            appendText(headerString, Styles.screens2Style);
        }

        UiHelper.addLabelItem(this, topString, Styles.subtitleStyle);

        headerString="Country code:";    // The field caption label
        appendText(headerString, Styles.screens3Style);
        appendField(countryCodeField, Styles.activationformcountrycodetextStyle);
        headerString="ex: 44 (for UK)";    // The field caption label
        appendText(headerString, Styles.screens4Style);

        headerString="Mobile phone #:";    // The field caption label
        appendText(headerString, Styles.screens3Style);
        appendField(mobileField, Styles.activationformitemtextStyle);
        headerString="ex: 7890123456";    // The field caption label
        appendText(headerString, Styles.screens4Style);

        headerString="Password:";    // The field caption label
        appendText(headerString, Styles.screens3Style);

        appendField(passwordField, Styles.activationformitemtextStyle);
        // Sign-in needs only one password; handleCommand also skips reading the check field in
        // login mode.
        if (!loginMode) {
            headerString="Password check:";    // The field caption label
            appendText(headerString, Styles.screens3Style);
            appendField(passwordCheckField, Styles.activationformitemtextStyle);
        }

        addCommand(backCommand);
        // Exactly one confirm command is added, matching the mode chosen above, and each of the
        // three is routed to handleCommand.
        if (createMode) {
            addCommand(createCommand);
        } else if (loginMode) {
            addCommand(loginCommand);
        } else {
            addCommand(editCommand);
        }

        // Makes command presses on this screen arrive at commandAction.
        setCommandHandler(this);
    }

    protected Screen getRoot() {
        return this;
    }

    /**
     * Called with an alert when one closes and with null on a plain show. When a request is
     * pending, the alert's answer is consumed; otherwise any alert just returns true. With null,
     * the form is rebuilt only when firstShow is set, which keeps typed values after a validation
     * warning.
     */
    public boolean test(AlertScreen alert) {
        if (alert != null) {
            if (requestPending) {
                requestPending = false;
                if (alert.isYesChosen()) {
                    try {
                        // The record is marked masked before the retrying request starts.
                        SaveData.getInstance().getPleexIdStore().setMasked(true);
                        AccountUpdateRequest updateRequest = new AccountUpdateRequest("Request in progress.", "Request transmission failure.", "You will receive your password by Text and e-mail.", "Request taken into account.");
                        updateRequest.setRetrying(true);
                        updateRequest.start();
                    }
                    catch (IOException e) {

                        nextScreen = app.formFactory.getForm(FormFactory.FORM_ALERT);
                        ((AlertScreen)nextScreen).setNavigateOnce(false);
                        ((AlertScreen)nextScreen).setTitleText("Request transmission failure.");
                        String errorText = "Transmission has failed.\nCheck that your telephone is correctly set to access the data network (Wap/Internet).\nFurther information on vaultservice.example.";
                        ((AlertScreen)nextScreen).setMessage(errorText);
                        ((AlertScreen)nextScreen).showAsMessage();
                        App.getInstance().getDisplay().setCurrent(nextScreen);

                    }
                    // Returns false after yes, whether the request started or the failure alert
                    // was shown; every other path returns true.
                    return false;
                } else {
                    // On no in create or login mode, the form factory stack is popped and the form
                    // rebuilt.
                    if (createMode || loginMode) {
                        app.formFactory.popForm();
                        run();
                    }
                }
            }
            return true;
        }
        if (firstShow) run();
        return true;
    }

    /**
     * Checks each char with Character.isDigit. An empty string returns true, so callers must check
     * length separately.
     */
    private boolean isNumeric(String str) {
        int len = str.length();
        for (int i =0;i<len;i++) {
            if (!Character.isDigit(str.charAt(i))) return false;
        }
        return true;
    }

    /**
    * Set the current mode: create or edit
    */
    public void setCreateMode(boolean createMode) {
        this.createMode = createMode;
    }

    /**
    * Marks a password request as pending; it is sent once the next alert is confirmed.
    */
    public void setRequestPending(boolean requestPending) {
        this.requestPending = requestPending;
    }

    public void commandAction(MenuCommand c, Screen screen) {
        handleCommand(c);
    }

    /**
    * On actionne le bouton associé.
    */
    private void handleCommand(MenuCommand c) {
        // Both branches call goBack, so cancel behaves the same in every mode.
        if (c == backCommand) {            /* On annule */
            if (createMode || loginMode)
            app.formFactory.goBack();
            else
            app.formFactory.goBack();
        } else if (c == createCommand || c == loginCommand || c == editCommand) {
            // On verifie et enregistre
            boolean errMsg = false;
            String errorMessage = null;
            // Fields are trimmed before checking, so surrounding spaces never count toward length.
            String password = passwordField.getText().trim();
            String passwordCheck = "";
            if (!loginMode) passwordCheck = passwordCheckField.getText().trim();
            String mobileNumber = mobileField.getText().trim();
            String countryCode = countryCodeField.getText().trim();
            // This local shadows the field and fetches the record anew from SaveData.
            PasswordItem account = SaveData.getInstance().getPleexIdStore();

            // Checks run in order and only the first failure is reported. The mobile number needs
            // at least 7 digits: 123456 fails and 1234567 passes.
            if ((mobileNumber.length() < 7) || (!isNumeric(mobileNumber))) {
                errMsg = true;
                errorMessage = "Your country code or phone number are incorrect.\nFor UK use 44 for the country code and a phone number such as 7890123456.";
            } else if ((countryCode.length() == 0)||(countryCode.startsWith("0"))||(!isNumeric(countryCode))) {
                errMsg = true;
                errorMessage = "Your country code or phone number are incorrect.\nFor UK use 44 for the country code and a phone number such as 7890123456.";
            } else if ((password.length() < 3)||(password.lastIndexOf(' ')!=-1)) {
                errMsg = true;
                errorMessage = "Please check your password.\nIt must have at least 3 alphanumeric characters.";
            } else if ((!loginMode)&&(!password.equals(passwordCheck))) {
                errMsg = true;
                errorMessage = "Please check your entry.\nThe two passwords entered are not identical.";
            }
            if (errMsg) {
                // Setting firstShow to false stops test(null) from rebuilding the form, so the
                // typed values survive the warning alert.
                firstShow = false;
                nextScreen = app.formFactory.getForm(FormFactory.FORM_ALERT);
                ((AlertScreen)nextScreen).setTitleText("Warning");
                ((AlertScreen)nextScreen).setMessage(errorMessage);
                ((AlertScreen)nextScreen).showAsMessage();
                // This screen is pushed on the form factory before the alert is made current.
                app.formFactory.pushForm(this);
                app.getDisplay().setCurrent(nextScreen);
            } else {
                // The backup is taken before the three setters run and before isModified is
                // consulted.
                account.saveBackup();
                // The stored name is the country code plus the number: 44 and 7890123456 become
                // 447890123456, which run() splits again.
                account.setName(countryCode+mobileNumber);
                account.setCategory(countryCode);
                account.setPassword(password);

                // On prévient l'utilisateur

                AlertScreen alert = (AlertScreen) app.formFactory.getForm(FormFactory.FORM_ALERT);
                statusText = "No change";
                // A request is sent when the record changed or is not marked favorite; otherwise
                // only a no-change alert appears.
                if (account.isModified() || (!account.isFavorite())){
                    try {
                        // An id other than -1 sends a plain update. An id of -1 sends a request
                        // carrying mode texts, and in edit mode both of those texts stay empty.
                        if (SaveData.getInstance().getPleexIdStore().getId() != -1) {
                            new AccountUpdateRequest().start();
                        } else {
                            String connectingText = "", doneText = "";
                            if (createMode) {
                                connectingText = "Creating account...";
                                doneText = "Registration finished.";
                            } else if (loginMode) {
                                connectingText = "Signing in...";
                                doneText = "Account activated.";
                            }
                            AccountUpdateRequest updateRequest = new AccountUpdateRequest(connectingText, "Registration failure.", null, doneText);
                            // Activation is requested only in login mode.
                            if (loginMode) updateRequest.setActivating(true); else updateRequest.setActivating(false);
                            updateRequest.start();
                        }
                        // After a request starts, the record is marked not favorite, the form is
                        // cleared and firstShow is reset. The return skips the outcome alert
                        // below.
                        account.setFavorite(false);
                        app.getDisplay().refresh();
                        deleteAll();
                        firstShow = true;
                        return;
                    }
                    catch (IOException e) {
                        // A failed start falls through to the outcome alert with a transmission
                        // failure title.
                        statusText = "Transmission failure";
                        errorText = "Transmission has failed.\nCheck that your telephone is correctly set to access the data network (Wap/Internet).\nFurther information on vaultservice.example.";
                    }
                } else if (createMode || loginMode) {
                    errorText = "You have made no change.";
                } else {
                    errorText = "You have made no change.\nNo update will be sent.";
                }

                // Reached on transmission failure or no change. The form is then cleared and
                // firstShow set, so the next show rebuilds it.
                alert.setTitleText(statusText);
                alert.setMessage(errorText);

                alert.showAsMessage();
                app.getDisplay().setCurrent(alert);
                deleteAll();
                firstShow = true;
            }
        }
    }

    /**
     * Selects the sign-in layout; createMode still takes precedence if it is also set.
     */
    public void setLoginMode(boolean loginMode) {
        this.loginMode = loginMode;
    }
}
