package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * The account fields of a social network that needs them (such as login and password), edited
 * and kept with the network; they are sent with each post to it. Saving goes on to choosing the
 * files to share there.
 */
public class AccountConfigForm extends Alertable implements CommandHandler {
    private final MenuCommand saveCommand = new MenuCommand("Save", 4, 1);
    private final MenuCommand backCommand = App.createBackCommand();
    private ContentItem account;
    private boolean advanced;
    private TextFieldItem[] fields;

    public AccountConfigForm() {
        super("", Styles.inputformStyle);
    }

    public Screen toScreen() {
        return this;
    }

    public void setAccount(ContentItem account) {
        this.account = account;
    }

    /** True to choose the files through the media menu, false through the file browser. */
    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
    }

    public void buildForm() {
        clearItems();
        setHeader(account.getTitle() + " account", Styles.inputtextStyle);
        java.util.Vector links = account.getLinks();
        String[] values = account.getLabels();
        fields = new TextFieldItem[links.size()];
        for (int i = 0; i < fields.length; i++) {
            String name = (String) links.elementAt(i);
            fields[i] = new TextFieldItem(name, values[i], 64,
                    name.equals("password") ? TextField.PASSWORD : TextField.ANY);
            addField(fields[i], Styles.inputtextfieldStyle);
        }
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandHandler(this);
    }

    public void commandAction(MenuCommand command, Screen screen) {
        App app = App.getInstance();
        if (command == backCommand) {
            app.formFactory.goBack();
        } else if (command == saveCommand) {
            String[] values = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                values[i] = fields[i].getContent();
            }
            account.setLabels(values);
            SaveData.getInstance().flush();
            Screen next;
            if (advanced) {
                next = app.formFactory.getForm(FormFactory.FORM_MEDIAMENU);
                ((MediaMenuScreen) next).setPickMode(true);
                ((MediaMenuScreen) next).setFileFilter(account);
                ((MediaMenuScreen) next).run();
            } else {
                next = app.formFactory.getForm(FormFactory.FORM_FILEBROWSER);
                ((FileBrowser) next).setPickMode(true);
                ((FileBrowser) next).setFileFilter(account);
                ((FileBrowser) next).run();
            }
            app.getDisplay().setCurrent(next);
        }
    }
}
