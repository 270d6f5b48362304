package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AbstractScreen implements Screen {

	CommandHandler listener;
	boolean active;

	public CommandList commands;

	String title;

	protected AbstractScreen() {
	}

	public int getGameAction(int keyCode) {
		return MainCanvas.getInstance().getGameAction(keyCode);
	}

	protected void onKeyPressed(int keyCode) {
	}

	protected void onKeyReleased(int keyCode) {
	}

	protected void onKeyRepeated(int keyCode) {
	}

	public final void requestRepaint() {
		MainCanvas c = MainCanvas.getInstance();
		if (c != null) {
			c.refresh();
		}
	}

	public final void flushRepaints() {
		MainCanvas.getInstance().serviceRepaints();
	}

	/**
	 * Switches off full-screen mode so the commands can be shown. The copied array may have
	 * trailing null slots, and the loop stops at the first one.
	 */
	protected void show() {
		if (commands != null) {
			Object[] co = commands.toArray();
			MainCanvas c = MainCanvas.getInstance();
			c.setFullScreenMode(false);
			for (int i = 0; i < co.length; i++) {
				MenuCommand cc = (MenuCommand) co[i];
				if (cc == null) {
					break;
				}
				c.addCommand(cc);
			}
			c.setCommandHandler(listener);
		}
		if (title != null) {
			MainCanvas.getInstance().setTitle(title);
		}
		active = true;
		onShow();
	}

	protected void hide() {
		if (commands != null) {
			Object[] co = commands.toArray();
			MainCanvas c = MainCanvas.getInstance();
			// Commands also owned by the screen being shown are left on the canvas, so they are
			// not removed and added again.
			AbstractScreen next = c.currentView;
			for (int i = 0; i < co.length; i++) {
				MenuCommand cc = (MenuCommand) co[i];
				if (cc == null) {
					break;
				}
				if (!owns(next, cc)) {
					c.removeCommand(cc);
				}
			}
		}
		active = false;
		onHide();
	}

	/**
	 * True when the screen holds this very command, not only an equal one.
	 */
	private static boolean owns(AbstractScreen screen, MenuCommand command) {
		Object[] own = screen == null || screen.commands == null ? new Object[0] : screen.commands.toArray();
		for (int i = 0; i < own.length; i++) {
			if (own[i] == command) {
				return true;
			}
		}
		return false;
	}

	/**
	 * hide runs before onClose, so commands are released first.
	 */
	protected void close() {
		hide();
		onClose();
	}

	protected void onShow() {
	}

	protected void onHide() {
	}

	protected void onClose() {
	}

	protected abstract void paint(Graphics g);

	public void sizeChanged(int w, int h) {
	}

	public boolean isShown() {
		return active;
	}

	public int getScreenHeight() {
		return MainCanvas.getScreenHeight();
	}

	public void setListener(CommandHandler listener) {
		this.listener = listener;
	}

	/**
	 * The list may hold a command more than once. The canvas receives it only on first add while
	 * it holds the screen.
	 */
	public void addScreenCommand(MenuCommand cmd) {
		if (commands == null) {
			commands = new CommandList();
		}
		boolean isNew = !commands.contains(cmd);
		commands.add(cmd);
		if (isNew && onCanvas()) {
			MainCanvas.getInstance().addCommand(cmd);
		}
	}

	public void removeScreenCommand(MenuCommand cmd) {
		if (commands == null) {
			return;
		}
		commands.remove(cmd);
		// The canvas entry is removed only once no copy is left in the list.
		if (onCanvas() && !commands.contains(cmd)) {
			MainCanvas.getInstance().removeCommand(cmd);
		}
	}

	/**
	 * True while the screen is shown, or while the canvas, hidden under the phone's command menu
	 * or a text box, still holds it: a command changed then must change on the canvas too.
	 */
	private boolean onCanvas() {
		MainCanvas c = MainCanvas.getInstance();
		return active || c != null && c.currentView == this;
	}

	public Object[] getCommands() {
		if (commands == null) {
			return null;
		}
		return commands.toArray();
	}

	public void setScreenTitle(String title) {
		this.title = title;
		if (active) {
			MainCanvas.getInstance().setTitle(title);
		}
	}

	public String getTitle() {
		return title;
	}
}
