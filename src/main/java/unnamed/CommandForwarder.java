/*
 * Passes every menu command to the wrapped controller's processCommand and ignores which screen
 * raised it.
 */
package unnamed;

class CommandForwarder implements CommandHandler {
    private final Controller target;

    CommandForwarder(final Controller target) {
        this.target = target;
    }

    public void commandAction(final MenuCommand c, final Screen s) {
        this.target.processCommand(c);
    }
}
