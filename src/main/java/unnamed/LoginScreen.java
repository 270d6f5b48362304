/*
 * Shows the first screen, with a choice between creating an account and signing in, plus Quit.
 * Commands from the screen and from both items reach handleCommand. handleCommand pushes this
 * screen onto the form stack before acting on the command. Create and Sign in set up the shared
 * account form in one mode and show it. Quit shows a yes/no alert from the shared alert form. test
 * acts on an alert's answer when this screen is asked to check it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class LoginScreen extends MainScreen implements CommandHandler, ActionListener, AlertCallback
{
	private MenuCommand quitCommand, loginCommand, createCommand;
	private Image loginIcon, signInIcon;
	private App app;
	
	public LoginScreen()
	{
		super("", Styles.loginmenuStyle);
		quitCommand=new MenuCommand("Quit", Command.EXIT, 1);
		loginCommand=new MenuCommand("Login", Command.OK, 1);
		createCommand=new MenuCommand("Create", Command.OK, 1);
		app=App.getInstance();
		String text;
		AttachableItem item;
		
		// A failed load leaves the icon null, and the item is built without an image.
		try
		{
			loginIcon=Image.createImage("/login.png");
			signInIcon=Image.createImage("/signin.png");
		}
		catch(IOException ube)
		{
		}
		
		addCommand(quitCommand);
		setCommandHandler(this);
		
		text="Create your account";
		item=new AttachableItem(text, signInIcon, 3, Styles.customchoiceitemStyle);
		item.setDefaultCommand(createCommand);
		// Each item carries its own commands. itemAction routes them to handleCommand, just as
		// commandAction does for the screen's own commands.
		item.addCommand(quitCommand);
		item.setActionListener(this);
		item.setHighlighted(false);
		
		appendItem(item);
		
		text="Sign in";
		item=new AttachableItem(text, loginIcon, 3, Styles.customchoiceitemStyle);
		item.setDefaultCommand(loginCommand);
		item.addCommand(quitCommand);
		item.setActionListener(this);
		item.setHighlighted(false);
		
		appendItem(item);
		
		text="Create your account";
		UiHelper.addLabelItem(this, text, Styles.subtitleStyle);
		
	}
	
	/**
	 * Called by AlertScreen when this form is the next one; nothing needs preparing.
	 */
	public void run()
	{
	}
	
	/**
	 * Test to manage the case of a failed log in or registration.
	 */
	public boolean test(AlertScreen mexScreen)
	{
		// Yes to the quit question exits the MIDlet and returns false, and No returns true. A null
		// alert shows this screen again and returns false.
		if(mexScreen!=null)
		{
			if(mexScreen.isYesChosen())
			{
				app.exitMidlet();
				return false;
			}
			else
				return true;
		}
		else
		{
			app.getDisplay().setCurrent(this);
			return false;
		}
	}
	
	private void showRegistrationWarning()
	{
		String text;
		// The alert form is shared and reused, so every field it reads is set again here. The
		// labels must be set before showYesNo, because it builds its commands from them.
		AlertScreen mexScreen=(AlertScreen) app.formFactory.getForm(FormFactory.FORM_ALERT); 
		mexScreen.setTitle("Registration not finished.");
		text="You must finish your registration to be able to use Pleex. Do you really want to quit?";
		mexScreen.setMessage(text);
		mexScreen.setKind((byte) 1);
		mexScreen.setYesLabel("Yes");
		mexScreen.setNoLabel("No");
		mexScreen.showYesNo();									
		app.getDisplay().setCurrent(mexScreen);
	}
	
	private void handleCommand(MenuCommand command)
	{
		// Handle the command.
		// Every command is remembered before dispatch, so the next screen can return here.
		app.formFactory.pushForm(this);
		if(command==quitCommand)
		{
			showRegistrationWarning();
		}
		else if(command==createCommand)
		{
			// Create and Sign in each set both flags, so the reused account screen takes one mode.
			AccountScreen nextScreen=(AccountScreen) app.formFactory.getForm(FormFactory.FORM_ACCOUNT);
			nextScreen.setCreateMode(true);
			nextScreen.setLoginMode(false);
			// run is called before setCurrent, so the form is rebuilt in the chosen mode before it
			// appears.
			nextScreen.run();
			app.getDisplay().setCurrent(nextScreen);
		}
		else if(command==loginCommand)
		{
			AccountScreen nextScreen=(AccountScreen) app.formFactory.getForm(FormFactory.FORM_ACCOUNT);
			nextScreen.setCreateMode(false);
			nextScreen.setLoginMode(true);
			nextScreen.run();
			app.getDisplay().setCurrent(nextScreen);
		}
	} // handleCommand

	public void commandAction(MenuCommand command, Screen screen)
	{
		// Only commands raised on this screen are handled here; itemAction passes item commands on
		// without this check.
		if(screen==this)
			handleCommand(command);
	}
	
	public void itemAction(MenuCommand command, Item item)
	{
		handleCommand(command);
	}

	public Screen getScreen()
	{
		return this;
	}

}
