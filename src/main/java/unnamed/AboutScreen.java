package unnamed;

public class AboutScreen extends MainScreen implements CommandHandler {

	private MenuCommand backCommand;
	private App app;

	public AboutScreen() {
		super("", Styles.otherscreenStyle);

		UiHelper.addLabelItem(this, "About Corvo", Styles.subtitleStyle);
		app = App.getInstance();
		backCommand = App.createBackCommand();
	}

	protected void populateAbout() {

		clearItems();

		StringBuffer buffer = new StringBuffer("Corvo v");
		buffer.append(App.getVersion());
		buffer.append(" ( build ");
		buffer.append(App.getBuild());
		buffer.append(" )");

		addLabel(buffer.toString(), Styles.aboutformtextStyle);
		addLabel("(c) 2007-2010 Sample Studio\nhttp://www.corvo.example", Styles.aboutformtextStyle);
		PasswordItem account = SaveData.getInstance().getPleexIdStore();

		// The one buffer is emptied and reused for each composed label, so each line starts fresh.
		buffer.setLength(0);
		buffer.append("Corvo Id:");
		buffer.append(String.valueOf(account.getId()));
		addLabel(buffer.toString(), Styles.aboutformtextStyle);

		buffer.setLength(0);
		buffer.append("Partner Id:");
		buffer.append(String.valueOf(account.getType()));
		addLabel(buffer.toString(), Styles.aboutformtextStyle);

		addLabel("Corvo uses the BouncyCastle library which license is available at\nhttp://www.bouncycastle.org/licence.html", Styles.aboutformtextStyle);

		addScreenCommand(backCommand);
		setListener(this);
	}

	protected Screen getScreen() {
		return this;
	}

	public void commandAction(MenuCommand c, Screen s) {
		if (c == backCommand) {
			app.formFactory.goBack();
		}
	}
}
