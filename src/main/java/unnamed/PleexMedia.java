/*
 * MIDlet that drives the application lifecycle. The constructor shows a splash screen and prepares
 * the cache. startApp checks install properties against a stored hash, sets up stats, backup,
 * Bluetooth and an SMS push connection, then starts this object as a background thread. That
 * thread waits on a pending-message counter raised by notifyIncomingMessage, reads each SMS and
 * runs the parsed command; a cleanup command first blocks on lock until startApp clears waiting.
 * Backup and transfer callbacks turn error codes into a warning dialog. closeApp shows a closing
 * splash, and shutdownServices records usage, stops services, closes the connection and may call
 * notifyDestroyed.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * One instance serves as SMS listener, backup listener and thread body, so its fields are shared
 * between the UI callbacks and the SMS thread.
 */
public class PleexMedia
    extends MIDlet
    implements ShutdownListener, ScreenFactory, ScreenHistory, Runnable, CommandListener,  MessageListener
{
	/**
	 * The phone display.
	 */
	protected Display display;

	/**
	 * The application state.
	 */
	protected AppState engine;

	/**
	 * Flag indicating that services have been started.
	 */
	private boolean started = false;

	/**
	 * Syncer.
	 */
	private BluetoothManager syncer;

	/**
	 * Session handler.
	 */
	private Session handler;

	/**
	 * SMS server connection opened in startApp on the push port. notifyIncomingMessage counts only
	 * notifications from this exact object, and shutdownServices closes it and sets it to null.
	 */
	private MessageConnection connection;

	/**
	 * Flag indicating that the message thread is stopped.
	 */
	private boolean stopped;

	/**
	 * Flag indicating that closeApp has run; a pause only stops the message thread.
	 */
	private boolean closing;

	/**
	 * Set when startApp runs; shutdownServices turns the time elapsed since then into whole usage
	 * hours.
	 */
	private Date startTime;

	/**
	 * Current screen.
	 */
	private Displayable currentScreen;

	/**
	 * Pending SMS messages.
	 */
	private int pendingMessages = 0;

	/**
	 * Flag indicating that the stats data is valid.
	 */
	private boolean dataValid = false;

	/**
	 * Flag indicating that the MIDlet is destroyed once services are shut down.
	 */
	private boolean destroying;

	/**
	 * Last screen.
	 */
	private Displayable lastScreen;

	/**
	 * First run flag.
	 */
	private boolean firstRun = true;

	/**
	 * Holds back the SMS thread until start-up has completed.
	 */
	private boolean waiting = true;

	/**
	 * Monitor for the waiting flag. The SMS thread waits on it before running a cleanup command,
	 * and startApp notifies all waiters when it finishes.
	 */
	private Boolean lock = new Boolean(true);


    /**
     * Constructs the MIDlet.
     */
    public PleexMedia()
    {
        super();

        // Initialize the application state.
        this.engine = AppState.getInstance();
        // The display is handed to the shared AppState before any screen is shown, because later
        // code reaches it through engine.getDisplay().
        this.display = Display.getDisplay(this);
        engine.setDisplay(display);
        engine.setMedia(this);

        engine.panel = new Panel(display);
        // Screen 26 is cast to SplashScreen here and in closeApp. The splash is shown before the
        // cache work so that start-up runs behind it.
        currentScreen = engine.panel.getScreen((byte) 26);
        ((SplashScreen) currentScreen).setMessage("Starting Zentro...");
        DisplayUtil.show(display, currentScreen);

        // initCache and flushCache run once per construction. startApp later reads the
        // configuration through FileStore.getInstance().
        engine.initCache();
        engine.flushCache();

        // The global error handler is installed before startApp can run.
        Errors.setHandler(new ErrorHandler());
    }

    /**************************************************************************
     * TRANSFER
     **************************************************************************/

    public void onEvent(TransferEvent evt, byte trigger) {

		  // Trigger 4 sends a DiskSpaceMessage built with false only if the stats report low space
		  // after flagging. A RuntimeException from sending is swallowed so that the transfer
		  // callback itself does not fail.
		  if (trigger == 4) {
              // Flag low disk space and notify the backup service
              FileStore.getInstance().getStats().flagLowSpace();
              if (FileStore.getInstance().getStats().isLowSpace())
              {
                  try
                  {
                      DiskSpaceMessage ctm = new DiskSpaceMessage(false);
                      BackupService.send(ctm.getType(), 0, ctm);
                  }
                  catch (RuntimeException ex)
                  {
                  }
              }
          }

          // Trigger 5 builds the failure text from the event's error code. Codes other than 0, -1,
          // -2, -3 and -5 leave the text empty, but the dialog is still shown.
          if (trigger == 5) {
                int error = evt.getError();
                StringBuffer message = new StringBuffer();

                if (error == 0)
                {
                    message.append("No error.");
                }
                else if (error == -1)
                {
                    message.append("Permission denied. Please check that you have granted acess to the filesystem to ");
                    message.append("Zentro .");
                }
                else if (error == -2)
                {
                    // Only the -2 case appends the retry count, in brackets; for example, three
                    // retries end the text with ( 3 ).
                    int retries = evt.getRetries();
                    message.append("Failed to send data. Please make sure that you have access to your operator's data network.\n");
                    message.append("Please resume transfers.\n");
                    message.append("More info at www.zentro.example.");
                    message.append(" ( ");
                    message.append(retries);
                    message.append(" ) ");
                }
                else if (error == -3)
                {
                    message.append("Transmission has failed.\n");
                    message.append("Check that your telephone is correctly set to access the data ");
                    message.append("network (Wap/Internet).\n");
                    message.append("Further information on www.zentro.example.");
                }
                else if (error == -5)
                {
                    message.append("You have reached your storage quota on zentro.example. ");
                    message.append("Please visit www.zentro.example for more information.");
                }
                // Screen 23 is reused as the warning Dialog. Here it also becomes currentScreen,
                // which onBackupResult does not do.
                currentScreen = engine.panel.getScreen((byte) 23);
                Dialog dialog = (Dialog)currentScreen;
                dialog.setTitle("Backup failed");
                dialog.setText(message.toString());
                dialog.setWarning(true);
                // prepare is called after the title, text and warning flag are set and before the
                // dialog is shown.
                dialog.prepare();
                DisplayUtil.show(engine.getDisplay(), dialog);
            }
      }

    public void onBackupResult(byte trigger) {
        // Only trigger 3 produces a dialog, and its error code comes from the BackupService
        // singleton rather than from an event. Code -4 (maintenance) is handled here but -5 is
        // not, so -5 shows an empty text.
        if (trigger == 3) {
            StringBuffer message = new StringBuffer();
            int error = BackupService.getInstance().getError();

            if (error == 0) {
                message.append("No error.");
            } else if (error == -1) {
                message.append("Permission denied. Please check that you have granted acess to the filesystem to ");
                message.append("Zentro .");
            } else if (error == -4) {
                message.append("The server is undergoing maintenance.\n");
                message.append("Your request cannot be treated at this time.\n");
                message.append("Please try later.");
            } else if (error == -2) {
                message.append("Failed to send data. Please make sure that you have access to your operator's data network.\n");
                message.append("Please resume transfers.\n");
                message.append("More info at www.zentro.example.");
            } else if (error == -3) {
                message.append("Transmission has failed.\n");
                message.append("Check that your telephone is correctly set to access the data ");
                message.append("network (Wap/Internet).\n");
                message.append("Further information on www.zentro.example.");
            }
            Dialog dialog = (Dialog) engine.getPanel().getScreen((byte) 23);
            dialog.setTitle("Backup failed");
            dialog.setWarning(true);
            dialog.setText(message.toString());
            dialog.prepare();
            DisplayUtil.show(engine.getDisplay(), dialog);

        }
    }

    /**************************************************************************
     * CONTENT
     **************************************************************************/

    public void onAck(Content sms, String message) {

    }

    public void onMessage(final Content sms, String number) {
    	Content message = sms;
    	// Only content from the fixed sender identifier is registered and routed to the gallery
    	// (screen 3); content from any other number is ignored.
    	if (number.equals("d3643ad2fe2011db8be00018f3b3887c")) {
    		Registry.getInstance().add(sms);
            currentScreen = engine.panel.getScreen((byte) 3);
            // While the menu screen (screen 8) is active, the content is parked in the pending
            // fields for later display. Otherwise it becomes the shown content and any pending
            // content and sender are cleared. The gallery is refreshed in both cases.
            if (!((MenuScreen) engine.panel.getScreen((byte) 8)).isActive()) {
            	((GalleryScreen) currentScreen).setContent(message);
            	((GalleryScreen) currentScreen).setPendingContent((Content)null);
            	((GalleryScreen) currentScreen).setSender(number);
            	((GalleryScreen) currentScreen).setPendingSender(null);
            } else {
            	((GalleryScreen) currentScreen).setPendingContent(message);
            	((GalleryScreen) currentScreen).setPendingSender(number);
            }
            ((GalleryScreen) currentScreen).refresh();
        }

    }

    /**
     * Receive new SMS messages.
     *
     * @param con The MessageConnection
     */
    public void notifyIncomingMessage(MessageConnection con) {
        // The message is not read here. The counter is raised under this object's monitor and the
        // SMS thread is woken, so receive happens on that thread rather than on the notifying one.
        if (con == connection) {
            synchronized (this) {
                ++pendingMessages;
                notify();
            }
        }
    }

    /**
     * The SMS thread.
     */
    public void run() {
        // Loop while the thread is not stopped.
        while (!stopped) {
            String pdu;

            // Wait for the next available SMS to process.
            synchronized (this) {
                // The thread waits once when nothing is pending; an exception during wait restarts
                // the loop, so stopped is checked again. The decrement uses the same monitor as
                // notifyIncomingMessage.
                if (pendingMessages == 0)
                    try {
                        wait();
                    } catch (Exception ex) {
                        continue;
                    }
                --pendingMessages;
            }

            // Get the message.
            try {
                Message m = connection.receive();

                // Text payloads are used as they are, binary payloads become a String in the
                // platform default encoding, and other message types are skipped. An IOException
                // from receive ends this iteration through the outer catch.
                if (m instanceof TextMessage) {
                    pdu = ((TextMessage) m).getPayloadText();
                } else if (m instanceof BinaryMessage) {
                    pdu = new String(((BinaryMessage) m).getPayloadData());
                } else {
                    continue;
                }

                FileStore cache = FileStore.getInstance();
                try {
                    // The store is reloaded before each command so that the scheduler works on the
                    // persisted state. A load failure is ignored and the command still runs.
                    cache.load();
                } catch (IOException ex) {
                    // no error management possible
                }

                // Parse and handle the command; it is not saved when it fails.
                try {
                    // An AppException, DecodeException or CommandException ends handling silently.
                    // A parsed command of any other type falls through to save without any action.
                    SmsCommand sm = SmsCommand.parse(pdu);
                    if (sm instanceof BackupCommand) {
                        // Start backup request
                        BackupCommand req = (BackupCommand) sm;
                        // A backup command only queues its request on the store's scheduler, and
                        // the save below persists it.
                        cache.getScheduler().schedule(req.getRequest());
                    } else if (sm instanceof CleanupCommand) {
                        // Start contact clean up once start-up has completed
                        synchronized (lock) {
                            // Loops until startApp clears waiting, so a cleanup SMS that arrives
                            // during start-up waits for setup to finish. An interrupt simply
                            // re-enters the loop.
                            while (waiting) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException ex1) {
                                     continue;
                                }
                            }
                        }
                        try {
                            // Force contact clean up
                            new ContactCleaner().clean();
                        } catch (SecurityException ex) {
                            // A SecurityException from the cleaner is reported on screen 23 with
                            // the warning flag off, and the dialog is shown from this SMS thread.
                            Dialog dialog = (Dialog) AppState.getInstance().getPanel().getScreen((byte) 23);
                            dialog.setWarning(false);
                            dialog.setTitle("Back-up failure");
                            dialog.setText("Access to your contacts has been denied.\nPlease grant read/write access rights to your address book for Zentro.");
                            dialog.prepare();
                            DisplayUtil.show(AppState.getInstance().getDisplay(),
                                               dialog);
                        }
                    }
                    // Runs after either command kind, which persists the scheduler change made for
                    // a backup command.
                    cache.save();

                } catch (AppException ex) {
                } catch (DecodeException ex) {
                } catch (CommandException ex) {
                }
            } catch (IOException ex) {
                // no error management possible
            }
        }
    }

    /**************************************************************************
     * MIDLET
     **************************************************************************/

    protected void startApp() {

        // The static display and MIDlet references are refreshed on every start, before anything
        // else uses DisplayUtil.
        DisplayUtil.display = Display.getDisplay(this);
        DisplayUtil.midlet = this;
        startTime = new Date();
        // These flags steer the rest of startApp. upgrade and getProps decide whether properties
        // are read, and assertEncrypt says whether the hash check applies. encrypterror holds the
        // check result, where true lets setup continue. assertDB marks a defaults-only install
        // that shows the setup screen.
        boolean upgrade = false;
        boolean encrypterror = true;
        boolean assertEncrypt = true;
        boolean assertDB = false;
        boolean getProps = false;

        FileStore cache = FileStore.getInstance();
        Config appConfig = cache.getConfig();
        int pleexId = cache.getConfig().getPleexId();
        try {
			// If the first-run check throws, firstRun keeps its previous value, which is true on a
			// fresh instance.
			firstRun = cache.isFirstRun();
		} catch (IOException e) {
		}
        // Example: a stored id of 42 with an older stored version marks an upgrade. If the pleexId
        // property then reads 43, or cannot be parsed (giving 0), the properties count as changed,
        // so getProps is set and upgrade is cleared. A stored id of -1 also sets getProps.
        if (!firstRun) {
            // Detect an upgrade of an existing client
            if ((pleexId != -1) && (appConfig.getVersion() < AppState.getFloatVersion()))
                upgrade = true;
            // Check application credentials against cached data
            String cachePleexId = getAppProperty("pleexId");
            if (pleexId == -1)
                getProps = true;
            if (cachePleexId != null) {
                int propPleexId = 0;
                try {
                    propPleexId = Integer.parseInt(cachePleexId);
                } catch (NumberFormatException ex) {
                }
                if (propPleexId != pleexId) {
                    // When installing a build over another build, properties change so do cached data
                    getProps = true;
                    upgrade = false;
                }
            }
        }
        // Properties are read and checked only on a first run, an upgrade or a property change;
        // otherwise the cached configuration is used unchanged.
        if (firstRun || upgrade || getProps) {
            // Retrieve attributes
            String partnerId = getAppProperty("partnerId");
            String cachePleexId = getAppProperty("pleexId");
            String pleexosId = getAppProperty("pleexos");
            String cacheReg = getAppProperty("registration");
            String phoneNumber = getAppProperty("phoneNumber");
            String email = getAppProperty("email");
            String country = getAppProperty("country");
            String keySalt = getAppProperty("secret");
            String passwordSalt = getAppProperty("pass");
            String passwordHash = getAppProperty("crypto");
            // Skip the check when upgrading without a hash
            if (upgrade && passwordHash == null && pleexId != -1)
                assertEncrypt = false;
            // Attributes MUST have been set
            if (assertEncrypt && (partnerId == null || cachePleexId == null || phoneNumber == null
                    || email == null || country == null || passwordHash == null
                    || pleexosId == null || keySalt == null || passwordSalt == null)) {
                // Initialize with default settings
                appConfig.setVersion(AppState.getFloatVersion());
                // Manufacturer and model are filled in only while still empty, so an existing
                // value is kept.
                if (appConfig.getManufacturer().length() == 0) {
                    appConfig.setManufacturer(AppState.getManufacturer());
                    appConfig.setModel(AppState.getModel());
                }
                cache.getStats().commit();
                appConfig.initDefaults();
                appConfig.setPartnerId(AppState.getIntZero());
                appConfig.setMode(AppState.getIntSeven());
                cache.save();
                // assertDB later skips startBluetooth and makes the home screen show setup,
                // instead of resume or the plain home view.
                assertDB = true;
            } else {
                if (assertEncrypt) {

                    // Concatenate key
                    StringBuffer assertKey = new StringBuffer(partnerId);
                    // The key order is fixed: partnerId, pleexId, phone number, email, country,
                    // pleexos, key salt, password salt, then registration only when present.
                    // Reordering any part changes the bytes passed to verify.
                    assertKey.append(cachePleexId);
                    assertKey.append(phoneNumber);
                    assertKey.append(email);
                    assertKey.append(country);
                    assertKey.append(pleexosId);
                    assertKey.append(keySalt);
                    assertKey.append(passwordSalt);
                    if (cacheReg != null)
                        assertKey.append(cacheReg);
                    String keyString = assertKey.toString();

                    // Clean key buffer
                    assertKey.setLength(0);
                    // Verify the key against the hash
                    try {
                        // The key bytes, encoded with the platform default encoding, are checked
                        // against the decoded crypto property. A hash that cannot be decoded
                        // counts as a failed check.
                        encrypterror = HashUtil.verify(keyString.getBytes(),
                            ByteUtil.decode(passwordHash));
                    } catch (DecodeException ex){
                        encrypterror = false;
                    }

                    // On a failed check only the home tab is set. The final setup block is skipped
                    // because assertEncrypt is true and encrypterror is false, and only the
                    // version update below still runs.
                    if (!encrypterror) {
                        currentScreen = engine.panel.getScreen((byte) 0);
                        ((HomeScreen) currentScreen).setTab((short) 0,
                                               false);
                    } else {
                        // Reset the cached data when the properties changed
                        if (getProps) {
                            // When the properties changed, the old store is deleted and the
                            // singleton is released and rebuilt. cache and appConfig are then
                            // fetched again so that they do not point at the discarded store.
                            FileStore.deleteStore();
                            FileStore.releaseInstance();
                            engine.initCache();
                            cache = engine.getCache();
                            appConfig = cache.getConfig();
                        }
                        // Absent or unparseable numeric properties stay 0, and a 0 pleexos or
                        // registration value is not written to stats.
                        int propPartnerId = 0;
                        int propPleexosId = 0;
                        int propCacheReg = 0;
                        int cachePleex = 0;
                        if (partnerId != null)
                            try {
                                propPartnerId = Integer.parseInt(partnerId);
                            } catch (NumberFormatException ex1) {
                            }
                        if (pleexosId != null)
                            try {
                                propPleexosId = Integer.parseInt(pleexosId);
                            } catch (NumberFormatException ex1) {
                            }
                        if (cacheReg != null)
                            try {
                                propCacheReg = Integer.parseInt(cacheReg);
                            } catch (NumberFormatException ex1) {
                            }
                        try {
                            // cachePleexId is non-null here, because the missing-property check
                            // ran with assertEncrypt true.
                            cachePleex = Integer.parseInt(cachePleexId);
                        } catch (NumberFormatException ex1) {
                        }
                        if (country != null)
                            appConfig.setCountry(country);
                        // Initializes some default values only when not upgrading
                        if (upgrade == false) {
                            appConfig.setPartnerId(propPartnerId);
                            appConfig.setPleexId(cachePleex);
                            appConfig.setMode(AppState.getIntSeven());
                            if (propPleexosId != 0) {
                                cache.getStats().setPleexos(propPleexosId);
                            }
                            if (propCacheReg != 0) {
                                cache.getStats().setRegistration(propCacheReg);
                                cache.getStats().commit();
                            }
                            appConfig.initDefaults();
                        }

                        if (appConfig.getManufacturer().length() == 0) {
                            appConfig.setManufacturer(AppState.getManufacturer());
                            appConfig.setModel(AppState.getModel());
                        }
                        if (appConfig.getDeviceId().length() == 0) {
                            // A device id is created from the property id only when no id is
                            // stored.
                            appConfig.setDeviceId(engine.createId(cachePleex));
                        }

                        appConfig.setPhoneNumber(phoneNumber);
                        appConfig.setEmail(email);

                        // The stored secret is kept once set, whereas the password salt is
                        // replaced whenever it differs from the property.
                        if (appConfig.getSecret().length() == 0) {
                            appConfig.setSecret(keySalt);
                        }
                        if (appConfig.getPassSalt().equals(passwordSalt) == false) {
                            appConfig.setPassSalt(passwordSalt);
                        }
                    }
                }
                // Update app version
                appConfig.setVersion(AppState.getFloatVersion());
                // Saves the version and any changes made by the paths above, including when the
                // hash check failed.
                cache.save();
            }

        }
        // Continue set up
        if (!assertEncrypt || encrypterror) {
            // Initialize caches
            MediaCache.init(AppState.getPhotoDir());
            // Check the stats data
            Stats cacheStats = cache.getStats();
            // Invalid stats are reset, and dataValid also decides below whether the corruption
            // dialog is prepared.
            dataValid = cacheStats.isValid();
            if (!dataValid) {
                cache.resetStats();
            }

            // Check for new month
            Calendar cal = Calendar.getInstance();
            int currentMonth = cacheStats.getMonth();
            // Calendar.MONTH is zero based, so adding one gives 1 to 12; for example, March yields
            // 2 + 1 = 3, which is compared with the stored month.
            int newMonth = cal.get(Calendar.MONTH) + 1;
            if (cacheStats.getYear() != cal.get(Calendar.YEAR))
                cacheStats.setYear(cal.get(Calendar.YEAR));
            if (currentMonth != newMonth)
                cacheStats.setMonth(newMonth);
            currentScreen = engine.panel.getScreen((byte) 0);

            if (!dataValid) {
                // The corruption dialog is only prepared here, not shown, and the home screen is
                // set as the panel's return screen.
                engine.panel.setReturnScreen(currentScreen);
                Dialog dialog = (Dialog) engine.panel.getScreen((byte) 23);
                dialog.setTitle("Zentros corrupted");
                dialog.setText("The Zentros data base has been corrupted.\n"
                                   + "All counters have been reset to zero.");
                dialog.prepare();
            }
            // onUpgrade runs after the stats year and month have been brought up to date.
            if (upgrade)
                cacheStats.onUpgrade();

            // Configure server URLS
            try {
                // Without a dataServerUrl property, AppState keeps its existing URL, and runtime
                // failures are ignored.
                String dataUrl = getAppProperty("dataServerUrl");
                if (dataUrl != null) {
                    AppState.setUrl(dataUrl);
                }
            } catch (RuntimeException ex) {
                // Does nothing
            }

            if (!assertDB) {
                // Start bluetooth service
                engine.startBluetooth();
            }
            boolean hasCachedContacts = false;

            // BackupService.init uses the id and secret written above. hasCachedContacts stays
            // false if init or ContactSync.start throws.
            try {
                // Initialize contacts management
                BackupService.init(appConfig.getPleexId(), appConfig.getSecret(),
                                      AppState.getUrl());
                ContactSync.start();
                // Determine whether the local cache contains contacts data
                hasCachedContacts = (BackupService.getInstance().getContactCount() > 0);
            } catch (RuntimeException ex) {
                // Does nothing
            }
           
            BackupService.getInstance().setListener(this);
       
            // The same port URL is used for push registration and for the server connection, and
            // the filter * accepts any sender.
            String url  = "sms://:7634";
            try {
                // Registration failures, including a missing class or a denied permission, are
                // ignored so that start-up continues.
                PushRegistry.registerConnection(url, "PleexMedia", "*");
            } catch (IOException ex) {
                // Does nothing
            } catch (ClassNotFoundException ex) {
                // Does nothing
            } catch (SecurityException ex) {
                // Does nothing
            }

            try {
                connection = (MessageConnection) Connector.open(url);
                // Register the message listener
                connection.setMessageListener(this);
                // stopped is cleared only when the connection opens, but the SMS thread is started
                // below either way.
                stopped = false;
            } catch (IOException ex) {
                // no error management possible
            }
            // Each pass through this block starts a new SMS thread.
            new Thread(this).start();
            AppState.collectGarbage();

            // Exactly one start screen is chosen: setup for a defaults-only install, resume with a
            // pending backup when the backup service holds contacts, or otherwise the home screen
            // shown directly.
            if (assertDB) {
                ((HomeScreen)currentScreen).showSetup();
            }
            else if (hasCachedContacts) {
                ((HomeScreen)currentScreen).setPendingBackup(true);
                ((HomeScreen)currentScreen).showResume();
            } else {
                DisplayUtil.show(display, currentScreen);
            }
        }
        // Reached on every path through startApp that does not throw, even after a failed hash
        // check, and releases any cleanup command blocked in the SMS thread.
        synchronized (lock) {
            waiting = false;
            lock.notifyAll();
        }
    }

    protected void pauseApp() {
        // Pausing stops only the SMS loop and closes the connection. Services, cache and the
        // closing flag are left alone, so closeApp can still run later.
        stopped = true;

        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ex1) {
                // no error management possible
            }
        }
    }

    protected void destroyApp(boolean unconditional) {
        // Destruction passes true, so the destroying flag read at the end of shutdownServices is
        // set.
        closeApp(true);
    }

    protected synchronized void closeApp(boolean destroying) {

        // destroying is stored before the closing check, so a repeat call still updates it while
        // the rest of the method is skipped. The method is synchronized, so two calls cannot both
        // pass the check.
        this.destroying = destroying;

        if (closing) return;
        closing = true;
        stopped = true;

        // Display closing message.
        currentScreen = engine.panel.getScreen((byte) 26);
        ((SplashScreen) currentScreen).setMessage("Closing Zentro...");
        DisplayUtil.show(engine.getDisplay(), currentScreen);

        // Shut down services
        ((SplashScreen) currentScreen).runTask(this, 1, (byte) 0);
    }

    /**************************************************************************
     * COMMANDS LISTENER
     **************************************************************************/

    public void commandAction(Command command, Displayable displayable) {

    }

    /**************************************************************************
     * SCREEN HISTORY
     **************************************************************************/

    public Displayable getLastScreen() {
        return lastScreen;
    }

    /**************************************************************************
     * SCREEN FACTORY
     **************************************************************************/

    public Displayable createScreen(byte type) {
        return null;
    }

    /**************************************************************************
     * SHUTDOWN
     **************************************************************************/

    public void shutdownServices(int services) {

        // Record usage information and shut down services.
    
        engine.getCache().getStats().addUsageHours((int) ((new Date().getTime() - startTime.getTime()) / 3600000));
        // closeCache runs after the usage hours are added. Integer division drops partial hours;
        // for example, 90 minutes since startApp adds 5400000 / 3600000 = 1.
        engine.closeCache();
            // The local server, session handler, syncer, settings and media server are stopped
            // only after setStarted(true) has been called.
            if (started) {
                // Shut down handler.
                try {
                    LocalServer.stop();
                } catch (IOException ex) {
                }
                if (handler != null) {
                    handler.close();
                    handler = null;
                }

                // Shut down syncer.
                try {
                    // A ConnectionException from any step in this block skips the steps after it
                    // in the block.
                    if (syncer != null) {
                        syncer.stop();
                        syncer = null;
                    }
                    Settings settings = Settings.getInstance();
                    if (settings != null) {
                        settings.close();
                        settings = null;
                    }
                    MediaServer.getInstance().stop();
                } catch (ConnectionException ex) {
                    }
            }
        
        if (connection != null) {
            try {
                // The listener is detached before the close, and both failures are ignored. The
                // field is then set to null so that pauseApp and any later shutdown skip the
                // close.
                connection.setMessageListener(null);
            } catch (IOException ex) {
                // no error management possible
            }
            try {
                connection.close();
            } catch (IOException ex) {
                // no error management possible
            }
            connection = null;
        }

        // The backup service is shut down whether or not the other services were started.
        BackupService.shutdown();

        // Only a closeApp call with true, as destroyApp makes, ends with notifyDestroyed.
        if (destroying)
            notifyDestroyed();
    }

    /**************************************************************************
     * MIDLET ACCESSORS
     **************************************************************************/

    public void setHandler(Session handler) {
        this.handler = handler;
    }

    public void setStarted(boolean started) {
        // Gates the service shutdown block in shutdownServices.
        this.started = started;
    }

    public void setSyncer(BluetoothManager syncer) {
        this.syncer = syncer;
    }

    public boolean isFirstRun() {
        // startApp overwrites this from the store; before that it is true.
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

}
