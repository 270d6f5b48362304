/*
 * Offers two ways to invite contacts, each a choice in one container, with a shared Open command.
 * On Open, this screen is pushed onto the form stack and then the selected index picks the path.
 * Either the number input screen opens with a ServiceUrl built from the invitation text, or the
 * address book is handed to the loading form as a task together with this screen's form id. Back
 * pops the form stack.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class InviteFriendsScreen extends MainScreen implements CommandHandler, ActionListener
{
    private MenuCommand backCommand;
    private App app;
    private Screen nextScreen;
    private Image smsIcon;
    private MenuCommand openCommand;
    private TitledContainer contactOptions;

    public InviteFriendsScreen()
    {
        super("Invite friends", Styles.otherscreenStyle);

        // Creation of the title labelitem and add it to the menu
        UiHelper.addLabelItem(this, "Invite friends", Styles.subtitleStyle);

        app = App.getInstance();
        backCommand = App.getBackCommand();

        // If the load fails, smsIcon stays null and both choices are still created with it.
        try {
            smsIcon = Image.createImage( "/sms.png" );
        } catch (IOException e) {
            smsIcon = null;
        }

        // A single command instance serves both items and the screen, so onCommand can match it by
        // identity.
        openCommand = new MenuCommand("Open", 2, 0);

        final AttributeMap screens3 = Styles.screens3Style;

        ChoiceItem item = new ChoiceItem("Access the address book", smsIcon, 3, screens3);
        item.addCommand(openCommand);
        item.setCommandListener(this);

        ChoiceItem item2 = new ChoiceItem("Enter number", smsIcon, 3, screens3);
        item2.addCommand(openCommand);
        item2.setCommandListener(this);

        // The order of addItem calls fixes the indexes onCommand tests: 0 is the address book and
        // 1 is number entry.
        contactOptions = new TitledContainer(null);
        contactOptions.addItem(item);
        contactOptions.addItem(item2);
    }

    /**
     * The items are built once in the constructor; this clears the screen and adds them again on
     * each call.
     */
    protected void showScreen() {

        clear();

        addSpacer("");
        addText( "Invite your friends to join Linkora. Send them a message right away!", Styles.screens2Style );
        addSpacer("");

        addItem((Item) contactOptions);

        addCommand(backCommand);
        addCommand(openCommand);
        setCommandListener(this);

    }


    protected Screen getDisplayable()
    {
        return this;
    }

    private void onCommand(MenuCommand cmd) {
        if (cmd == backCommand)
        {
            // Go to the previous screen
            app.formFactory.goBack();
            return;
        }

        if( cmd == openCommand )
        {

            String textMessage = "Do like me and save your cell address book on the Web with Linkora. Download Linkora for free http://linkora.example/m/?l=en&p=1&r=";
            // Pushed before switching screens so that a later goBack returns here.
            app.formFactory.pushForm(this);
            int index = contactOptions.getSelectedIndex();
            if (index==1) {
                // Invite by entering a number
                ServiceUrl serviceUrl = new ServiceUrl( textMessage );
                nextScreen = app.formFactory.getForm( FormFactory.FORM_NUMBERINPUT );
                ((NumberInputScreen) nextScreen).setListener(serviceUrl);
                ((NumberInputScreen) nextScreen).buildUi();

                app.getDisplay().setCurrent(nextScreen);
            } else if (index==0) {
                // Invite from the address book
                ServiceUrl serviceUrl = new ServiceUrl( textMessage );
                AddressBook contactList = (AddressBook)app.formFactory.getForm( FormFactory.FORM_ADDRESSBOOK );
                contactList.setServiceUrl( serviceUrl );
                contactList.setSearchText("");

                // The loading form is shown before startTask runs, so its label is visible while the
                // address book opens.
                Screen screen = app.formFactory.getForm(FormFactory.FORM_LOADING);
                ((LoadingForm) screen).setLabel("Opening address book...");
                app.getDisplay().setCurrent(screen);
                ((LoadingForm) screen).startTask(contactList, 1, FormFactory.FORM_INVITE_FRIENDS);
            }

        }

    }

    /**
     * Screen commands and item commands take the same path through onCommand.
     */
    public void commandAction(MenuCommand c, Screen d)
    {
        onCommand(c);
    }

    public void itemAction(MenuCommand c, Item item) {
        onCommand(c);
    }
}
