/*
 * Alert screen that shows text in an IconItem and, after a timeout, moves to the screen that was
 * current when it was prepared. prepare() records the start time and that screen in pendingNext.
 * update(), called each frame, fires the close command once timeoutMillis has passed, and
 * commandAction switches the theme to pendingNext only once. Adding commands replaces the default
 * close command and turns the timeout off once more than one command has been added.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class TimedAlert extends Controller implements CommandHandler {

    public static final MenuCommand closeCommand;
    static {
        closeCommand = Styles.okCommand;
    }
    private int timeoutMillis;
    private long lastActivity;
    private IconItem alertItem;
    private ProgressGauge secondaryItem;
    protected Screen pendingNext;
    private int depth;
    private AttributeMap defaultItem;

    public void addCommand(MenuCommand cmd) {
        // The default close command is dropped whenever a custom one is added, and depth counts
        // the added commands.
        super.removeCommand(closeCommand);
        super.addCommand(cmd);
        depth++;
        if (depth > 1) {
            timeoutMillis = -2; /* Screen should time out only when there is a single active command */
        }
    }

    public void removeCommand(MenuCommand cmd) {
        super.removeCommand(cmd);
        depth--;
        // When the last added command is removed, close is added back.
        if (depth == 0) {
            super.addCommand(closeCommand);
        }
    }

    public void setCommandHandler(CommandHandler handler) {
        // A null handler makes the alert handle its own commands.
        if (handler == null) {
            super.setCommandHandler(this);
        } else {
            super.setCommandHandler(handler);
        }
    }

    private void createAlertItem(String label, Image image, AttributeMap style) {
        if (style == null) {
            alertItem = new IconItem(label, image, Styles.alertcontentStyle);
        } else {
            alertItem = new IconItem(label, image, style);
        }
        alertItem.align = 0;
        body.append(alertItem);
    }

    public void setText(String label) {
        setText(label, null);
    }

    public void setText(String label, AttributeMap style) {
        if (style == null) {
            // A missing style falls back to defaultItem.
            style = defaultItem;
        }

        // The item is created on first use; after that, only a non-null style is reapplied before
        // the text changes.
        if (alertItem == null) {
            createAlertItem(label, null, style);
        }
        else if (style != null) {
            alertItem.applyAttributes(style);
        }
        alertItem.setText(label);
    }

    protected String getTypeName() {
        return "alert";
    }

    public void update(long currentTime, ClippingRegion clip) {
        super.update(currentTime, clip);
        if (alertItem != null) alertItem.update(currentTime, clip);
        if (secondaryItem != null) secondaryItem.update(currentTime, clip);

        // A value of -2 turns the timeout off; otherwise closing fires once more than
        // timeoutMillis ms have passed since prepare.
        if (timeoutMillis != -2) {
            if (currentTime - lastActivity > timeoutMillis) {
                commandAction(closeCommand, this);
            }
        }
    }

    public void commandAction(MenuCommand c, Screen screen) {
        // Only the first close moves on, since pendingNext is cleared before switching; later
        // calls do nothing.
        if (pendingNext == null) {
            return;
        }
        Screen next = pendingNext;
        pendingNext = null;
        Styles.activeTheme.setCurrent(next);
    }

    public void prepare() {
        lastActivity = System.currentTimeMillis();
        // Text set on the screen before prepare moves into the alert item and is then cleared from
        // the screen's string.
        if (alertItem == null && getString() != null) {
            setText(getString());
            setString((String)null);
        }
        // Keeps a target that was already chosen; otherwise it takes the theme's current screen,
        // unless that is this alert or null.
        if (pendingNext == null) {
            Screen target = Styles.activeTheme.getCurrent();
            if (target != this && target != null) {
                pendingNext = target;
            }
        }
        super.prepare();
    }

    public void applyAttributes(AttributeMap att) {
        super.applyAttributes(att);
    }
}
