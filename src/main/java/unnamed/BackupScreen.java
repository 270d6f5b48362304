/*
 * Shows the pending file transfers of the session's transfer manager and lets the user suspend,
 * resume or cancel one file or all of them. The constructor registers this screen as a manager
 * listener, so onStateChange and onStateByte arrive as transfers move; they update the progress
 * bar, the row styles and the "uploaded/total" label, and call showResult for summaries or failure
 * alerts. run rebuilds the whole screen from the files vector, and reloadFiles refetches it and
 * resets the counters. transferFiles enqueues the map given to setPathMap, and createGroup wraps
 * that in a named batch. Per-file commands follow the focused row's transfer state through onShow.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class BackupScreen extends MainScreen implements CommandHandler,
		ActionListener, StateListener, AlertCallback {

	private App app;
	private Screen nextScreen;
	private MenuCommand backCommand;
	private MenuCommand homeCommand;

	private MenuCommand browseCommand;

	private MenuCommand suspendCommand;
	private MenuCommand cancelCommand;
	private MenuCommand resumeCommand;

	private MenuCommand suspendAllCommand;

	private MenuCommand resumeAllCommand;

	private FileList fileList;
	private Vector files;
	private FileTransferManager transfers;

	private TitledContainer menu;
	private Image browseIcon;
	private Image arrowIcon;

	private BasicItem progressBar;

	private StringBuffer uploadedLog;

	private int progressValue;

	// these are the resources to upload
	private Hashtable pathsByName;

	private Vector groupFiles;
	private Calendar calendar;
	private ContentItem filter = null;

	/**
	 * Read once at class load; a property that is not defined gives null, and the constructor
	 * strips the URL prefix from each value.
	 */
	protected static String photosDir = System
			.getProperty("fileconn.dir.photos");
	protected static String videosDir = System
			.getProperty("fileconn.dir.videos");
	protected static String musicDir = System.getProperty("fileconn.dir.music");
	protected static String memoryCardDir = System
			.getProperty("fileconn.dir.memorycard");

	/**
	 * When any of the four directories is defined, Browse opens the media menu instead of the file
	 * browser.
	 */
	private boolean hasLocalDirs = false;
	/**
	 * Counts S_DONE callbacks since the last reloadFiles; it is the numerator of the status label.
	 */
	private int uploadedCount = 0;
	/**
	 * While false, enableCommand and disableCommand return at once; resetCommands sets it and
	 * removeCommands clears it.
	 */
	private boolean commandsActive = false;
	private TextItem statusLabel = null;
	/**
	 * Denominator of the status label, reset from the files vector by run and updateFiles and
	 * lowered on each cancellation.
	 */
	private int totalCount = 0;
	private boolean shareEnabled = false;

	private StringBuffer statusBuffer;

	/**
	 * The last file and state seen by onStateChange, used to skip a repeated event.
	 */
	private FileTransfer currentFile;
	private byte currentState;

	private final String fileUrlPrefix = "file:///";

	/**
	 * One-shot text set by onStateMessage; the next failure report shows it and clears it.
	 */
	private String errorMessage = null;

	private String stripFilePrefix(String dir) {
		if (dir != null) {
			if (dir.startsWith(fileUrlPrefix)) {
				dir = dir.substring(fileUrlPrefix.length());
			}
		}
		return dir;
	}

	/**
	 * Two modes: a full pass (onlyChanged false) looks up the row by URL and restyles it or
	 * appends it, and a callback pass (onlyChanged true) only restyles an existing row and updates
	 * the counters. Rows are keyed by the transfer's URL, which is also the row label.
	 */
	private void updateFileItem(FileTransfer file, boolean onlyChanged) {
		String object = file.getUrl();
		Image icon = app.loadIcon(false, file.getName());

		byte state = file.getState();

		if (!onlyChanged) {

			Item items[] = fileList.getItems();
			boolean add = true;
			int i = 0;
			while (i < items.length) {
				ChoiceItem item = (ChoiceItem) items[i];
				if (item.getLabel().equals(object)) {
					add = false;

					// S_ERROR has no case in this pass, so a row already in the list keeps its
					// previous style.
					switch (state) {
					case FileTransfer.S_NEW:
						fileList.setItem(i, object, icon,
								Styles.profilesmetformlisticonleft3Style);
						break;
					case FileTransfer.S_PAUSED:
						fileList.setItem(i, object, icon,
								Styles.profilesmetformlisticonleft5Style);
						break;
					case FileTransfer.S_SENDING:
						fileList.setItem(i, object, icon,
								Styles.profilesmetformlisticonleft3Style);
						break;
					// A cancelled transfer leaves both the visible list and the files vector.
					case FileTransfer.S_CANCELLED:
						fileList.deleteItem(i);
						files.removeElement(file);
						break;
					case FileTransfer.S_DONE:
						fileList.setItem(i, object, icon,
								Styles.profilesmetformlisticonleft4Style);
						break;
					}
					// Leaves the search after the first matching row, so only one row per URL is
					// touched.
					break;
				} else {
					i++;
				}
			}

			// Rows that are new get the paused look while the manager is in S_ERROR, and the
			// normal look otherwise.
			if (add) {
				if (transfers.getState() == FileTransferManager.S_ERROR) {

					fileList.append(object, icon,
							Styles.profilesmetformlisticonleft5Style);

				} else {

					fileList.append(object, icon,
							Styles.profilesmetformlisticonleft3Style);
				}
			}

		} else { // this is a state callback : so object and fileList objects have been initialized

			StringBuffer tmpBuffer;

			final int i = fileList.indexOf(object);

			// Callbacks can arrive before the transfer's row is in the list, and indexOf would find
			// no row (it answers 0 then).
			if (fileList.getItemCount() == 0 || !fileList.getItemName(i).equals(object))
				return;

			switch (state) {
			case FileTransfer.S_PAUSED:
				fileList.setItem(i, object, icon,
						Styles.profilesmetformlisticonleft5Style);
				break;
			case FileTransfer.S_SENDING:
				fileList.setItem(i, object, icon,
						Styles.profilesmetformlisticonleft6Style);
				break;
			case FileTransfer.S_CANCELLED:
				fileList.deleteItem(i);
				files.removeElement(file);
				// A cancelled transfer lowers the total, e.g. "1/5" becomes "1/4".
				totalCount = files.size();
				statusBuffer = new StringBuffer();
				statusBuffer.append(uploadedCount);
				statusBuffer.append('/');
				statusBuffer.append(totalCount);
				statusLabel.setText(statusBuffer.toString());
				break;
			case FileTransfer.S_ERROR:
				fileList.setItem(i, object, icon,
						Styles.profilesmetformlisticonleft5Style);
				break;
			// Each S_DONE event adds one "\n -url" line to the summary and moves the counter
			// forward, e.g. 2 of 5 shows "2/5".
			case FileTransfer.S_DONE:
				fileList.setItem(i, object, icon,
						Styles.profilesmetformlisticonleft4Style);
				if (uploadedLog == null) {
					uploadedLog = new StringBuffer("Files uploaded:");
				}
				tmpBuffer = new StringBuffer();
				tmpBuffer.append("\n -").append(object);
				uploadedLog.append(tmpBuffer.toString());
				uploadedCount++;
				statusBuffer = new StringBuffer();
				statusBuffer.append(uploadedCount);
				statusBuffer.append('/');
				statusBuffer.append(totalCount);
				statusLabel.setText(statusBuffer.toString());
				break;
			}
		}
	}

	public void onStateChange(FileTransfer file, byte state) {

		// A finished transfer counts towards usage stats; when those changed, an upload task is
		// scheduled, and a RuntimeException from scheduling is dropped so the callback still
		// updates the row.
		if (state == FileTransfer.S_DONE) {
			SaveData.getInstance().getOsState().awardForAction();
			if (SaveData.getInstance().getOsState().hasChanges()) {
				// in this case schedule the upload task:
				try {
					UsageStatsUpload task = new UsageStatsUpload(false);
					SessionData.scheduleUnique(task.getService(), 0, task);
				} catch (RuntimeException e) {
				}
			}

		} else if (state == FileTransfer.S_ERROR
				|| (SessionData.getTransferManager().countActive() == 0 && state != FileTransfer.S_CANCELLED)) {
			// Also reached with failed false when no transfer is active any more and the event is
			// not a cancellation.
			showResult(state == FileTransfer.S_ERROR,
					file.getFailureCode());
		}

		// The bar moves before the throttle check, so repeated events of one state still show
		// progress.
		progressValue = file.getProgressPercent();
		progressBar.setValue(progressValue);

		// throttle repeated events
		if (file == currentFile) {
			// Same file in the same state: the row already has this look, so it is not restyled.
			if (state == currentState) {
				return;
			}
		} else {
			currentFile = file;
		}
		currentState = state;

		updateFileItem(file, true);
	}

	/**
	 * Manager-wide state. S_ERROR is reported as a failure, and an idle manager reports its error
	 * code.
	 */
	public void onStateByte(byte state) {
		// An S_ERROR byte reports a failure; an idle manager reports a result with its error code.
		FileTransferManager account = SessionData.getTransferManager();
		if (state == FileTransferManager.S_ERROR
				|| account.countActive() == 0) {
			showResult(state == FileTransferManager.S_ERROR,
					account.getErrorCode());
		}
	}

	/**
	 * Returns a title and the server name as the message, and clears the server's dirty flag as a
	 * side effect.
	 */
	private String[] getAccountWarning() {
		String args[] = new String[2];
		args[0] = "Account warning";
		args[1] = SaveData.getInstance().getServerName();
		SaveData.getInstance().clearServerDirty();
		return args;
	}

	/**
	 * Four branches: success with stored changes gives an account warning, plain success may give
	 * a summary, a server flag gives an account warning, and any other failure gives an error
	 * alert. Only the success-with-summary path and the silent returns skip the shared alert at
	 * the end.
	 */
	private void showResult(boolean failed, int errorCode) {
		SaveData data = null;
		AlertScreen resultScreen = null;
		String title = null;
		String message = null;
		byte kind = 0;

		data = SaveData.getInstance();
		// The list is reloaded and rebuilt before the warning alert is shown at the end.
		if (!failed && data.hasChanges()) {
			// in that case pop up an alert:
			String[] args = getAccountWarning();
			title = args[0];
			message = args[1];
			kind = 1;
			pathsByName = null;
			reloadFiles();
			run();
		} else if (!failed) {
			// Nothing happens while transfers still wait; once none wait, the social post task
			// decides whether to just reload or to show the summary.
			if (SessionData.getTransferManager().countWaiting() == 0) {
				if (new SocialPostTask().waitForUpload(files)) {
					reloadFiles();
				} else {
					// Nothing was uploaded, so no summary is shown.
					if (uploadedCount == 0) {
						return;
					}
					resultScreen = new AlertScreen(Styles.mailalertStyle);
					resultScreen.setMessage(uploadedLog.toString());
					resultScreen.setTitle("Summary");
					resultScreen.setNoLabel("Return");
					resultScreen.showAsMessage();
					pathsByName = null;
					reloadFiles();
					app.getDisplay().setCurrent(resultScreen);
					App.refresh();
					run();
				}
			}
			// Success never reaches the shared error alert below.
			return;
		} else if (data.isServerFlag()) {
			// in that case pop up an alert:
			String[] args = getAccountWarning();
			title = args[0];
			message = args[1];
			kind = 1;
		} else {
			title = "Backup failed";
			kind = 0;
			// A message from onStateMessage takes precedence over the code texts; a code outside 0
			// to -4 leaves the message null.
			if (errorMessage != null) {
				message = errorMessage;

				// clean
				errorMessage = null;
			} else if (errorCode == 0) {
				message = "No error.";
			} else if (errorCode == -1) {
				message = "Permission denied. Please check that you have granted access to the filesystem to Corvo.";
			} else if (errorCode == -4) {
				message = "The server is undergoing maintenance.\nYour request cannot be treated at this time.\nPlease try later.";
			} else if (errorCode == -2) {
				message = "Failed to send data. Please make sure that you have access to your operator's data network.\nPlease resume transfers.\nMore info on corvo.example.";
			} else if (errorCode == -3) {
				message = "Transmission has failed.\nCheck that your telephone is correctly set to access the data network (Wap/Internet).\nFurther information on corvo.example.";
			}

			FileTransferManager account = SessionData.getTransferManager();

			// Read before any change: with nothing pending, suspend is disabled, and resume is
			// enabled in either case.
			boolean hadPending = account.hasPending();
			if (!hadPending) {
				disableCommand(suspendCommand);
			}
			enableCommand(resumeCommand);

			// A manager in S_ERROR reloads the list and then alerts; otherwise pending transfers
			// suppress the alert.
			if (account.getState() == FileTransferManager.S_ERROR) {
				reloadFiles();
			} else {

				// If transfers are still pending and the manager is not in S_ERROR, no alert is
				// raised.
				if (hadPending) {
					return;
				}
			}
		}

		// Shared by both account-warning branches and the failure branch.
		resultScreen = new AlertScreen(Styles.mailalerterrorStyle);
		resultScreen.setMessage(message);
		resultScreen.setTitle(title);
		resultScreen.setKind(kind);
		resultScreen.setNoLabel("Return");
		resultScreen.showAsMessage();
		app.getDisplay().setCurrent(resultScreen);
		App.refresh();
	}

	public void setServer(String oldname, boolean failed) {
		SaveData.getInstance().setServer(oldname, failed);
	}

	/**
	 * Stores a message shown instead of the default text on the next
	 * failure report.
	 * 
	 * @param object
	 *            the error message
	 */
	public void onStateMessage(String object) {
		errorMessage = object;
	}

	/**
	 * A transfer's result text needs nothing here: the summary and the failure report are built
	 * from the states.
	 */
	public void onStateText(String value, boolean fileSent) {
	}

	/**
	 * The log and counter restart, so the label reads "0/n" after a reload. An empty pending list
	 * clears every row; otherwise rows are only restyled or appended.
	 */
	private void reloadFiles() {
		uploadedLog = new StringBuffer("Files uploaded:");
		uploadedCount = 0;

		files = transfers.getPendingTransfers();
		if (files.size() == 0) {
			fileList.clear();
		} else {
			updateFiles(files);
		}
	}

	public BackupScreen() {
		super("", Styles.otherscreenlayoutStyle);
		app = App.getInstance();

		fileList = new FileList(null, 3, new String[0], null,
				null, true);

		backCommand = App.createBackCommand();

		homeCommand = new MenuCommand("", 4, 0);
		progressBar = new BasicItem(null, false, 0, 0, Styles.gaugestyleStyle);
		progressBar.setMaxValue(100);

		statusLabel = new TextItem("", "",
				Styles.transferscompleteStyle);
		// Assigns back to the static fields; stripping again on a later construction changes
		// nothing, since the prefix is gone.
		memoryCardDir = stripFilePrefix(memoryCardDir);
		musicDir = stripFilePrefix(musicDir);
		photosDir = stripFilePrefix(photosDir);
		videosDir = stripFilePrefix(videosDir);

		if (memoryCardDir != null || musicDir != null || photosDir != null
				|| videosDir != null) {
			// since there are dirs defined for one of these
			// we use the mediamenuscreen
			hasLocalDirs = true;
		}

		transfers = SessionData.getTransferManager();

		// determine pending transfers
		files = transfers.getPendingTransfers();

		browseCommand = new MenuCommand("Browse", 4, 0);
		suspendCommand = new MenuCommand("Suspend", 4, 0);
		cancelCommand = new MenuCommand("Cancel", 4, 0);
		resumeCommand = new MenuCommand("Resume", 4, 0);
		suspendAllCommand = new MenuCommand("Suspend all", 4,
				0);
		resumeAllCommand = new MenuCommand("Resume all", 4, 0);

		// If either image fails to load, both icons stay null and the rows are built without one.
		try {
			browseIcon = Image.createImage("/browse.png");
			arrowIcon = Image.createImage("/arrow.png");
		} catch (IOException ioe) {
			browseIcon = null;
		}

		// onShow tells menu rows from file rows by these exact label texts, so changing them here
		// means changing them there too.
		ChoiceItem cp1 = new AttachableItem("Browse files", browseIcon,
				3,
				Styles.homepageStyle);
		cp1.setDefaultCommand(browseCommand);
		cp1.setListener(this);
		cp1.setSelectable(false);

		ChoiceItem cp2 = new AttachableItem("Back to home page", arrowIcon,
				3,
				Styles.homepageStyle);
		cp2.setDefaultCommand(homeCommand);
		cp2.setListener(this);
		cp2.setSelectable(false);

		menu = new TitledContainer(null, Styles.mainscreen3Style);
		menu.addItem(cp1);
		menu.addItem(cp2);
		menu.setLayout(512);

		UiHelper.addLabelItem(this, "", Styles.subtitleStyle);

		// statusLabel, progressBar and fileList are created above, because state callbacks may use
		// them as soon as the listener is registered.
		SessionData.getTransferManager().addListener(this);
		resetCommands();

		addScreenCommand(backCommand);
		setListener(this);
	}

	/**
	 * Also clears commandsActive, so later enable and disable calls do nothing until resetCommands
	 * runs.
	 */
	protected void removeCommands() {
		if (suspendCommand != null) {
			removeScreenCommand(suspendCommand);
		}
		if (cancelCommand != null) {
			removeScreenCommand(cancelCommand);
		}
		if (resumeCommand != null) {
			removeScreenCommand(resumeCommand);
		}
		if (resumeAllCommand != null) {
			removeScreenCommand(resumeAllCommand);
		}
		if (suspendAllCommand != null) {
			removeScreenCommand(suspendAllCommand);
		}
		commandsActive = false;
	}

	protected void resetCommands() {
		// Removing first keeps the five commands from being added a second time when the screen is
		// rebuilt.
		removeCommands();

		addScreenCommand(suspendCommand);
		addScreenCommand(resumeCommand);
		addScreenCommand(cancelCommand);
		addScreenCommand(suspendAllCommand);
		addScreenCommand(resumeAllCommand);
		// Must be set before the disable calls below, which otherwise return at once.
		commandsActive = true;

		// Per-file commands stay disabled until a file row gets focus; the all-file commands
		// follow the manager.
		disableCommand(resumeCommand);
		disableCommand(suspendCommand);
		disableCommand(cancelCommand);

		if (transfers.hasPending()) {
			enableCommand(suspendAllCommand);
		} else {
			disableCommand(suspendAllCommand);
		}
		if (transfers.hasPaused()) {
			enableCommand(resumeAllCommand);
		} else {
			disableCommand(resumeAllCommand);
		}
	}

	public void commandAction(MenuCommand c, Screen s) {
		dispatchCommand(c);
	}

	public void handleCommand(MenuCommand c, Item item) {
		dispatchCommand(c);
	}

	/**
	 * Also resets totalCount to the vector size, which is the denominator of the "n/total" label.
	 * The rows are walked from a copy, since a cancelled transfer leaves the vector on its way.
	 */
	protected void updateFiles(Vector files) {
		final int max = files.size();
		totalCount = max;
		FileTransfer[] all = new FileTransfer[max];
		files.copyInto(all);

		for (int i = 0; i < max; i++) {
			updateFileItem(all[i], false);
		}
	}

	/**
	 * With pending files, the screen shows the counter, the bar, the rows and the transfer
	 * commands; without them, it refetches the pending list for the next run and drops the
	 * transfer commands.
	 */
	public void run() {
		// we init the gui
		clearItems();
		addItem(menu);

		if (files.size() > 0) {
			UiHelper.setEnabled(this, false);
			UiHelper.addLabelItem(this, "Backup in progress", Styles.subtitleStyle);

			progressBar.setValue(progressValue);
			totalCount = files.size();

			statusBuffer = new StringBuffer();
			statusBuffer.append(uploadedCount);
			statusBuffer.append('/');
			statusBuffer.append(totalCount);

			statusLabel.setText(statusBuffer.toString());
			addItem(statusLabel);
			addItem(progressBar);
			updateFiles(files);
			addItem(fileList);

			addLabel(
					"Manage your files on corvo.example. Share them on Facebook, Flickr, Blogger, Youtube ...",
					Styles.screensStyle);
			resetCommands();
		} else {
			files = transfers.getPendingTransfers();
			removeCommands();
			addLabel(
					"Manage your files on corvo.example. Share them on Facebook, Flickr, Blogger, Youtube ...",
					Styles.screensStyle);
			UiHelper.setEnabled(this, true);
		}
	}

	/**
	 * transferFiles reads this map; showResult sets it to null after a result, so it must be set
	 * again before the next transfer.
	 */
	public void setPathMap(Hashtable pathMap) {
		this.pathsByName = pathMap;
	}

	/**
	 * The cached files are used by createGroup once the chooser dialog returns a name.
	 */
	public void promptGroupName(Vector files) {
		// 1. cache files
		groupFiles = files;

		// 2. create prompt
		ShareScreen dialog = (ShareScreen) app.formFactory
				.getForm(FormFactory.FORM_CHOOSERSCREEN);
		dialog
				.setTitle("Choose a name for this group:");
		dialog.buildItems();
		app.getDisplay().setCurrent(dialog);
	}

	/**
	 * The batch is opened with the current time, the name and the cached files;
	 * transferFiles(true) enqueues inside it without saving, then the batch is closed, saved once
	 * and the screen rebuilt.
	 */
	protected void createGroup(String name) {
		// create the batch:
		transfers = SessionData.getTransferManager();
		if (calendar == null)
			calendar = Calendar.getInstance();
		// The batch stamp is milliseconds since the epoch, taken now for each group on the reused
		// Calendar.
		calendar.setTime(new Date());
		long stamp = calendar.getTime().getTime();

		transfers.beginBatch(stamp, name, groupFiles);
		// add each file
		transferFiles(true);
		transfers.endBatch();

		transfers.save();

		reloadFiles();
		run();
	}

	protected void transferFiles(boolean forGroup) {
		byte result;
		StringBuffer buffer = null;
		String path = null;
		Enumeration files = pathsByName.keys();
		Enumeration paths = pathsByName.elements();

		transfers.resume();

		// Each step takes one value and one key from the map's two enumerations.
		while (paths.hasMoreElements()) {
			path = stripFilePrefix((String) paths.nextElement());
			String name = (String) files.nextElement();

			// The filter's id is passed when a filter is set, and -1 when none is.
			if (filter != null) {
				result = transfers.enqueue(path, name, filter.getId());
			} else {
				result = transfers.enqueue(path, name, -1);
			}
			// Names whose enqueue returns 3 are joined with ", " for the error alert, e.g. "a.jpg,
			// b.jpg".
			if (result == 3) {
				if (buffer == null)
					buffer = new StringBuffer();
				else
					buffer.append(", ");
				buffer.append(name);
			}
		}

		// In group mode createGroup saves and rebuilds after closing the batch, so that work is
		// not done here.
		if (!forGroup) {
			transfers.save();
			reloadFiles();
			run();
		}
		// This screen is shown first; the error alert, if any, then replaces it and is set to lead
		// back to the backup screen.
		app.getDisplay().setCurrent(this);

		// finally, pop a message with errors if there are:
		if (buffer != null) {
			String message = buffer.toString();
			nextScreen = app.formFactory
					.getForm(FormFactory.FORM_ALERT);
			((AlertScreen) nextScreen).setNavigateOnce(true);
			((AlertScreen) nextScreen).setKind((byte) 1);
			((AlertScreen) nextScreen).initOkCommand();
			((AlertScreen) nextScreen)
					.setNextIndex(FormFactory.FORM_BACKUPSCREEN);
			((AlertScreen) nextScreen).setTitle("Error");
			((AlertScreen) nextScreen)
					.setMessage("Unable to transfer these files: " + message + "");
			((AlertScreen) nextScreen).showAsMessage();
			App.getInstance().getDisplay().setCurrent(nextScreen);
		}
	}

	/**
	 * Returns without sending when the link or the recipients are missing or empty; otherwise it
	 * builds the message and runs it on the loading form, with the message type chosen by
	 * shareEnabled.
	 */
	private void sendLinkSms(String url, Vector recipients) {
		if (url == null || recipients == null) {
			return;
		}
		int size = recipients.size();
		if (size == 0) {
			return;
		}
		MessageRequest request = new MessageRequest(false);

		StringBuffer message = new StringBuffer(
				"Hi! To check my files out on corvo.example! Follow this link: ");
		message.append(url);
		request.setBody(new TextContent(message.toString()));
		request.setRecipients(recipients);

		if (!shareEnabled) {
			request.setType((byte) 35);
		} else {
			request.setType((byte) 33);
		}

		Screen screen = app.formFactory
				.getForm(FormFactory.FORM_LOADING);

		((LoadingForm) screen).setLabel("Sending Text...");
		app.getDisplay().setCurrent(screen);

		((LoadingForm) screen).startTask(request,
				1,
				FormFactory.FORM_INVITE_FRIENDS);
	}

	/**
	 * The record's description is used as the link and its entries as the recipients; the cached
	 * group is then dropped.
	 */
	public void onStateObject(StoredRecord object) {
		sendLinkSms(object.getDescription(), object.getEntries());
		groupFiles = null;
	}

	/**
	 * Acts only when no filter is set: a yes answer refetches the pending list, and the screen is
	 * rebuilt. It returns true in every case.
	 */
	public boolean test(AlertScreen alert) {
		if (filter == null) {
			if (alert != null && alert.isYesChosen()) {
				files = transfers.getPendingTransfers();
			}
			run();
		}
		return true;
	}

	protected Screen getReturnScreen() {
		return this;
	}

	/**
	 * Linear search by URL, which is also the row label; returns null when no transfer matches.
	 */
	private FileTransfer findFile(String name) {
		FileTransfer file = null;

		for (int i = 0; i < files.size(); i++) {
			file = (FileTransfer) files.elementAt(i);
			if (file.getUrl().equals(name)) {
				return file;
			}
		}
		return null;
	}

	private void dispatchCommand(MenuCommand c) {
		if (c == backCommand) {
			nextScreen = app.formFactory
					.getForm(FormFactory.FORM_MAINMENU);
			app.getDisplay().setCurrent(nextScreen);
		} else if (c == homeCommand) {
			nextScreen = app.formFactory
					.getForm(FormFactory.FORM_MAINMENU);
			app.getDisplay().setCurrent(nextScreen);
		} else if (c == browseCommand) {
			// The current screen is pushed before navigating, so the browser can return here.
			app.formFactory.pushForm(this);
			if (hasLocalDirs) {
				// if we have local dirs defined
				// we try to display them.
				nextScreen = app.formFactory
						.getForm(FormFactory.FORM_MEDIAMENU);
				((MediaMenuScreen) nextScreen).run();
			} else {
				// we directly show the filebrowser
				nextScreen = app.formFactory
						.getForm(FormFactory.FORM_FILEBROWSER);
				((FileBrowser) nextScreen).setPickMode(false);
				// no filter for now
				((FileBrowser) nextScreen).setFileFilter(null);
				((FileBrowser) nextScreen).run();
			}

			app.getDisplay().setCurrent(nextScreen);
		} else if (c == suspendCommand) {
			// The selected row's label is the transfer URL; a missing match skips the pause, but
			// the rows are still restyled.
			FileTransfer xfer = findFile(fileList
					.getItemName(fileList.getSelectedIndex()));

			if (xfer != null) {
				xfer.pause();
			}

			updateFiles(files);

			disableCommand(c);
			enableCommand(resumeCommand);
			enableCommand(resumeAllCommand);

		} else if (c == cancelCommand) {
			FileTransfer xfer = findFile(fileList
					.getItemName(fileList.getSelectedIndex()));

			if (xfer != null) {
				xfer.cancelTransfer();
			}

			// When no transfer is active after a cancel, the whole screen is rebuilt instead of
			// the rows being restyled.
			if (transfers.countActive() == 0) {
				reloadFiles();
				run();
				return;
			}

			updateFiles(files);

		} else if (c == resumeCommand) {
			FileTransfer xfer = findFile(fileList
					.getItemName(fileList.getSelectedIndex()));

			if (xfer != null) {
				xfer.requeue();
			}

			// The manager is resumed after the requeue, so the file can be sent again.
			transfers.resume();

			updateFiles(files);

			disableCommand(c);
			enableCommand(suspendCommand);
			enableCommand(suspendAllCommand);

		} else if (c == suspendAllCommand) {

			transfers.pause();

			for (int i = 0; i < files.size(); i++) {
				FileTransfer xfer = (FileTransfer) files.elementAt(i);
				xfer.pause();
			}

			updateFiles(files);

			disableCommand(c);

			// Single-file suspend and resume are switched only while a file row has focus.
			if (getCommandState() != 0 && getCommandState() != 1) {
				disableCommand(suspendCommand);
				enableCommand(resumeCommand);
			}

			enableCommand(resumeAllCommand);

		} else if (c == resumeAllCommand) {

			for (int i = 0; i < files.size(); i++) {
				FileTransfer xfer = (FileTransfer) files.elementAt(i);
				xfer.requeue();
			}

			transfers.resume();
			updateFiles(files);

			disableCommand(c);

			if (getCommandState() != 0 && getCommandState() != 1) {
				disableCommand(resumeCommand);
				enableCommand(suspendCommand);
			}

			enableCommand(suspendAllCommand);
		}
	}

	/**
	 * What has the focus: 0 nothing, 1 a menu row, 2 a file row, whose commands follow its
	 * transfer.
	 */
	private int getCommandState() {
		// body.focusedItem decides between 0 (nothing), 1 (the menu) and 2 (the file list).
		if (body.focusedItem == fileList) {
			return 2;
		}
		return body.focusedItem == menu ? 1 : 0;
	}

	public Vector getFiles() {
		return files;
	}

	public void setFilter(ContentItem filter) {
		this.filter = filter;
	}

	private void disableCommand(MenuCommand command) {
		if (!commandsActive) {
			return;
		}
		// Any Throwable from the mode change is swallowed, so a failed restyle leaves the command
		// as it was.
		try {
			UiHelper.setModeFor(this, command, false, Styles.commandinactiveStyle);
		} catch (Throwable t) {

		}
	}

	private void enableCommand(MenuCommand command) {
		if (!commandsActive) {
			return;
		}
		try {
			UiHelper.setModeFor(this, command, true, Styles.commandactiveStyle);
		} catch (Throwable t) {

		}
	}

	public void onHide(ChoiceItem choiceitem) {

	}

	/**
	 * Runs when a row gets focus: the all-file commands follow the manager, menu rows disable the
	 * per-file commands, and file rows set them from their transfer's state.
	 */
	public void onShow(ChoiceItem choiceitem) {
		if (files.size() == 0) {
			return;
		}

		String label = choiceitem.getLabel();

		if (transfers.hasPending()) {
			enableCommand(suspendAllCommand);
		} else {
			disableCommand(suspendAllCommand);
		}
		if (transfers.hasPaused()) {
			enableCommand(resumeAllCommand);
		} else {
			disableCommand(resumeAllCommand);
		}
		if (label.equals("Browse files") || label.equals("Back to home page")) {
			disableCommand(suspendCommand);
			disableCommand(cancelCommand);
			disableCommand(resumeCommand);
		} else {
			FileTransfer xfer = findFile(label);
			if (xfer != null) {
				updateCommandsForState(xfer.getState());
			}
		}
	}

	/**
	 * S_CANCELLED has no case, so the commands keep their previous modes.
	 */
	private void updateCommandsForState(byte state) {
		switch (state) {
		case FileTransfer.S_NEW:
			enableCommand(suspendCommand);
			enableCommand(cancelCommand);
			disableCommand(resumeCommand);
			break;
		case FileTransfer.S_PAUSED:
			enableCommand(resumeCommand);
			enableCommand(cancelCommand);
			disableCommand(suspendCommand);
			break;
		case FileTransfer.S_SENDING:
			enableCommand(suspendCommand);
			// A sending transfer also enables suspend all, unlike the other cases.
			enableCommand(suspendAllCommand);
			enableCommand(cancelCommand);
			disableCommand(resumeCommand);
			break;
		case FileTransfer.S_DONE:
			disableCommand(cancelCommand);
			disableCommand(suspendCommand);
			disableCommand(resumeCommand);
			break;
		case FileTransfer.S_ERROR:
			enableCommand(resumeCommand);
			enableCommand(cancelCommand);
			disableCommand(suspendCommand);
			break;
		}
	}

	/**
	 * Selects the message type used when sending the share link.
	 */
	public void setShareEnabled(boolean enabled) {
		this.shareEnabled = enabled;
	}
}
