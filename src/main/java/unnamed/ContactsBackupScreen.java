/*
 * Builds a menu screen with backup and restore entries plus a home entry, and routes every command
 * from them into one private dispatcher. Choosing backup or restore creates a fresh task,
 * registers this screen as its listener and starts it. A SecurityException raised while starting
 * is shown through the shared alert screen, and both task references are cleared. The home command
 * leaves in one of two ways depending on the backupDue flag, which callers set through
 * setBackupDue; showReminder reads the same flag to put a reminder text at the top of the screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ContactsBackupScreen extends MainScreen
    implements CommandHandler, ActionListener
{
    /**
     * Taken from App in the constructor and matched by reference in handleCommand, so it must be
     * the same instance that is attached to the items and the screen.
     */
    private MenuCommand homeCommand;
    private App app = App.getInstance();
    /**
     * Changed only through setBackupDue; it picks the reminder text in showReminder and whether
     * home leaves through the main menu or by going back.
     */
    private boolean backupDue;
    
    /**
     * Shared static instances; handleCommand compares commands by reference, so another
     * MenuCommand with the same label would not start a backup or a restore.
     */
    private static final MenuCommand backupCommand = new MenuCommand("Backup", 4, 1);
    private static final MenuCommand restoreCommand = new MenuCommand("Restore", 4, 1);
    private Image backupIcon;
    private Image restoreIcon;
    private Image arrowIcon;
	/**
	 * Hold the most recently started task so it can be reached through the getters; showError sets
	 * both to null.
	 */
	private BackupTask backupTask;
	private ContactRestoreTask restoreTask;

    public ContactsBackupScreen()
    {
        super("", Styles.backupmenuStyle);
        homeCommand = App.getHomeCommand();
        // If one image fails to load, the images after it are not attempted and their fields stay
        // null, so the items below are built with null icons instead of the constructor failing.
        try {
            backupIcon = Image.createImage("/backup.png");
            restoreIcon = Image.createImage("/restore.png");
            arrowIcon = Image.createImage("/arrow.png");
        } catch (IOException e) {
        }
        
        //build back-up contacts menu
        AttachableItem mi = new AttachableItem("Backup contacts", backupIcon, 3, Styles.customchoiceitemStyle);
        // Activating the item fires backupCommand, and homeCommand is offered as well; both reach
        // this screen through the listener registered on the next line.
        mi.setDefaultCommand(backupCommand);
        mi.addCommand(homeCommand);
        mi.setCommandListener(this);
        mi.setEnabled(false);
        
        AttachableItem mi2 = new AttachableItem("Restore contacts", restoreIcon, 3, Styles.customchoiceitemStyle);
        mi2.setDefaultCommand(restoreCommand);
        mi2.addCommand(homeCommand);
        mi2.setCommandListener(this);
        mi2.setEnabled(false);
        
        TitledContainer mainli = new TitledContainer(null, Styles.mainscreen2Style);
        mainli.addItem(mi);
        mainli.addItem(mi2);
        append(mainli);
        AttachableItem mi5=new AttachableItem("Back to home page",arrowIcon,3,Styles.backuppreviouspageStyle);
        mi5.setDefaultCommand(homeCommand);
        mi5.setCommandListener(this);
        mi5.setEnabled(false);
        append(mi5);
        setDescription("Manage your contacts on contabox.example. Import your contacts from Gmail, Facebook, Yahoo ...", Styles.backupexplainStyle);
        // Screen-level home command; it arrives through commandAction and ends in the same
        // dispatcher as the item commands.
        addCommand(homeCommand);
        setCommandListener(this);
         UiHelper.addLabelItem(this, "Backup contacts", Styles.subtitleStyle);
    }
    
    void showReminder() {
    	// A count of four is taken to mean that an earlier reminder sits at index 0; deleting it
    	// first keeps repeated calls from stacking reminders.
    	if(getItemCount() == 4) delete(0);
    	if(backupDue) {
    		// The first-run wording is used until a backup has been started, because handleCommand
    		// clears the first-launch flag at that point.
    		if(App.midlet.isFirstTimeLaunched()) { //if this is the first time running the app, indicate its the first
    			insert(0, new TextItem(null, "You have not backed up your address book yet. " +
    					"Would you like to do it now?\n", Styles.aboutformtextStyle));
    		}
    		else
    		insert(0, new TextItem(null, "You have not backed up your address book for more than 2 weeks.\n", Styles.aboutformtextStyle));
    	}
    	
    }
    
    protected Screen getNextForm()
    {
        return this;
    }
    
    /**
     * Both the screen callback and the item callback ignore their source argument and pass only
     * the command to the private dispatcher.
     */
    public void commandAction(MenuCommand command, Screen d)
    {
        handleCommand(command);
    }
    
    public void handleCommand(MenuCommand command, Item item)
    {
        handleCommand(command);
    }
    
    private void handleCommand(MenuCommand command)
    {
        {
            
            if (command == homeCommand)
            {
        		// With a backup due, home is handed to the main menu form's exitOnBack; otherwise
        		// the form factory simply returns to the previous form.
        		if(backupDue)
        			((MainMenu)app.formFactory.getForm(FormFactory.FORM_MAINMENU)).exitOnBack();
        		else {
        			app.formFactory.goBack();
        		}
            }
            else if (command == backupCommand)
            {
            	try {
                        if (false) throw new IOException();
                    // A new task is built on every press and overwrites any earlier reference;
                    // this screen is registered as the listener before start so it receives the
                    // task's callbacks.
                    backupTask = new BackupTask();
                    backupTask.setListener(this);
                    backupTask.start();
                    // Runs only after start returns without throwing, so later reminders switch to
                    // the two-week text.
                    App.midlet.setFirstTimeLaunched(false);
                } catch (IOException ex) {
                    showError(
                        "Back-up failure",
                        "Transmission has failed.\nCheck that your telephone "
                        + "is correctly set to access the data network (Wap/Internet)."
                        + "\nFurther information on contabox.example."
                    );
                } catch (SecurityException e) {
                    // A SecurityException from creating or starting the task is reported as denied
                    // access to the address book.
                    showError(
                        "Back-up failure",
                        "Access to your contacts has been denied.\n"
                        + "Please grant read/write access rights to your address book for Contabox."
                    );
                }
            }
            else if (command == restoreCommand) {
            	try {
                        if (false) throw new IOException();
                    // Unlike backup, starting a restore leaves the first-launch flag unchanged.
                    restoreTask = new ContactRestoreTask();
                    restoreTask.setListener(this);
                    restoreTask.start();
                    
                } catch (IOException ex) {
                    showError(
                        "Failed to restore.",
                        "Transmission has failed.\nCheck that your telephone "
                        + "is correctly set to access the data network (Wap/Internet)."
                        + "\nFurther information on contabox.example."
                    );
                } catch (SecurityException e) {
                    showError(
                        "Failed to restore.",
                        "Access to your contacts has been denied.\n"
                        + "Please grant read/write access rights to your address book for Contabox."
                    );
                }                
            }
        }
    }

	/**
	 * @return the backupTask
	 */
	public BackupTask getBackupTask() {
		return backupTask;
	}

	/**
	 * @return the restoreTask
	 */
	public ContactRestoreTask getRestoreTask() {
		return restoreTask;
	}

	/**
	 * @param backupTask the backupTask to set
	 */
	public void setBackupTask(BackupTask backupTask) {
		this.backupTask = backupTask;
	}

	/**
	 * @param restoreTask the restoreTask to set
	 */
	public void setRestoreTask(ContactRestoreTask restoreTask) {
		this.restoreTask = restoreTask;
	}

	/**
	 * setting backupDue
	 * @param backup of type boolean
	 */
	public void setBackupDue(boolean backup) {
		this.backupDue = backup;
	}
	/**
	 * showError 
	 * @param title of type String
	 * @param msg of type String
	 *
	 */

	private void showError(String title, String msg)
	{
		// FORM_ALERT must yield an AlertScreen. This screen is pushed first so leaving the
		// alert returns here. The task that failed to start is not running.
		backupTask = null;
		restoreTask = null;
		AlertScreen alert = (AlertScreen) App.getInstance().formFactory.getForm(FormFactory.FORM_ALERT);
		alert.setNavigateOnce(false);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.showAsMessage();
		App.getInstance().formFactory.pushForm(this);
		App.getInstance().getDisplay().setCurrent(alert);
	}

}
