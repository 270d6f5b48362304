/*
 * Shows a spinner, one replaceable label and, on request, a progress gauge while a FlowStep runs
 * on its own thread. startTask stores the step and starts run. run calls process with the stored
 * argument, then shows the step's next form for the stored key, or its error form when an
 * Exception is thrown. showProgress and setWide must both run before updateProgress, because they
 * create the two items it uses.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shows a loading animation while a task is processed.
 */
public class LoadingForm extends MainScreen implements CommandHandler,
		ActionListener, Runnable {
	
	private int labelId = -1;
	private int gaugeId = -1;
	private int slot = 0;
	private Sprite spinner;

	private AnimatedSprite spinnerAnimation = null;
	private BasicItem progressBar;
	private BasicItem statusBar;

	private App tools = App.getInstance();
	private FlowStep task;
	private int processArg;
	private byte nextFormKey;
	private boolean barShown = false;
	private boolean wideMode = false;
	private MenuCommand backCommand = null;

	public LoadingForm() {		
		super(null, Styles.longoperationformStyle);
		Image icon = null;
		try {
			icon = Image.createImage("/loading.png");
			// The image holds eight frames side by side, so a strip 320 pixels wide gives frames
			// 40 pixels wide.
			int frameWidth = icon.getWidth() / 8;
			int frameHeight = icon.getHeight();
			spinner = new Sprite(icon, frameWidth, frameHeight);
			// Centres the reference pixel so the sprite is positioned by its middle.
			spinner.defineReferencePixel(frameWidth / 2, frameHeight / 2);
			spinnerAnimation = new AnimatedSprite(null, spinner, 200L, 6, true);
			// If the image fails to load, gaugeId stays -1 and tickSpinner returns false.
			gaugeId = addItemIndex(spinnerAnimation, Styles.longfocusedStyle);

			tickSpinner();
		} catch (IOException ioe) {
		}
		setTitle("");
	}


	/**
	 * Run task.process(arg) on a new thread, then show the task's next form.
	 */
	public void startTask(FlowStep task, int arg, byte nextFormKey) {
		this.task = task;
		this.processArg = arg;
		this.nextFormKey = nextFormKey;
		Thread processThread = new Thread(this);
		processThread.start();
	}

	public boolean tickSpinner() {
		if (spinnerAnimation != null)
			return spinnerAnimation.tick();
		return false;
	}

	public Screen getDisplayable() {
		return this;
	}

	/**
	 * Inform the user of the progress made so far
	 */
	public void updateProgress(int soFar) {
		progressBar.setValue(soFar);

		// In wide mode the gauge never fills: with a maximum of 150, reaching 149 raises the
		// maximum to 249.
		if (wideMode && soFar == progressBar.getMaxValue() - 1) {
			// Extend the maximum so the gauge keeps moving
			progressBar.setMaxValue(soFar + 100);
		}

		statusBar.traverse();
	}

	/**
	 * Replace the label text.
	 */
	public void setLabel(String arg) {
		// Removing the previous label keeps a single label on screen.
		if (labelId != -1) removeItem(labelId);
		labelId = addTextItem(arg, Styles.longoperationtextStyle);
	}

	/**
	 * Process the task and show its next form, or its error form on failure.
	 */
	public void run() {
		// Without startTask there is no task, and run does nothing.
		if (task == null) {
			return;
		}

		// A Throwable that is not an Exception, such as an Error, is caught below without changing
		// the display.
		try {
			task.process(processArg);
			App.touch();
			tools.getDisplay().setCurrent(task.getNextForm(nextFormKey));
		} catch (SyncException e) {
			tools.getDisplay().setCurrent(task.getErrorForm());
		} catch (Exception e) {
			tools.getDisplay().setCurrent(task.getErrorForm());
		} catch (Throwable t) {
		}
	}

	public void showProgress() {
		// The bar is inserted at the spinner's index only once; later calls keep the same item.
		if (!barShown) {
			if (progressBar == null) {
				progressBar = new BasicItem(null,false, 150, 0, Styles.gaugestyle2Style);
			}
			insertItem(gaugeId, progressBar);
		}
		barShown = true;
	}

	public void setWide(boolean isWide) {
		wideMode = isWide;

		if (isWide) {
			statusBar = new BasicItem(null,false, -1, 2,
					Styles.gaugeanimationbackupStyle);
			this.setItemAt(slot, statusBar);
		} else {
			statusBar = new BasicItem(null,false, -1, 2,
					Styles.gaugeanimationrestoreStyle);
			this.setItemAt(slot, statusBar);
		}

	}

	public void setProgress(int maxValue) {
		if (progressBar != null) {
			progressBar.setMaxValue(maxValue);
		}
	}

	public void addBackCommand() {
		backCommand = new MenuCommand("Back", Command.EXIT, 0);
		addCommand(backCommand);
		setCommandHandler(this);
	}

	public void commandAction(MenuCommand c, Screen s) {
		dispatchCommand(c);
	}

	public void handleCommand(MenuCommand c, Item item) {
		dispatchCommand(c);
	}

	public void dispatchCommand(MenuCommand c) {
		// Back jumps straight to the main menu without popping the FormFactory stack.
		if (c == backCommand) {
			Screen screen = tools.formFactory.getForm(FormFactory.FORM_MAINMENU);
			tools.getDisplay().setCurrent(screen);
		}
	}

}
