/*
 * Shows a grid of the user's social networks, taken from the list in SaveData, with fixed entries
 * for Pleex, Refresh, Configuration and going home. run clears the grid and rebuilds it through
 * populate. Selections arrive at handleCommand, which acts on the selected item's text: the fixed
 * labels lead to their own screens or start a SocialNetworkListTask, and any other text is looked
 * up in the saved list. A matched network opens a picker, an account form or an instructions
 * alert, depending on its flags. The hasLocalDirs flag decides whether pickers use the media menu
 * or the file browser.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class SocialScreen extends ImageMenu implements CommandHandler, ActionListener, AlertCallback
{
	private MenuCommand backCommand;
	private App app;
	private Image arrowIcon, refreshIcon, pleexIcon, configIcon;
	/**
	 * Also passed as the advanced flag to both configuration forms.
	 */
	private boolean hasLocalDirs=false; 
	
	public SocialScreen()
	{
		super("", 3, Styles.mainscreensnStyle);
		app=App.getInstance();
		backCommand=App.getSharedCommand();
		
		try
		{
			refreshIcon=Image.createImage("/refresh.png");
			arrowIcon=Image.createImage("/arrow.png");
			pleexIcon=Image.createImage("/pleex.png");
			configIcon=Image.createImage("/config.png");
		}
		catch(IOException mex)
		{
		}
		
		UiHelper.addLabelItem(this, "Social networks", Styles.subtitleStyle);
		
		// This is computed once at construction, so later changes to these directories are not
		// seen. It picks the media menu or the file browser below.
		if(BackupScreen.memoryCardDir!=null || BackupScreen.musicDir!=null || BackupScreen.photosDir!=null || BackupScreen.videosDir!=null)
			hasLocalDirs=true;
	}
	
	public void run()
	{
		// reset and then populate rebuild the grid from the saved list each time the screen is
		// shown.
		reset();
		populate(SaveData.getInstance().getSocialNetwork());
		addCommand(backCommand);
		setCommandHandler(this);
	}
	
	public void commandAction(MenuCommand command, Screen screen)
	{
		handleCommand(command);
	}
	
	public void itemAction(MenuCommand command, Item item)
	{
		handleCommand(command);
	}
	
	private void handleCommand(MenuCommand command)
	{
		if(command==backCommand)
		{
			Screen nextScreen;
			nextScreen=app.formFactory.getForm(FormFactory.FORM_MAINMENU);
			app.getDisplay().setCurrent(nextScreen);
		}
		else if(command==ChoiceList.SELECT_COMMAND)
		{
			// Pushed before any branch runs, including Back to home page and Refresh.
			app.formFactory.pushForm(this);
			// Dispatch is by the displayed text, so the fixed labels are checked first. A network
			// titled like one of them takes the fixed branch.
			String text=getItemText(getSelectedIndex()); 
			if(text.equals("Back to home page"))
			{
				Screen nextScreen;
				nextScreen=app.formFactory.getForm(FormFactory.FORM_MAINMENU);
				app.getDisplay().setCurrent(nextScreen);
			}
			else if(text.equals("Refresh"))
			{
				SocialNetworkListTask task=new SocialNetworkListTask(this, true);
				try
				{
					if(false)
						throw (IOException) null;
					task.start();
				}
				catch(IOException ube)
				{
					ube.printStackTrace();
				}
			}
			else if(text.equals("Pleex"))
			{
				
				// Opens a picker with no filter: the media menu if any local directory was known
				// at construction, otherwise the file browser.
				if(hasLocalDirs)
				{
					Screen nextScreen=app.formFactory.getForm(FormFactory.FORM_MEDIAMENU);
					((MediaMenuScreen) nextScreen).setPickMode(true);
					((MediaMenuScreen) nextScreen).setFileFilter(null);
					((MediaMenuScreen) nextScreen).run();
					app.getDisplay().setCurrent(nextScreen);
				}
				else
				{
					Screen nextScreen=app.formFactory.getForm(FormFactory.FORM_FILEBROWSER);
					((FileBrowser) nextScreen).setPickMode(true);
					((FileBrowser) nextScreen).setFileFilter(null);
					((FileBrowser) nextScreen).run();
					app.getDisplay().setCurrent(nextScreen);
				}
			}
			else if(text.equals("Configuration"))
			{
				Screen nextScreen=app.formFactory.getForm(FormFactory.FORM_SOCIAL_NETWORK);
				((SocialNetworksScreen) nextScreen).setAdvanced(hasLocalDirs);
				((SocialNetworksScreen) nextScreen).showScreen();
				app.getDisplay().setCurrent(nextScreen);
			}
			else
			{
				Screen nextScreen;
				ContentItem item;
				String name;
				Vector social=SaveData.getInstance().getSocialNetwork();
				int i, size=social.size();
			
				// Only hidden entries are matched, the same ones populate lists. The loop does not
				// stop at a match, so each entry with a duplicate title runs its branch, and the
				// last setCurrent decides the screen.
				for(i=0;i<size;i++)
				{
					item=(ContentItem) social.elementAt(i);
					if(item.isHidden())
					{
						name=item.getTitle();
						if(text.equals(name))
						{
							// Selectable networks open a picker filtered by this entry, expandable
							// ones open the account form, and all others get an instructions
							// alert.
							if(item.isSelectable())
							{
								if(hasLocalDirs)
								{
									
									nextScreen=app.formFactory.getForm(FormFactory.FORM_MEDIAMENU);
									((MediaMenuScreen) nextScreen).setPickMode(true);
									((MediaMenuScreen) nextScreen).setFileFilter(item);
									((MediaMenuScreen) nextScreen).run();
									app.getDisplay().setCurrent(nextScreen);
								}
								else
								{
									nextScreen=app.formFactory.getForm(FormFactory.FORM_FILEBROWSER);
									((FileBrowser) nextScreen).setPickMode(true);
									((FileBrowser) nextScreen).setFileFilter(item);
									((FileBrowser) nextScreen).run();
									app.getDisplay().setCurrent(nextScreen);
								}
								
							}
							else if(item.isExpandable())
							{
								nextScreen=app.formFactory.getForm(FormFactory.FORM_ACCOUNTCONFIG);
								((AccountConfigForm) nextScreen).setAccount(item);
								((AccountConfigForm) nextScreen).setAdvanced(hasLocalDirs);
								((AccountConfigForm) nextScreen).buildForm();
								app.getDisplay().setCurrent(nextScreen);
							}
							else
							{
								// Kind 3 shows the network's icon and caption above the text.
								// initOkCommand gives the alert its own OK command before
								// showAsMessage adds it.
								nextScreen=app.formFactory.getForm(FormFactory.FORM_ALERT);
								((AlertScreen) nextScreen).setTitle("Configuration");
								((AlertScreen) nextScreen).setMessage("\nTo share your content to "+name+",\n"+
										"configure your Pleex account on:\n"+
										"mediahub.example.\n"+
										"If you have already performed the operation, please refresh the list.");
								((AlertScreen) nextScreen).initOkCommand();
								((AlertScreen) nextScreen).setIcon(item.getIcon());
								((AlertScreen) nextScreen).setCaption(item.getTitle());
								((AlertScreen) nextScreen).setKind((byte) 3);
								((AlertScreen) nextScreen).showAsMessage();
								app.getDisplay().setCurrent(nextScreen);
							}
						}
					}
				}
			}
		}
	} // handleCommand
	
	/**
	 * Populates the menu.
	 */
	public void populate(Vector vector)
	{
		// Clears every item, since the list may have changed since the last build.
		deleteAll();
		int i,size;
		String text;
		String name;
		Image icon;
		AttachableItem item;
		ContentItem socialElement;
		
		text="Pleex";
		
		item=new AttachableItem(text, pleexIcon, 3, Styles.homepageStyle);
		item.addCommand(backCommand);
		item.setActionListener(this);
		item.setHighlighted(false);
		appendItem(item);
		socialElement=null;
		
		size=vector.size();
		// Counts only the network items; the padding is computed from it.
		int count=0;
		
		for(i=0;i<size;i++)
		{
			socialElement=(ContentItem) vector.elementAt(i);
			if(socialElement.isHidden())
			{
				icon=socialElement.getIcon();
				name=socialElement.getTitle();
				item=new AttachableItem(name, icon, 3, Styles.homepageStyle);
				item.addCommand(backCommand);
				item.setActionListener(this);
				item.setHighlighted(false);
				
				appendItem(item);
				count++;
			}
		}
		
		// Blank items pad the grid so the trailing items start on a new row.
		item=new AttachableItem("", null, 3, Styles.homepageStyle);
		UiHelper.setEnabled(item, false);
		// Example: 2 networks gives (2+1)%4=3, so j=1 and 5 blanks, for 1+2+5=8 items. 3 networks
		// gives 4%4=0, so j=4, reset to 0, and 4 blanks. The count before the last three is always
		// a multiple of four.
		int j=4-((count+1)%4);
		if(j==4) j=0;
		
		// The same disabled blank item is appended each time.
		for(i=0;i<4+j;i++)
			appendItem(item);
		
		text="Refresh";
		
		AttachableItem refreshItem=new AttachableItem(text, refreshIcon, 3, Styles.homepageStyle);
		refreshItem.addCommand(backCommand);
		refreshItem.setActionListener(this);
		refreshItem.setHighlighted(false);
		
		text="Back to home page";
		AttachableItem backItem=new AttachableItem(text, arrowIcon, 3, Styles.homepageStyle);
		backItem.addCommand(backCommand);
		backItem.setActionListener(this);
		backItem.setHighlighted(false);
		
		text="Configuration";
		AttachableItem configItem=new AttachableItem(text, configIcon, 3, Styles.homepageStyle);
		configItem.addCommand(backCommand);
		configItem.setActionListener(this);
		configItem.setHighlighted(false);
		
		appendItem(refreshItem);
		appendItem(configItem);
		appendItem(backItem);
		
		App.refresh();
	}
	
	/**
	 * Starts a list task tied to this screen. The Refresh entry does the same with handleErrors
	 * set to true.
	 */
	public void fetchShareList(boolean handleErrors)
	{
		SocialNetworkListTask task=new SocialNetworkListTask(this, handleErrors);
		try
		{
			if(false)
				throw (IOException) null;
			task.start();
		}
		catch(IOException ube)
		{
			ube.printStackTrace();
		}
	}
	
	public Screen getScreen()
	{
		return this;
	}

	/**
	 * Returns true for any alert, null included.
	 */
	public boolean test(AlertScreen mexScreen)
	{
		return true;
	}
}
