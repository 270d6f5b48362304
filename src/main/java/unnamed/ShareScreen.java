/*
 * Asks for a group name to share with, then returns to the backup screen and passes the result to
 * its createGroup. setTitle must be called before buildItems, which uses the title as the header.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class ShareScreen extends Alertable implements CommandHandler {
    private TextFieldItem shareField = new TextFieldItem(null, null, 30, TextField.NON_PREDICTIVE);
    private MenuCommand backCommand;
    private MenuCommand shareCommand;
    private App app = App.getInstance();
    private String groupName;
    private String title;

    public ShareScreen() {
        super(null, Styles.inputformStyle);
        backCommand = App.createBackCommand();
        shareCommand = new MenuCommand("Share", 4, 0);
        setCommandHandler(this);
    }

    public void buildItems() {
        setHeader(title, Styles.inputtextStyle);
        addField(shareField, Styles.inputtextfieldStyle);
        addCommand(shareCommand);
        addCommand(backCommand);
        show(this);
    }

    public void commandAction(MenuCommand command, Screen screen) {
        BackupScreen backupScreen = (BackupScreen) app.formFactory.getForm(FormFactory.FORM_BACKUPSCREEN);

        // Back yields an empty name and Share yields the field text; any other command reuses the
        // previous groupName.
        if (command.equals(backCommand)) {
            groupName = "";
        }
        else if (command.equals(shareCommand)) {
            groupName = shareField.getContent();
        }
        // The backup screen is made current before createGroup runs.
        app.getDisplay().setCurrent((Screen) backupScreen);
        backupScreen.createGroup(groupName);
    }

    public Screen getScreen() {
        return this;
    }

    public void setTitle(String str) {
        this.title = str;
    }
}
