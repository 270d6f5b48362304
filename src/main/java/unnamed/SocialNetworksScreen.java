/*
 * Lists the expandable social networks from SaveData as image-menu rows, followed by a final back
 * row. showScreen rebuilds the rows from the saved vector. A select command matches the chosen
 * row's title against that vector and opens the account configuration form for the network,
 * passing the advanced flag. Back, or the final row, pops the form stack.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Represents the list of social networks as a separate screen.
 */
public class SocialNetworksScreen extends ImageMenu implements CommandHandler, ActionListener
{

    private MenuCommand backCommand;
    private App app;
    private Image arrowIcon;
    /**
     * Passed to the account form as its advanced flag. It is false unless setAdvanced is called
     * before a row is chosen.
     */
    private boolean advanced;

    public SocialNetworksScreen()
    {
        // The menu title is null; the visible heading comes from the label item added below.
        super( null, 3, Styles.mainscreenStyle );
        this.advanced = false;

        backCommand = App.getBackCommand();
        app = App.getInstance();
        try {
            arrowIcon = Image.createImage( "/arrow.png" );
        } catch(IOException e) {}

        UiHelper.addLabelItem(this, "Social networks", Styles.subtitleStyle);
    }

    private void handleSelection(MenuCommand cmd) {
        if (cmd == backCommand) {
            // Go to the previous screen
            app.formFactory.goBack();
        } else if (cmd == ChoiceList.SELECT_COMMAND) {
            int pos = getSelectedIndex();
            String selection = getItemText( pos );

            if (selection.equals("Back to home page")) {
                // Go to the previous screen
                app.formFactory.goBack();
                return;
            } else {
                SaveData saveData = SaveData.getInstance();

                // Rows are matched by title rather than index, because populate skips networks
                // that are not expandable, so indexes in the menu and the vector can differ.
                Vector networks = saveData.getSocialNetwork();

                for( int i=0; i < networks.size(); i++ )
                {
                    ContentItem network = (ContentItem)(networks.elementAt(i));
                    // Every network whose title equals the selection opens the form. With
                    // duplicate titles, each match pushes this screen again and the last one shown
                    // stays current.
                    if( selection.equals( network.getTitle() ) )
                    {
                        app.formFactory.pushForm(this);
                        Screen nextScreen = app.formFactory.getForm(FormFactory.FORM_ACCOUNTCONFIG);
                        ((AccountConfigForm) nextScreen).setAccount( network );
                        ((AccountConfigForm) nextScreen).setAdvanced( advanced );
                        ((AccountConfigForm) nextScreen).buildForm();
                        app.getDisplay().setCurrent(nextScreen);
                    }
                }
            }
        }
    }

    public void commandAction(MenuCommand cmd, Screen s) {
        handleSelection(cmd);
    }

    public void itemAction(MenuCommand cmd, Item item) {
        handleSelection(cmd);
    }

    /**
     * Rebuilds the rows from the current saved list each time the screen is shown.
     */
    public void showScreen() {

        clear();

        SaveData saveData = SaveData.getInstance();

        populate(saveData.getSocialNetwork());

        addCommand(backCommand);
        setCommandListener(this);
    }

    public Screen getDisplayable()
    {
        return this;
    }

    /**
     * Clears all rows, then adds one row per expandable network and the back row last. The back
     * row's index therefore equals the number of expandable networks.
     */
    public void populate( Vector socialNetworks )
    {
        deleteAll();
        ChoiceItem item = null;
        Image imageIcon = null;

        for( int i=0; i < socialNetworks.size(); i++ )
        {
            ContentItem network = (ContentItem)(socialNetworks.elementAt(i));
            if( network.isExpandable() )
            {
                // Get the icon
            	imageIcon = network.getIcon();
                item = new ChoiceItem( network.getTitle(), imageIcon, 3, Styles.homepage3Style );
                // Every row, including the back row, gets backCommand as its default command and
                // this screen as its listener.
                item.setDefaultCommand( backCommand );
                item.setCommandListener( this );
                item.setSelectable( false );

                this.addItem( item );
            }
        }

        item = new ChoiceItem( "Back to home page", arrowIcon, 3, Styles.homepage3Style );

        item.setDefaultCommand( backCommand );
        item.setCommandListener( this );
        item.setSelectable( false );

        this.addItem( item );
    }


    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
    }

}
