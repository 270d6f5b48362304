/*
 * Image menu with four fixed entries. A selection is dispatched by comparing the chosen row's text
 * with the same literals used when appending, so renaming an entry means changing both places.
 * Back, or the last entry, pops the form stack. The other entries push this menu and then show the
 * invite screen, the account screen after run, or an alert saying the chat feature is unavailable.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class OptionsMenu extends ImageMenu implements CommandHandler, ActionListener
{

    private Image inviteIcon, profileIcon, arrowIcon, chatIcon;

    private App app;
    private Screen nextScreen;
    private MenuCommand backCommand;

    public OptionsMenu()
    {
        super("", 3, Styles.mainscreenStyle );

        UiHelper.addLabelItem(this, "", Styles.subtitleStyle);


        // All four loads share one try, so after a failure the remaining icons stay null and the
        // menu is still built.
        try {
            inviteIcon   = Image.createImage( "/invite.png" );
            profileIcon  = Image.createImage( "/profile.png" );
            arrowIcon    = Image.createImage( "/arrow.png" );
            chatIcon     = Image.createImage( "/chat.png");
        } catch(IOException e) {}

        backCommand = App.getBackCommand();
        app = App.getInstance();

        String menuItem;

        // Invite a friend
        menuItem = "Invite friends";
        this.append(menuItem, inviteIcon, Styles.homepageStyle);

        // My account
        menuItem = "My account";
        this.append(menuItem, profileIcon, Styles.homepageStyle);

        // Bluetooth chat
        menuItem = "Bluetooth chat";
        this.append(menuItem, chatIcon, Styles.fadeoutStyle);

        // Back to Homepage
        menuItem = "Back to home page";
        this.append(menuItem, arrowIcon, Styles.homepageStyle);

        addCommand(backCommand);
        setCommandListener(this);
    }

    private void handleSelection(MenuCommand cmd) {
        int pos = getSelectedIndex();
        String selection = getItemText(pos);
        // The back command wins whatever row is selected.
        if (cmd == backCommand || selection.equals("Back to home page"))
        {
            // Go to the previous screen
            app.formFactory.goBack();
            return;
        }
        else
        {
            // Pushed before any of the three branches so that goBack from the next screen returns
            // to this menu.
            app.formFactory.pushForm(this);

            if (selection.equals("Invite friends"))
            {
                nextScreen =  app.formFactory.getForm( FormFactory.FORM_INVITE_FRIENDS );
                ((InviteFriendsScreen) nextScreen).showScreen();
                app.getDisplay().setCurrent(nextScreen);
            }
            else if (selection.equals("My account"))
            {
                nextScreen = app.formFactory.getForm(FormFactory.FORM_ACCOUNT);
                ((AccountScreen) nextScreen).run();
                app.getDisplay().setCurrent(nextScreen);
            }
            else if (selection.equals("Bluetooth chat"))
            {
                nextScreen =  app.formFactory.getForm( FormFactory.FORM_ALERT );
                ((AlertScreen) nextScreen).setTitle("Feature not available");
                ((AlertScreen) nextScreen).setMessage("These features are not available on your telephone.\nFor more information, go to linkora.example");
                ((AlertScreen) nextScreen).setKind((byte) 1);
                ((AlertScreen) nextScreen).setNavigateOnce(false);
                ((AlertScreen) nextScreen).showAsMessage();
                app.getDisplay().setCurrent(nextScreen);
            }
        }
    }

    /**
     * Screen and item commands share handleSelection.
     */
    public void commandAction(MenuCommand cmd, Screen s)
    {
        handleSelection(cmd);
    }

    public void itemAction(MenuCommand cmd, Item item)
    {
        handleSelection(cmd);
    }

    public Screen getDisplayable()
    {
        return this;
    }

}
