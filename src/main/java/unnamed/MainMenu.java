/*
 * Builds the home menu of five icon entries and sends each selection or command to another screen
 * through the form factory, pushing this menu first so the target can return to it. One shared
 * alert form serves three questions: exit confirmation, start-up errors and a resume prompt. The
 * exiting and resumePending flags record which question is open, and test(AlertScreen) reads them
 * when the alert is answered. Quit either asks to confirm the exit or, when the account expiry
 * plus 15 days has passed, the expiry is unknown or this is the first launch, shows the
 * contacts-backup reminder instead. The selected index is kept in App.lastSelected and restored by
 * the constructor.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class MainMenu extends ImageMenu implements CommandHandler,
        AlertCallback {

    /**
     * Canvas taken from the app at construction; most screen changes go through it or through
     * appContext.getCanvas().
     */
    private MainCanvas navigator;
    private App appContext;
    private MenuCommand helpCommand;
    private MenuCommand aboutCommand;
    private MenuCommand quitCommand;
    /**
     * The screen most recently chosen for display, reused by every handler below.
     */
    private Screen current;
    /**
     * True while an exit or start-up error alert is open, so test treats the next answer as an
     * exit question.
     */
    private boolean exiting;
    public static boolean debugMode;
    /**
     * True while the resume question is open; it is set by promptResume or setResumeFlag and
     * cleared in test.
     */
    private boolean resumePending;
    /**
     * Refreshed from SessionData each time a resume answer is handled.
     */
    private FileTransferManager accountData;
    private Image contactsIcon;
    private Image optionsIcon;
    private Image wallIcon;
    /**
     * When true, "My wall" fetches from the server; when false, the wall is rebuilt from local
     * data. setWallEnabled changes it.
     */
    private boolean wallEnabled;
    private Image filesIcon;
    private Image shareIcon;
    /**
     * When true and share targets are already stored, "Share" fetches the list again; when false,
     * the stored list is shown directly.
     */
    private boolean sharingEnabled;
    /**
     * Chooses between the media menu and the file browser when "Backup files" has no files yet.
     */
    private boolean hasLegacyData;

    public MainMenu() {
        super("", 3, Styles.mainscreenStyle);

        helpCommand = new MenuCommand("Help", Command.SCREEN, 0);
        aboutCommand = new MenuCommand("About", Command.SCREEN, 0);
        quitCommand = new MenuCommand("Quit", Command.EXIT, 1);

        exiting = false;
        resumePending = false;
        wallEnabled = true;
        sharingEnabled = true;
        hasLegacyData = false;
        // Any one of the four BackupScreen directories being non-null counts as legacy data.
        if ((BackupScreen.memoryCardDir != null) ||
                (BackupScreen.musicDir != null) ||
                (BackupScreen.photosDir != null) ||
                (BackupScreen.videosDir != null)) {
            hasLegacyData = true;
        }
        // If an image fails to load, the IOException is swallowed and that icon and every later
        // icon stay null; the entries are still appended.
        try {
            contactsIcon = Image.createImage("/contacts.png");
            filesIcon = Image.createImage("/files.png");
            shareIcon = Image.createImage("/partage.png");
            wallIcon = Image.createImage("/wall.png");
            optionsIcon = Image.createImage("/cross.png");
        } catch (IOException e) {
        }
        // commandAction matches entries by this text, so a renamed label must be changed there
        // too.
        super.append("Backup contacts", contactsIcon, Styles.homepageStyle);
        super.append("Backup files", filesIcon, Styles.homepageStyle);
        super.append("Share", shareIcon, Styles.homepageStyle);
        super.append("My wall", wallIcon, Styles.homepageStyle);
        appContext = App.getInstance();

        super.append("Options", optionsIcon, Styles.homepageStyle);
        navigator = appContext.getCanvas();

        // An empty label with the subtitle style is added below the entries.
        UiHelper.addLabelItem(this, "", Styles.subtitleStyle);
        addCommand(helpCommand);
        addCommand(aboutCommand);
        addCommand(quitCommand);
        setCommandHandler(this);

        // Restores the entry chosen on the last visit, which commandAction saves on every
        // selection.
        int index = App.lastSelected;
        setSelected(index, true);
        // The menu pushes itself onto the form stack as soon as it is built.
        appContext.formFactory.pushForm(this);
    }

    public void run() {
        // nothing to do
    }

    /**
     * An exit question is answered first: yes exits, no returns to the menu, and the method
     * returns false without saving; an OK-only message (no yes/no alert) exits. A resume question:
     * yes resumes and refreshes the backup list, no starts each pending transfer. The flag is then
     * cleared and data saved.
     */
    public boolean test(final AlertScreen sender) {
        // The exit branch is checked first, so when both flags are set the resume flag survives
        // until the next answer.
        if (exiting) {
            exiting = false;
            // A null sender counts as confirmation, the same as choosing yes.
            if (sender == null || sender.isYesChosen()) {
                appContext.exitMidlet();
            } else {
                navigator.setCurrent(MainMenu.this);
            }
            return false;
        }
        if (resumePending) {
            // accountData is re-read here, so a resume answer uses the manager SessionData holds
            // at that moment.
            accountData = SessionData.getTransferManager();
            if (sender.isYesChosen()) {
                accountData.resume();
                ((BackupScreen) appContext.formFactory.getForm(
                        FormFactory.FORM_BACKUPSCREEN)).updateFiles(
                        accountData.getPendingTransfers());
            } else {
                // Declining calls pause on every transfer in the pending list.
                final Vector list = accountData.getPendingTransfers();
                for (int i = 0, sz = list.size(); i < sz; i++) {
                    final FileTransfer transfer = (FileTransfer) list.elementAt(i);
                    transfer.pause();
                }
            }
            resumePending = false;
        }
        // A resume answer, or any answer given when neither flag is set, reaches this save and
        // returns true.
        App.save();
        return true;
    }

    protected Screen asDisplayable() {
        return this;
    }

    public void commandAction(final MenuCommand c, final Screen s) {
        // Commands coming from other screens are ignored.
        if (s == this) {
            if (c == ChoiceList.SELECT_COMMAND) {
                // Pushed before navigating, so the chosen screen has this menu to go back to.
                appContext.formFactory.pushForm(this);
                final int index = getSelectedIndex();
                // The entry is chosen by its displayed text, not by its index.
                String elem = getItemText(index);

                if (elem.equals("Backup contacts")) {
                    final ContactsBackupScreen contactsScreen = (ContactsBackupScreen) appContext.formFactory.getForm(
                            FormFactory.FORM_CONTACTS_BACKUP);
                    // A running backup task, then a running restore task, takes priority, and its
                    // loading page is shown. The contacts screen and its reminder appear only when
                    // both are null, with backupDue cleared.
                    if (contactsScreen.getBackupTask() != null) {
                        current = contactsScreen.getBackupTask().getPage();
                    } else if (contactsScreen.getRestoreTask() != null) {
                        current = contactsScreen.getRestoreTask().getPage();
                    } else {
                        current = contactsScreen;
                        contactsScreen.setBackupDue(false);
                        contactsScreen.showReminder();
                    }
                    navigator.setCurrent(current);
                } else if (elem.equals("Backup files")) {
                    final BackupScreen backupDialog = 
                            (BackupScreen) appContext.formFactory.getForm(
                            FormFactory.FORM_BACKUPSCREEN);
                    current = backupDialog;
                    // With files already listed, the backup screen is shown with no filter and
                    // sharing off. Otherwise the media menu opens when there is legacy data, or
                    // else the file browser opens in non-pick mode with no filter.
                    if (backupDialog.getFiles().size() != 0) {
                        backupDialog.setFilter(null);
                        backupDialog.setShareEnabled(false);
                        backupDialog.run();
                    } else {
                        if (hasLegacyData) {
                            current =
                                    appContext.formFactory.getForm(FormFactory.FORM_MEDIAMENU);
                            ((MediaMenuScreen) current).run();
                        } else {
                            current =
                                    appContext.formFactory.getForm(
                                    FormFactory.FORM_FILEBROWSER);
                            ((FileBrowser) current).setPickMode(false);
                            ((FileBrowser) current).setFileFilter(null);
                            ((FileBrowser) current).run();
                        }
                    }
                    // The screen is set on appContext.getCanvas() and on navigator, the canvas
                    // captured at construction.
                    appContext.getCanvas().setCurrent(current);
                    navigator.setCurrent(current);
                } else if (elem.equals("Share")) {
                    final SocialScreen social = (SocialScreen) appContext.formFactory.getForm(
                            FormFactory.FORM_SOCIAL);
                    // An empty social network list always fetches with true. A non-empty list
                    // fetches with false only while sharing is enabled; otherwise the social
                    // screen runs on the stored list.
                    if (SaveData.getInstance().getSocialNetwork().size() ==
                            0) {
                        social.fetchShareList(true);
                    } else if (sharingEnabled) {
                        social.fetchShareList(false);
                    } else {
                        social.run();
                        navigator.setCurrent(social);
                    }
                } else if (elem.equals("My wall")) {
                    final WallScreen wall = (WallScreen) appContext.formFactory.getForm(
                            FormFactory.FORM_WALL);
                    if (wallEnabled) {
                        // The request is given this menu through setMainMenu. An IOException from
                        // start is swallowed, which leaves the current screen unchanged.
                        final WallFetchRequest request = new WallFetchRequest(wall);

                        request.setMainMenu(this);
                        try {
                            request.start();
                        } catch (IOException e) {
                        }
                    } else {
                        wall.buildItems();
                        navigator.setCurrent(wall);
                    }
                } else if (elem.equals("Options")) {
                    current = appContext.formFactory.getForm(
                            FormFactory.FORM_OPTIONSMENU);
                    navigator.setCurrent(current);
                }
                // Saved for every selection, including text that matches no branch.
                App.lastSelected = index;
            } else if (c == quitCommand) {
                // Despite its name, this holds the account expiry date read from SaveData.
                final Calendar todaysDate =
                        SaveData.getInstance().getAccountStatus().getExpiry();
                // reminder interval: 15 days
                final long newExpiryDate = 15L * 24L * 3600L * 1000L;
                final long currentTime = System.currentTimeMillis();
                long newTime = 0;

                // When the expiry is null, newTime stays 0 and the reminder branch is taken.
                if (todaysDate != null) {
                    newTime = todaysDate.getTime().getTime() +
                            newExpiryDate;
                }
                // Example: an expiry 10 days ago gives expiry + 15 days = 5 days from now, which
                // is still ahead, so the exit is confirmed. An expiry 20 days ago is 5 days
                // overdue, so the reminder is shown. On a first launch the reminder is always
                // shown.
                if ((todaysDate != null && newTime >= currentTime) &&
                        !App.midlet.isFirstTimeLaunched()) {
                    exitOnBack();
                } else {
                    // The reminder opens the contacts screen with backupDue set, then clears the
                    // account's pending state.
                    appContext.formFactory.pushForm(this);
                    current = appContext.formFactory.getForm(
                            FormFactory.FORM_CONTACTS_BACKUP);
                    ((ContactsBackupScreen) current).setBackupDue(true);
                    ((ContactsBackupScreen) current).showReminder();
                    appContext.getCanvas().setCurrent(current);
                    SaveData.getInstance().getAccountStatus().clearPending();
                }
            } else if (c == helpCommand) {
                // Help and About follow the same steps: push this menu, fill the shared form, then
                // display it.
                appContext.formFactory.pushForm(this);
                current = appContext.formFactory.getForm(
                        FormFactory.FORM_HELP);
                ((HelpScreen) current).setTitle(
                        "Contavo lets you backup your mobile phone's contacts.\n"
                        + "Find them on contavo.example.\n"
                        + "Import/export your contacts to/from Gmail and Facebook.");
                ((HelpScreen) current).showScreen();
                appContext.getCanvas().setCurrent(current);
            } else if (c == aboutCommand) {
                appContext.formFactory.pushForm(this);
                current =
                        appContext.formFactory.getForm(FormFactory.FORM_ABOUT);
                ((AboutScreen) current).populateAbout();
                appContext.getCanvas().setCurrent(current);
            }
        }
    }

    /**
     * Back navigation and Quit both end in the same confirmation.
     */
    protected void exitOnBack() {
        confirmExit();
    }

    protected void confirmExit() {
        // Set before the alert is shown, so test reads the answer as an exit question.
        exiting = true;
        appContext.formFactory.pushForm(this);
        current =
                appContext.formFactory.getForm(FormFactory.FORM_ALERT);
        ((AlertScreen) current).setTitle("Exit");
        // Transfers are saved before asking, so their state is stored whether or not the user
        // quits.
        SessionData.getTransferManager().save();

        // State 2 selects the wording about running backups; any other state gets the plain
        // question.
        if (SessionData.getTransferManager().getState() == 2) {
            // Backups are running: warn that they will be resumed later
            final int sz = SessionData.getTransferManager().countActive();
            // countActive picks the wording: more than one gives the plural message, while 0 or 1
            // gives the singular one.
            if (sz > 1) {
                ((AlertScreen) current).setMessage(
                        "\nFiles are being backed-up. Would you like to quit? " +
                        "Backups will be resumed next time you launch Contavo.");
            } else {
                ((AlertScreen) current).setMessage("\nA file is being backed-up. Would you like to quit? " +
                        "Backups will be resumed next time you launch Contavo.");
            }
        } else {
            ((AlertScreen) current).setMessage(
                    "Are you sure you want to exit the application?");
        }
        ((AlertScreen) current).setKind((byte) 2);
        ((AlertScreen) current).setYesLabel("Yes");
        ((AlertScreen) current).setNoLabel("No");
        ((AlertScreen) current).showYesNo();
        // This path uses appContext.getCanvas(), while showInitError uses navigator.
        appContext.getCanvas().setCurrent(current);
    }

    /**
     * Code 0 reports corrupted data and code 1 an unfinished registration, which also sets the
     * main menu as the alert's next index. Any other code clears exiting and shows nothing.
     */
    public void showInitError(final short code, final boolean show) {
        current = appContext.formFactory.getForm(FormFactory.FORM_ALERT);
        if (code == 0) {
            ((AlertScreen) current).setTitle("Corrupted data.");
            ((AlertScreen) current).setMessage(
                    "The initialization data is corrupted, you must register again on contavo.example");
        } else if (code == 1) {
            ((AlertScreen) current).setTitle("Registration not finished.");
            ((AlertScreen) current).setMessage(
                    "You must finish your registration to be able to use Contavo. Do you really want to quit?");
            ((AlertScreen) current).setNextIndex(FormFactory.FORM_MAINMENU);
        } else {
            // exiting is cleared here, so any exit question still open is no longer treated as
            // one.
            exiting = false;
            return;
        }
        // Both error codes turn the answer into an exit question.
        exiting = true;
        ((AlertScreen) current).setKind((byte) 1);
        // show chooses a yes/no alert; otherwise a plain message is shown.
        if (!show) {
            ((AlertScreen) current).showAsMessage();
        } else {
            ((AlertScreen) current).setYesLabel("Yes");
            ((AlertScreen) current).setNoLabel("No");
            ((AlertScreen) current).showYesNo();
        }
        // Shown through navigator, the canvas captured at construction.
        navigator.setCurrent(current);
    }

    /**
     * Sets the flag without showing an alert, so the next answer reaching test is handled as a
     * resume answer.
     */
    public void setResumeFlag(final boolean flag) {
        resumePending = flag;
    }

    public void promptResume() {
        // Set before the alert appears, so its answer resumes or pauses the pending transfers in
        // test.
        resumePending = true;
        current =
                appContext.formFactory.getForm(FormFactory.FORM_ALERT);
        ((AlertScreen) current).setKind((byte) 2);
        ((AlertScreen) current).setMessage("Do you want to resume file backups?");
        ((AlertScreen) current).setYesLabel("Yes");
        ((AlertScreen) current).setNoLabel("No");
        ((AlertScreen) current).showYesNo();
        appContext.getCanvas().setCurrent(current);
    }

    /**
     * Read on the next "My wall" selection.
     */
    public void setWallEnabled(boolean flag) {
        wallEnabled = flag;
    }

    /**
     * Read on the next "Share" selection when share targets are already stored.
     */
    public void setSharingEnabled(boolean flag) {
        sharingEnabled = flag;
    }
}
