/*
 * Builds a screen that shows a topic's comments under a text field and an Update button.
 * setSession and setComments must be called before populate, because populate reads both. The
 * Update command posts the typed text through MessageSender when it is not blank; otherwise it
 * starts a CommentsFetchRequest for the same session. Back returns to the previous form on the
 * FormFactory stack. Commands from the screen menu and from the item both go through
 * dispatchCommand.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public class CommentsForm extends Alertable implements CommandHandler, ActionListener {

	private App app;
	private MenuCommand backCommand;
	private MenuCommand updateCommand;
	private TextFieldItem messageField;
	private Vector comments;//集合－》评论者，评论内容，喜欢数，评论数
	private ContentItem session;//话题部分－》话题内容

	public CommentsForm() {
		super("", Styles.wallscreenStyle);
		app = App.getInstance();
		backCommand = App.getBackCommand();
		// Created once per form so that dispatchCommand can recognise it by reference.
		updateCommand = new MenuCommand("Select", 4, 0);
	}

	public void populate() {

		//add the session info
		UiHelper.addLabelItem(this, session.getTitle(), Styles.subtitleStyle);

		UiHelper.setEnabled(this, false);
		int size = comments.size();
		ChoiceItem updateItem = new ChoiceItem("Update", null, 3,
				Styles.wallrepertoryupdateStyle);
		updateItem.addCommand(updateCommand);
		updateItem.setDefaultCommand(updateCommand);
		updateItem.setListener(this);
		//input field
		int charLimit = session.getMode();
		if (charLimit == 0) {
			charLimit = 140;
		}
		messageField = new TextFieldItem("", "", charLimit, 0,
				Styles.wallrepertorytextfieldStyle);

		addLabel("Express yourself");

		append((Item) messageField);

		append(updateItem);

		TextItem name = new TextItem("","");
		addLabel("");
		// Each comment adds its author name, its body and a counter line, followed by a separator.
		for (int i = 0; i < size; i++) {
			// Elements must be Comments. Start index 3 and end index 5 render as "3 comment(s)-5
			// like".
			Comment item = (Comment) comments.elementAt(i);//评论
			String startIndex = Integer.toString(item.getCommentCount());//评论数
			String endIndex = Integer.toString(item.getLikeCount());//like数
			addStyledText(item.getName(), Styles.aboutheaderStyle);
			addStyledText(item.getValue(),
					Styles.walltextStyle);
			StringBuffer buffer = new StringBuffer(startIndex
					+ " comment(s)");
			buffer.append("-" + endIndex + " like");
			addStyledText(buffer.toString(),Styles.aboutlinkStyle);
			addSeparator(name, Styles.lineStyle);
		}
		addCommand(backCommand);
		setCommandHandler(this);
	}

	public void setComments(Vector comments) {
		this.comments = comments;
	}

	public Screen getDisplayable() {
		return this;
	}

	public void commandAction(MenuCommand c, Screen s) {
		dispatchCommand(c);
	}

	public void handleCommand(MenuCommand c, Item item) {
		dispatchCommand(c);
	}

	private void dispatchCommand(MenuCommand command) {
		if (command == backCommand){
			app.formFactory.goBack();
		} else if (command == updateCommand) {
			// Trimming makes input of only spaces count as empty, so it asks for a refresh instead
			// of sending anything.
			String message = messageField.getText().trim();//消息
			if (!message.equals("")) {
				try {
					new MessageSender(message, session).start();
				} catch (IOException ioe) {
				}
			} else {
				try {
					CommentsFetchRequest reader = new CommentsFetchRequest(session);
					reader.setLoadingLabel("Fetching updates...");
					reader.start();
				} catch (IOException ioe) {
				}
			}
		}
	}

	public void setSession(ContentItem session) {
		this.session = session;
	}
}
