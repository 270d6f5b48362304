/*
 * Builds a screen with an empty title in the other-screen style and a "Details" label in the
 * subtitle style, and handles its own Back command by going back through the app's form factory.
 */
package unnamed;

/**
 * A screen of details: a title and lines of text, with Back.
 */
public class DetailScreen extends Alertable implements CommandHandler {
    private final MenuCommand backCommand = App.getBackCommand();

    public DetailScreen() {
        super("", Styles.otherscreenStyle);
        UiHelper.addLabelItem(this, "Details", Styles.subtitleStyle);
        addCommand(backCommand);
        setCommandHandler(this);
    }

    public Screen getDisplayable() {
        return this;
    }

    public void commandAction(MenuCommand command, Screen screen) {
        if (command == backCommand) {
            App.getInstance().formFactory.goBack();
        }
    }
}
