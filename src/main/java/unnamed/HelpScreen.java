/*
 * Shows a help screen whose body text is stored by setTitle and drawn by showScreen, under a fixed
 * "Help" heading, with a back command that returns to the previous form on the form stack.
 */
package unnamed;

public class HelpScreen extends MainScreen implements CommandHandler
{
    private MenuCommand backCommand;
    private App app;
    private String title;

    public HelpScreen()
    {
        super("", Styles.otherscreenStyle );
        // Creation of the title labelitem and add it to the menu
        UiHelper.addLabelItem(this, "Help", Styles.subtitleStyle);

        app = App.getInstance();
        backCommand = App.getBackCommand();
    }

    /**
     * Clears and rebuilds the body on each call, so setTitle must run first for the new text to
     * appear.
     */
    void showScreen() {

        clear();
        addText(title, Styles.screens3Style);
        addCommand(backCommand);
        setCommandListener(this);

    }

    protected void setTitle(String text)
    {
        title = text;
    }

    protected Screen getDisplayable()
    {
        return this;
    }

    /**
     * Commands other than the shared back command are ignored.
     */
    public void commandAction(MenuCommand c, Screen d)
    {
        if (c == backCommand)
        {
            // Go to the previous screen
            app.formFactory.goBack();
            return;
        }
    }

}
