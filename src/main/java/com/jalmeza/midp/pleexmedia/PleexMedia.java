package com.jalmeza.midp.pleexmedia;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import unnamed.AlertScreen;
import unnamed.App;
import unnamed.BaseMidlet;
import unnamed.ByteUtil;
import unnamed.CommandHandler;
import unnamed.ErrorHandler;
import unnamed.ErrorReporter;
import unnamed.FlowStep;
import unnamed.FormFactory;
import unnamed.LoadingForm;
import unnamed.LoginScreen;
import unnamed.MainCanvas;
import unnamed.MainMenu;
import unnamed.MenuCommand;
import unnamed.MessageReceiver;
import unnamed.PasswordItem;
import unnamed.RollingProgressItem;
import unnamed.SaveData;
import unnamed.Screen;
import unnamed.SessionData;
import unnamed.SignatureUtil;
import unnamed.UsageStats;
import unnamed.VerificationException;
import unnamed.VersionPing;

/**
 * Controller MIDlet. The constructor shows a loading form, startApp reconciles the stored data
 * with the JAD attributes, and quit hands shutdown to a LoadingForm, which calls process on its
 * own thread.
 */
public class PleexMedia extends BaseMidlet implements CommandHandler, FlowStep {

	protected MainCanvas display;

	protected App pleexMediaTools;

	private MessageReceiver messageReceiver;
	private boolean done;
	private Date startTime;
	private Screen displayable;
	private boolean pleexosValid = false;
	private boolean destroy;
	private Screen errorForm;

	private boolean firstTimeLaunched = true;

	/**
	 * Notified at the end of startApp, but only when the startup block runs.
	 */
	private Boolean startUpLock = new Boolean(true);

	/**
	 * Creates the controller
	 */
	public PleexMedia() {
		// LoadingForm reads the display back from App, so the display and MIDlet are registered
		// before any form is built.
		pleexMediaTools = App.getInstance();
		display = MainCanvas.create(this);
		pleexMediaTools.setDisplay(display);
		pleexMediaTools.setMidlet(this);
		pleexMediaTools.formFactory = new FormFactory(display);

		displayable = pleexMediaTools.formFactory.getForm(FormFactory.FORM_LOADING);
		((LoadingForm)displayable).setLabel("Starting Pleex...");
		display.setCurrent(displayable);

		pleexMediaTools.initServices();
		pleexMediaTools.startTimers();

		ErrorReporter.install(new ErrorHandler());
	}

	protected void startApp() {
		startTime = new Date();
		boolean expired = false;
		boolean checkEnabled = true;
		boolean newSetup = false;
		boolean invalidate = false;	// flag whether to reload config from the JAD
		boolean verified = true;
		boolean necessary = true;
		SaveData saveData = SaveData.getInstance();
		PasswordItem item = saveData.getPleexIdStore();
		// An id of -1 means no id is stored yet.
		int storedId = saveData.getPleexIdStore().getId();
		try{
			// If the check throws, firstTimeLaunched keeps its previous value, which is true on a
			// fresh instance.
			firstTimeLaunched = saveData.hasNoPleexId();
		} catch (IOException ioe){
			
		}

		if (!firstTimeLaunched) {
			// The stored configuration is expired when its version code
			// is lower than the one in App.
			if (storedId != -1 && item.getScore() < App.getVersionCode()) {
				expired = true;
			}

			String pleexId = getAppProperty("pleexId");
			if (storedId == -1) {
				invalidate = true;
			}
			// A pleexId that does not parse counts as 0, so it differs from any nonzero stored id
			// and forces invalidate.
			if (pleexId != null) {
				int currentId = 0;
				try {
					currentId = Integer.parseInt(pleexId);
				} catch (NumberFormatException nfe) {
				}
				// Checking whether this is the same JAD.
				if (currentId != storedId) {
					invalidate = true;
					// A different JAD overrides expiry. Clearing expired lets the block at 223
					// write the new ids and counters in full.
					expired = false;
				}
			}
		} // if (!firstTimeLaunched)

		// Any of the three conditions re-reads the JAD.
		if (firstTimeLaunched || expired || invalidate) {

			String partnerId = getAppProperty("partnerId");
			String pleexId = getAppProperty("pleexId");
			String pleexos = getAppProperty("pleexos");
			String registration = getAppProperty("registration");
			String userName = getAppProperty("phoneNumber");
			String locale = getAppProperty("country");
			String notes = getAppProperty("secret");
			String password = getAppProperty("pass");
			String verificationCode = getAppProperty("crypto");

			// An expired configuration without a crypto attribute keeps its stored user data.
			// necessary=false also lets the startup block at 261 run without verification.
			if (expired && verificationCode == null && storedId != -1) {
				necessary = false;
			}

			/*
			 * If necessary is true, the parameters in the JAD are checked;
			 * otherwise the JAD does not alter the stored user data.
			 */
			if (necessary && (partnerId == null || pleexId == null || userName == null ||
					locale == null || verificationCode == null || pleexos == null
					|| notes == null || password == null)) {
				// Some JAD properties are missing: fall back to defaults.

				item.setScore(App.getVersionCode());
				// Defaults only fill an empty URL, so an existing one is kept.
				if (item.getUrl().length() == 0) {
					item.setSubtitle(App.getDefaultSubtitle());
					item.setUrl(App.getDefaultUrl());
				}
				saveData.getOsState().randomizeGeneration();
				item.touchModifiedTime();
				item.setType(App.getDefaultType());
				item.setLifetime(App.getDefaultLifetime());
				saveData.flush();
				// Sends startup to the login screen further down.
				newSetup = true;

			} else {
				if (necessary) {
					// All JAD parameters are present: verify their signature.
					StringBuffer buffer = new StringBuffer(partnerId);
					buffer.append(pleexId);
					buffer.append(userName);
					buffer.append(locale);
					buffer.append(pleexos);
					buffer.append(notes);
					buffer.append(password);

					if (registration != null) {
						buffer.append(registration);
					}

					String payload = buffer.toString();
					buffer.setLength(0);

					try {
						// getBytes uses the platform default encoding, so non-ASCII values depend
						// on the device.
						verified = SignatureUtil.verify(payload.getBytes(), ByteUtil.decode(verificationCode));
					} catch (VerificationException ex) {
						verified = false;
					}

					// verified stays false, so the startup block at 261 is skipped.
					if (!verified) {
						displayable = pleexMediaTools.formFactory
						.getForm(FormFactory.FORM_MAINMENU);
						((MainMenu) displayable).showInitError((short) 0, false);

					} else {
						// After the stores are wiped, item must be fetched again from the reloaded
						// SaveData. Otherwise later writes would go to the discarded instance.
						if (invalidate) {
							// A different JAD for the same midlet suite:
							// remove all stored data and start over.
							SaveData.deleteAllRecordStores();
							SaveData.clearInstance();
							pleexMediaTools.initServices();
							saveData = pleexMediaTools.reloadSaveData();
							item = saveData.getPleexIdStore();
						}

						// Parse the optional numeric attributes.
						int type = 0;
						int pleexosValue = 0;
						int adjustment = 0;
						int pleexIdValue = 0;

						if (partnerId != null) {
							try {
								type = Integer.parseInt(partnerId);
							} catch (NumberFormatException nfe) {
							}
						}
						if (pleexos != null) {
							try {
								pleexosValue = Integer.parseInt(pleexos);
							} catch (NumberFormatException nfe) {
							}
						}
						if (registration != null) {
							try {
								adjustment = Integer.parseInt(registration);
							} catch (NumberFormatException nfe) {
							}
						}
						try {
							pleexIdValue = Integer.parseInt(pleexId);
						} catch (NumberFormatException nfe) {
						}
						if (locale != null) {
							item.setCategory(locale);
						}
						// On expiry, ids, type and counters are kept. Only category, defaults,
						// name, notes and password are refreshed.
						if (!expired) {
							item.setType(type);
							item.setId(pleexIdValue);
							item.setLifetime(App.getDefaultLifetime());
							if (pleexosValue != 0) {
								saveData.getOsState().initPoints(pleexosValue);
							}
							if (adjustment != 0) {
								saveData.getOsState().addAdjustment(adjustment);
								saveData.getOsState().randomizeGeneration();
							}
							item.touchModifiedTime();
						}

						// Fill in defaults where nothing is stored yet.
						if (item.getUrl().length() == 0) {
							item.setSubtitle(App.getDefaultSubtitle());
							item.setUrl(App.getDefaultUrl());
						}
						if (item.getTag().length() == 0) {
							item.setTag(pleexMediaTools.buildTag(pleexIdValue));
						}
						// The name from the JAD always overwrites the stored one.
						item.setName(userName);
						// The notes from the JAD are used only if none are stored.
						if (item.getNotes().length() == 0) {
							item.setNotes(notes);
						}
						if (!item.getPassword().equals(password)) {
							item.setPassword(password);
						}
					}
				} // if (necessary)
				item.setScore(App.getVersionCode());
				saveData.flush();
			}
		} // if (firstTimeLaunched || expired || invalidate)

		// Runs when the JAD check was skipped or the signature verified. checkEnabled is always
		// true here.
		if ((!necessary) || (checkEnabled && verified)) {
			UsageStats uStats = saveData.getOsState();
			// Counters that fail the check are reset, and the alert below reports it.
			pleexosValid = uStats.isUnchanged();
			// Reset the counters if they are corrupted
			if (!pleexosValid) {
				saveData.resetOsState();
			}
			// If MIDlet has crossed boundary into new month then start a new month
			Calendar now = Calendar.getInstance();
			int recordedMonth = uStats.getMonth();
			// Calendar.MONTH is zero-based, so March gives 2 + 1 = 3, matching a 1..12 stored
			// month.
			int month = 1 + now.get(Calendar.MONTH);
			if (uStats.getYear() != now.get(Calendar.YEAR)) {
				uStats.setYear(now.get(Calendar.YEAR));
			}
			if (recordedMonth != month) {
				uStats.startMonth(month);
			}

			// Initialise display
			displayable = pleexMediaTools.formFactory
			.getForm(FormFactory.FORM_MAINMENU);
			if (!pleexosValid) {
				// The main menu is pushed under the alert so that goBack returns to it.
				pleexMediaTools.formFactory.pushForm(displayable);
				AlertScreen alert =
				(AlertScreen) pleexMediaTools.formFactory
				.getForm(FormFactory.FORM_ALERT);
				alert.setTitle("Pleexos corrupted");
				alert.setMessage("The Pleexos data base has been corrupted.\nAll counters have been reset to zero.");
				alert.showAsMessage();

			}

			if (expired) {
				saveData.getOsState().awardBonus();
			}

			// Optional data server URL from the JAD: failures are ignored.
			try {
				String dataServerUrl = getAppProperty("dataServerUrl");
				if (dataServerUrl != null) {
					App.setDataServerUrl(dataServerUrl);
				}
			} catch (RuntimeException ex) {
				// Ignored
			}

			try {
				// Initialize session information
				SessionData.init(item.getId(), item.getNotes(),
						App.getDataServerUrl(), App.getDefaultSubtitle(),
						App.getDefaultUrl());
			} catch (RuntimeException ex) {
			}

			// Any failure during session setup leaves resume false.
			boolean resume = false;
			try {
				RollingProgressItem.showCurrent();
				resume = SessionData.getTransferManager().countActive() > 0;
			} catch (RuntimeException ex) {
			}

			messageReceiver = new MessageReceiver();
			App.touch();

			if (newSetup) {
				displayable = pleexMediaTools.formFactory.getForm(FormFactory.FORM_LOGIN);
				((LoginScreen) displayable).run();
				display.setCurrent(displayable);

			}else{
				if(resume){
					((MainMenu)displayable).setResumeFlag(true);
					((MainMenu)displayable).promptResume();
				}else{
					display.setCurrent(displayable);
					// Send the version ping unless the receiver is already running
					invalidate = ! saveData.isPingEnabled();
					if( !messageReceiver.isRunning() ) {
						new VersionPing(invalidate).start();
					}
				}
			}
			// notifyAll needs the monitor of startUpLock, or it throws
			// IllegalMonitorStateException.
			synchronized (startUpLock) {
				startUpLock.notifyAll();
			}

		}

	}

	protected void pauseApp() {
		// done is left to quit, so a quit or destroy after the pause still runs shutdown.
		// A start stopped at the corrupted-data message made no receiver.
		if (messageReceiver != null) {
			messageReceiver.stop();
		}
	}

	protected void destroyApp(boolean unconditional) {
		quit(true);
	}

	/**
	 * Shutdown runs at most once, guarded by done. destroy is still recorded on repeated calls.
	 */
	public synchronized void quit(boolean destroy) {
		this.destroy = destroy;
		if (done) {
			return;
		}
		done = true;
		displayable = pleexMediaTools.formFactory.getForm(FormFactory.FORM_LOADING);
		((LoadingForm)displayable).setLabel("Closing Pleex...");
		pleexMediaTools.getDisplay().setCurrent(displayable);
		((LoadingForm)displayable).startTask(this,1, (byte)0);
	}

	public void commandAction(MenuCommand c, Screen s) {
	}

	public Screen getErrorForm() {
		return errorForm;
	}

	public Screen getNextForm(byte key) {
		return null;
	}

	public void process(int index) {
		UsageStats os = pleexMediaTools.reloadSaveData().getOsState();

		// Add the hours the application has been running
		os.addPoints((int) ((new Date().getTime() - startTime.getTime()) / 3600000L));

		pleexMediaTools.stopServices();

		// A start stopped at the corrupted-data message made no receiver.
		if (messageReceiver != null) {
			messageReceiver.stop();
		}

		SessionData.shutdown();

		if (destroy) {
			// Only quit(true) ends the MIDlet; quit(false) stops services but leaves it alive.
			notifyDestroyed();
		}
	}

	public boolean isFirstTimeLaunched() {
		return firstTimeLaunched;
	}

	public void setFirstTimeLaunched(boolean first) {
		this.firstTimeLaunched = first;
	}

}
