/*
 * Shows one reusable modal screen, either a message with a single OK command or a question with
 * two answers, and decides where the user goes after answering. Callers first fill the fields
 * through the setters, then call showAsMessage or showYesNo, which rebuild the items and commands
 * from those fields. When a command arrives, handleCommand records whether yes was chosen. On the
 * first command it either goes back, or it lets the current form test the answer, runs the next
 * form and shows it. A link command, added by showDownloadPage, hands the URL to the platform and
 * quits.
 */
package unnamed;

import com.jalmeza.midp.pleexmedia.PleexMedia;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class AlertScreen extends MainScreen implements CommandHandler
{
	/**
	 * Starts as the command shared through App. initOkCommand swaps in an OK command for this
	 * screen only, and showAsMessage adds whichever one is held at that moment.
	 */
	private MenuCommand okCommand=App.getSharedCommand(), yesCommand, noCommand;
	private App app;
	private String title;
	private String message;
	private String yesLabel="",noLabel="";
	private boolean yesChosen=false;
	/**
	 * -1 means no form index. When both this and nextScreen are unset, the first command just goes
	 * back. An index takes precedence over nextScreen.
	 */
	private byte nextIndex=-1;
	private Alertable nextScreen=null;
	/**
	 * Cleared by the first command handled, so each later command only goes back until
	 * setNavigateOnce(true) is called again.
	 */
	private boolean navigateOnce=true;
	private boolean yesNoMode;
	/**
	 * Selects the message style: 1 and 2 use the alert styles, and any other value uses the
	 * default style. 3 also adds an icon item with its caption, but only in showAsMessage.
	 */
	private byte kind=0;
	private Image icon=null;
	private String caption;
	private MenuCommand linkCommand=null;
	private String url="http://www.mediahub.example";
	
	public static final AttributeMap defaultStyle=new AttributeMap(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, null, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), null, null, null, null);
	
	public AlertScreen()
	{
		super("", Styles.messageboxstyleStyle);
		UiHelper.addLabelItem(this, "", Styles.subtitleStyle);
	}
	
	public AlertScreen(AttributeMap theme)
	{
		super(null, theme);
	}
	
	public void setNextIndex(byte index)
	{
		nextIndex=index;
	}

	public void setNextScreen(Alertable screen)
	{
		nextScreen=screen;
	}

	public void setNavigateOnce(boolean navigateOnce)
	{
		this.navigateOnce = navigateOnce;
	}
	
	public void setKind(byte kind)
	{
		this.kind=kind;
	}
	
	public void showAsMessage()
	{
		// The screen is reused, so commands from an earlier show are removed before the new ones
		// are added.
		if(okCommand!=null) removeCommand(okCommand);
		if(yesCommand!=null) removeCommand(yesCommand);
		if(noCommand!=null) removeCommand(noCommand);
		
		yesChosen=false;
		
		removeAllItems();
		app=App.getInstance();
		UiHelper.addLabelItem(this, title, Styles.subtitleStyle);
		
		switch(kind)
		{
			case 1:
				appendText(message, Styles.screenalert2Style);
				break;

			case 2:
				appendText(message, Styles.screenalert1Style);
				break;
			
			case 3:
				appendItem(new ImageItem(null, caption, icon, Styles.myiconitemStyle));
				appendText(message, Styles.screens5Style);
				break;

			default:
				appendText(message, Styles.screens3Style);
		}
		
		
		addCommand(okCommand);
		setCommandHandler(this);
		yesNoMode=false;
	}
	
	public void initOkCommand()
	{
		okCommand=new MenuCommand("OK", Command.OK,1);
	}
	
	public void showYesNo()
	{
		
		removeAllItems();
		app=App.getInstance();
		if(okCommand!=null) removeCommand(okCommand);
		if(yesCommand!=null) removeCommand(yesCommand);
		if(noCommand!=null) removeCommand(noCommand);
		// New commands are made on each call, so the identity checks in handleCommand match only
		// the buttons now on screen, built from the labels set just before.
		yesCommand=new MenuCommand(yesLabel, Command.OK, 0);
		noCommand=new MenuCommand(noLabel, Command.CANCEL, 0);
		
		UiHelper.addLabelItem(this, title, Styles.subtitleStyle);
		
		switch(kind)
		{
			case 1:
				appendText(message, Styles.screenalert2Style);
				break;

			case 2:
				appendText(message, Styles.screenalert1Style);
				break;
			
			default:
				appendText(message, Styles.screens3Style);
		}
		
		UiHelper.setEnabled(this, false);
		addCommand(yesCommand);
		addCommand(noCommand);
		
		yesChosen=false;
		yesNoMode=true;
		setCommandHandler(this);
	}
	
	public void setTitle(String title)
	{
		this.title=title;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setYesLabel(String yesLabel)
	{
		this.yesLabel = yesLabel;
	}

	public void setNoLabel(String noLabel)
	{
		this.noLabel = noLabel;
	}

	public Screen getScreen()
	{
		return this;
	}

	public boolean isYesChosen()
	{
		return yesChosen;
	}

	public boolean isYesNoMode()
	{
		return yesNoMode;
	}

	public void commandAction(MenuCommand command, Screen screen)
	{
		handleCommand(command);
	}
	
	private void handleCommand(MenuCommand command)
	{
		// Commands are compared by identity. The OK command matches neither, which leaves
		// yesChosen false, as the show methods set it.
		if(command==yesCommand) 
				yesChosen=true;
		if(command==noCommand)
			yesChosen=false;
		
		if(navigateOnce)
		{
			navigateOnce=false;
			// Manages the chain of screens.
			if(nextIndex==-1 && nextScreen==null)
				app.formFactory.goBack();
				else
				{
					// The form still current is tested first, so it can read isYesChosen from this
					// alert. The next form is then run before it is shown.
					Screen current=app.formFactory.currentForm;
					// First test. If we go wrong we can repeat this action. For example: retrying a login.
					if(current instanceof AlertCallback)
						((AlertCallback)current).test(this);
					Screen next;
					if(nextIndex!=-1)
						next=app.formFactory.getForm(nextIndex);
					else
						next=nextScreen;
					if(next instanceof AlertCallback)
						((AlertCallback)next).run();
					app.getDisplay().setCurrent(next);
				}
		}
		else
			app.formFactory.goBack();
		
		// A click on link command.
		if(command==linkCommand)
		{
			// Runs after navigation: the URL goes to the platform and the app quits. If no handler
			// exists, the exception is printed and the app keeps running.
			try
			{
	            PleexMedia midlet= App.midlet;
	            midlet.platformRequest(url);
	            midlet.quit(true);
			}
			catch (ConnectionNotFoundException cnfe)
			{
				cnfe.printStackTrace();
			}
		}
					
	} // handleCommand
	
	public void setIcon(Image icon)
	{
		this.icon = icon;
	}
	
	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	/**
	 * Appends a link item below whatever the last show call built. If the image fails to load, the
	 * item is built with a null icon. Its default command is the linkCommand that handleCommand
	 * matches.
	 */
	public void showDownloadPage()
	{
		Image icon=null;

		try
		{
			icon = Image.createImage("/down.png");
		}
		catch(IOException mex)
		{
		}

		ChoiceItem item = new ChoiceItem(null, icon, 2048, Styles.versionStyle);
		linkCommand = new MenuCommand("Go to", Command.OK, 0);
		item.setDefaultCommand(linkCommand);
		appendItem(item);
		UiHelper.setEnabled(this, false);
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	

} // AlertScreen
