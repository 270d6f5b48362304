/*
 * Lets the user browse the device filesystem, tick files and hand the ticked set to a backup or
 * share flow. Navigation starts either from the list of roots (run) or from a given folder
 * (openDirectory). Selecting a folder or "Up" goes through navigate, which keeps a stack of
 * earlier paths and a parallel stack of the list positions to restore. Folders are appended to the
 * list at once, while file names are gathered in entries and turned into checkable items later by
 * an ItemLoader started from reloadFiles. Ticked files accumulate in selectedPaths across folders.
 * The Home/Backup command either asks for share confirmation, whose answer returns through test,
 * or passes the map straight to the backup screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class FileBrowser extends ImageMenu implements CommandHandler, AlertCallback
{
    private App app;

    private MenuCommand selectCommand;
    private MenuCommand homeCommand;
    private MenuCommand validateCommand;
    private MenuCommand backupCommand;
    
    /**
     * Number of entries currently in selectedPaths; decides whether Home or Backup is offered.
     */
    private int selectedCount = 0;
    
    /**
     * File names from the folder being listed that passed the filter, waiting to be turned into
     * items; cleared on each navigate.
     */
    private Vector entries = new Vector();
    
    /**
     * Set when the last listing held at least one folder; together with entries it decides whether
     * the empty-folder notice is shown.
     */
    private boolean folderFound;
    /**
     * Set when any non-folder entry was listed, even if the filter then dropped it; reloadFiles
     * only starts loading when this is true.
     */
    private boolean fileFound = false;
    
    /**
     * Entry most recently read from a listing; addEntry's filter check reads this field.
     */
    private String currentEntry = "";
    private String selectedName = "";
    /**
     * Path of the folder on screen, built by concatenation; the empty string stands for the list
     * of roots.
     */
    private String currentPath = "";
    
    /**
     * When set, the file filter is applied while listing, and Backup goes straight to the backup
     * screen instead of asking for share confirmation.
     */
    private boolean pickMode = false;
    private boolean validateShown = false;
    /**
     * Raised when the share confirmation is shown, so test can tell that answer apart from the
     * unavailable-drive question.
     */
    private boolean awaitingShareConfirm = false;
    
    private ChoiceItem emptyNotice;
    
    private ContentItem fileFilter = null;
    
    private Image directoryIcon;
    private Image backIcon;
    private Image checkedIcon;
    private Image uncheckedIcon;
    
    private Screen dialog;
    
    /**
     * Paths of the folders left behind, most recent last; popped by "Up".
     */
    private Vector pathStack;
    /**
     * List positions saved as decimal strings when entering a folder, popped by "Up" to restore
     * the highlighted row.
     */
    private Vector indexStack;
    
    // Selected file names mapped to their full paths
    private Hashtable selectedPaths;

    public FileBrowser()
    {
        // The list starts disabled with a "Select" subtitle.
        super("", 3, Styles.browsescreenStyle);
        UiHelper.addLabelItem(this, "Select", Styles.subtitleStyle);
        UiHelper.setEnabled(this, false);
        
        try 
        { 
        	directoryIcon = Image.createImage("/directory.png"); 
        	backIcon = Image.createImage("/backSmall.png");
        	checkedIcon = Image.createImage("/checked.png");
            uncheckedIcon = Image.createImage("/unchecked.png");
        } 
        catch (IOException e) 
        { 
        	// Only the folder icon is cleared here; the other icons keep whatever was loaded
        	// before the failure.
        	directoryIcon = null; 
        }
        
        selectedPaths = new Hashtable();
        
        app = App.getInstance();
        pathStack = new Vector();
        indexStack = new Vector();
        homeCommand = new MenuCommand("Home", 2, 0);
        backupCommand = new MenuCommand("Backup", 2, 0);
        
        selectCommand = new MenuCommand("Select", 4, 7);
        validateCommand = new MenuCommand("Validate", 4, 7);
        
        if(selectCommand != null)
        {
        	removeMenuCommand(selectCommand);
        }
        
        if(validateCommand != null)
        {
        	removeMenuCommand(validateCommand);
        }
        
        if(homeCommand != null)
        {
        	removeMenuCommand(homeCommand);
        }
        
        if(backupCommand != null)
        {
        	removeMenuCommand(backupCommand);
        }
        
        // With validateShown false and selectedCount zero at this point, only Home ends up on the
        // menu.
        if(validateShown)
        {
        	addMenuCommand(validateCommand);
        }
        
        if(selectedCount > 0)
        {
        	removeMenuCommand(homeCommand);
            addMenuCommand(backupCommand);
        }
        else
        {
        	removeMenuCommand(backupCommand);
            addMenuCommand(homeCommand);
        }

        emptyNotice = new ChoiceItem("No files are available in this folder.", null, 3);
        // The select key fires selectCommand, so commandAction handles both entering folders and
        // ticking files.
        setSelectCommand(selectCommand);
        setCommandHandler((CommandHandler) this);
    }
    
    /**
     * Rebuilds the list for a folder: a name such as "Photos/" is appended to currentPath and the
     * old path is pushed, while "Up" pops the previous path and list position. Popping past the
     * first entry leaves the browser through goBack.
     */
    private void navigate(String path)
    {
    	clearItems();
        
    	entries.removeAllElements();
        folderFound = false;
        fileFound = false;
        
        int selectedIndex = 0;
        boolean hasBack = false;

        if(!path.equals("Up"))
        {
        	pathStack.addElement(currentPath);
            
        	currentPath += path;
        }
        else
        {
            hasBack = true;
            
            try
            {
                // An empty indexStack throws here and is caught below, so the highlighted row
                // falls back to 0.
                selectedIndex = Integer.parseInt((String) indexStack.lastElement());
                indexStack.removeElement(indexStack.lastElement());
            }
            catch(Throwable throwable)
            {
            	selectedIndex = 0;
            }
           
            // No earlier path means the user is already at the top of this browser's history, so
            // the screen is left instead of relisted.
            if(pathStack.size() == 0)
            {
            	app.formFactory.goBack();
                return;
            }
            
            currentPath = (String) pathStack.lastElement();
            
            pathStack.removeElementAt(pathStack.size() - 1);
        }

        // Inside a folder the contents are listed; the empty path lists the roots instead.
        if(!currentPath.equals(""))
        {
        	append("Up", backIcon, Styles.profilesmetformlisticonleftStyle);
        	Enumeration e;
            try
            {
                // The update clause runs after the body, so each entry is stored in currentEntry
                // before addEntry sees it.
                for(e = FileLister.list(currentPath); e.hasMoreElements(); addEntry(currentEntry))
                {
                    currentEntry = (String) e.nextElement();
                }

                // Entries can be empty even when files exist, if the filter dropped every one; the
                // notice then still appears.
                if(entries.size() == 0 && !folderFound)
                {
                    String message = "";
                    
                    if(fileFilter != null)
                    {
                    	// Filter type 1 reports photos and 2 videos; every other type, and no
                    	// filter, gives the generic text.
                    	switch(fileFilter.getType())
                        {
                        	case 1:
                        		message = "No photos are available in this folder.";
                        		break;
                        	case 2:
                        		message = "No videos are available in this folder.";
                        		break;
                        	default:
                        		message = "No files are available in this folder.";
                        		break;
                        }

                    }
                    else
                    {
                    	message = "No files are available in this folder.";
                    }
                    
                    emptyNotice = new ChoiceItem(message, null, 3);
                    appendItem(emptyNotice);
                    
                    // The notice is made inactive so it cannot be chosen like a real entry.
                    UiHelper.setModeWithListener(emptyNotice, false, Styles.commandinactiveStyle);
                }
            }
            catch(Throwable throwable2)
            {
            	showAccessError();
                return;
            }
            
            // Only a return via "Up" restores the earlier position; entering a folder leaves the
            // first row highlighted.
            if(hasBack)
            {
            	UiHelper.setSelectedIndex(this, selectedIndex);
            }
            
            app.getDisplay().setCurrent((Screen) this);
        }
        else
        {
        	append("Up", backIcon, Styles.profilesmetformlisticonleftStyle);
            Enumeration e;
            try
            {
            	if(false)
            	{
            		throw (IOException) null;
            	}
            	else
            	{
            		e = FileLister.listRoots();
            	}
            }                       
            catch(IOException ioexception)
            {
                showAccessError();
                return;
            }
            while(e.hasMoreElements())
            {
            	addEntry((String) e.nextElement());
            }
            if(hasBack)
            {
            	UiHelper.setSelectedIndex(this, selectedIndex);
            }
        }
        App.refresh();
    }
    
    /**
     * Takes the text after the last dot as the extension; a name without a dot yields the whole
     * name, since -1 + 1 is 0. The type acts as a bit set: 1 images, 2 videos, 4 audio, so 3 is
     * images or videos, 5 images or audio, 6 audio or videos, 7 all three. For "clip.3GP" with
     * type 6, "3GP" is checked against the audio then the video list. Any other type matches
     * nothing.
     */
    private boolean matchesType(String name, int type)
    {
        String extension = name.substring(name.lastIndexOf('.') + 1, name.length());
        
        switch(type)
        {
        case 1:
            return hasExtension(extension, App.imageExtensions);
        case 2:
            return hasExtension(extension, App.videoExtensions);
        case 3:
        	return hasExtension(extension, App.imageExtensions) || hasExtension(extension, App.videoExtensions);
        case 4:
        	return hasExtension(extension, App.audioExtensions);
        case 5:
        	return hasExtension(extension, App.imageExtensions) || hasExtension(extension, App.audioExtensions);
        case 6:
        	return hasExtension(extension, App.audioExtensions) || hasExtension(extension, App.videoExtensions);
        case 7:
        	return hasExtension(extension, App.imageExtensions) || hasExtension(extension, App.audioExtensions) || hasExtension(extension, App.videoExtensions);
        default:
            return false;
        }
    }
    
    /**
     * Linear case-insensitive scan; an empty array matches nothing.
     */
    static boolean hasExtension(String extension, String[] extensions)
    {
        for(int i = 0; i < extensions.length; i++)
        {
            if(extension.equalsIgnoreCase(extensions[i]))
            {
                return true;
            }
        }
        
        return false;
    }
    
    // Folders are shown at once; files are collected and loaded later
    private void addEntry(String entry)
    {
        // Names ending in "/" are folders.
        if(entry.endsWith("/"))
        {
        	appendItem(new ChoiceItem(entry, directoryIcon, 3, Styles.profilesmetformlisticonleftStyle));
            folderFound = true;
        }
        else
        {
            fileFound = true;
            
            // Outside pick mode, and in pick mode without a filter, every file is kept; otherwise
            // only those matching the filter's type.
            if(!pickMode)
            {
            	entries.addElement(entry);
            }
            else if(fileFilter == null)
            {
                entries.addElement(entry);
            }
            else if(matchesType(currentEntry, fileFilter.getType()))
            {
            	entries.addElement(entry);
            }
        }
    }
    
    /**
     * Appends one file item with an icon loaded for its full path. The tick is restored by
     * searching the full path among selectedPaths' values, since Hashtable.contains tests values,
     * not keys, so files ticked before leaving a folder show checked on return.
     */
    private void addItem(String name)
    {
    	StringBuffer sb = new StringBuffer(currentPath);
    	sb.append(name);
    	
    	String path = sb.toString();
    	sb = null;
    	
    	Image icon = (Image) null;
    	
    	icon = app.loadIcon(true, path);
    	
    	ChoiceItem choiceItem;
    	
    	if(!selectedPaths.contains(path))
    	{
    		choiceItem = new ChoiceItem(name, icon, 2, Styles.choicebrowseformStyle);
    		choiceItem.setChecked(false);
    	}
    	else
    	{
    		choiceItem = new ChoiceItem(name, icon, 2, Styles.choicebrowseform2Style);
    		choiceItem.setChecked(true);
    	}
    	
    	path = null;
    	
    	choiceItem.setUncheckedIcon(uncheckedIcon);
    	choiceItem.setCheckedIcon(checkedIcon);
    	
    	appendItem(choiceItem);
    	
    	icon = null;
    	choiceItem = null;
    }
    
    /**
     * Restyles the item at index as ticked or unticked and puts it back in the same place by
     * removing and reinserting it.
     */
    private void setItemSelected(int index, String name, boolean selected)
    {
        ChoiceItem choiceItem = getChoiceItem(index);
        
        choiceItem.setUncheckedIcon(uncheckedIcon);
        choiceItem.setCheckedIcon(checkedIcon);
        
        if(!selected)
        {
        	choiceItem.setStyle(Styles.choicebrowseformStyle);
            choiceItem.setChecked(false);
        }
        else
        {
        	choiceItem.setStyle(Styles.choicebrowseform2Style);
            choiceItem.setChecked(true);
        }
        
        removeItem(index);
        insertItem(index, choiceItem);
        
        // For the last item, focus is set back on it after the reinsert.
        if(index == getItemCount() - 1)
        {
        	focusItem(index);
        }
    }
    
    private void showAccessError()
    {
        dialog = app.formFactory.getForm(FormFactory.FORM_ALERT);
        
        ((AlertScreen)dialog).setKind((byte) 1);
        ((AlertScreen)dialog).setTitle("Error");
        ((AlertScreen)dialog).setMessage("Permission denied. Please check that you have granted access to the filesystem to Zemplo.");
        ((AlertScreen)dialog).showAsMessage();
        
        App.getInstance().getDisplay().setCurrent(dialog);
    }
    
    /**
     * The browser is pushed first so the alert can come back to it. The yes/no answer arrives in
     * test, where yes relists the roots and no leaves the browser.
     */
    private void showUnavailableDrive(String text)
    {
    	app.formFactory.pushForm(this);
        dialog = app.formFactory.getForm(FormFactory.FORM_ALERT);
        ((AlertScreen)dialog).setTitle("Unavailable drive");
        ((AlertScreen)dialog).setMessage(text);
        ((AlertScreen)dialog).setNavigateOnce(true);
        ((AlertScreen)dialog).setYesLabel("Yes");
        ((AlertScreen)dialog).setNoLabel("No");
        ((AlertScreen)dialog).showYesNo();
        app.getDisplay().setCurrent(dialog);
    }
    
    /**
     * Opens a folder given from outside without pushing anything on pathStack, so "Up" from here
     * with nothing stacked leaves the browser. A null path, a null listing or an
     * IllegalArgumentException are treated as a missing drive; any other failure as denied access.
     */
    public void openDirectory(String path, String text)
    {
        if(path == null)
        {
        	showUnavailableDrive(text);
            return;
        }
        
        currentPath = path;
        
        fileFound = false;
        append("Up", backIcon, Styles.profilesmetformlisticonleftStyle);
        try
        {   
            Enumeration contents = FileLister.list(currentPath);
            if(contents == null)
            {
            	showUnavailableDrive(text);
                return;
            }
            
            while(contents.hasMoreElements())
            {
                currentEntry = (String)contents.nextElement();
                addEntry(currentEntry);
            }
              
            if(entries.size() == 0 && !folderFound)
            {
                String message = "";                
                
                if(fileFilter != null)
                {
                    switch(fileFilter.getType())
                    {
                        case 1:
                            message = "No photos are available in this folder.";
                            break;
                        case 2:
                            message = "No videos are available in this folder.";
                            break;
                        default:
                            message = "No files are available in this folder.";
                            break;
                    }
                }
                else
                {
                    message = "No files are available in this folder.";
                }
                
                emptyNotice = new ChoiceItem(message, null, 3);
                appendItem(emptyNotice);
                UiHelper.setModeWithListener(emptyNotice, false, Styles.commandinactiveStyle);
            }
            
            // Starts loading the file items collected above; the screen is shown before that
            // loading completes only if the loader runs apart from this call.
            reloadFiles();
            app.getDisplay().setCurrent((Screen) this);
        }
        catch(IllegalArgumentException e3)
        {
            showUnavailableDrive(text);
        }
        catch(Throwable throwable)
        {
        	showAccessError();
            return;
        }
    }
    
    /**
     * Resets to the list of roots: clears the list and currentPath, then adds "Up" and one folder
     * item per root. It does not put the screen on display.
     */
    public void run()
    {
    	clearItems();
        currentPath = "";
        append("Up", backIcon, Styles.profilesmetformlisticonleftStyle);
        Enumeration e;
        try
        {
        	if(false)
        	{
        		throw (IOException) null; 
        	}
		    else
		    {
		    	e = FileLister.listRoots();
		    }
		}                       
        catch(IOException ioexception)
        {
		    showAccessError();
		    return;
		}
		while(e.hasMoreElements())
		{
			addEntry((String) e.nextElement());
		}
    }
    
    protected Screen getScreen()
    {
        return this;
    }
    
    /**
     * Handles an alert's answer and returns false on every path. For the share confirmation, the
     * backup screen gets the selected map with no filter and sharing off; yes, or a null screen,
     * goes on to pick contacts, while no transfers the files without sharing. Any other alert is
     * the unavailable-drive question.
     */
    public boolean test(final AlertScreen screen)
    {
        if(awaitingShareConfirm)
        {
            awaitingShareConfirm = false;
            final BackupScreen backupScreen = (BackupScreen)app.formFactory.getForm(FormFactory.FORM_BACKUPSCREEN);
            backupScreen.setPathMap(selectedPaths);
            backupScreen.setFilter((ContentItem)null);
            backupScreen.setShareEnabled(false);
            
            if(screen == null || screen.isYesChosen())
            {
                sendToContacts(backupScreen);
            }
            else
            {
                backupScreen.transferFiles(false);
            }
        }
        else if(screen == null)
        {
        	app.getDisplay().setCurrent((Screen) this);
            return false;
        }
        else if(screen.isYesChosen())
        {
        	run();
        	app.getDisplay().setCurrent((Screen) this);
        }
        else
        {
            app.formFactory.goBack();
        }
        return false;
    }
    
    /**
     * Pushes the browser, prepares the address book in pick mode with an empty search, and opens
     * it behind a loading form.
     */
    private void sendToContacts(BackupScreen displayable)
    {
    	app.formFactory.pushForm(this);
        
    	AddressBook addressBook = (AddressBook)app.formFactory.getForm(FormFactory.FORM_ADDRESSBOOK);
    	addressBook.setPickMode(true);
    	addressBook.setSearchText("");
        
    	LoadingForm ldf = (LoadingForm)app.formFactory.getForm(FormFactory.FORM_LOADING);
        ldf.setLabel("Opening address book...");
        
        app.getDisplay().setCurrent((Screen) ldf);
        ldf.startTask(addressBook, 1, FormFactory.FORM_INVITE_FRIENDS);
    }
    
    /**
     * The loader is given the number of collected names; it starts even when that number is 0, if
     * a file was seen but filtered out.
     */
    private void reloadFiles()
    {
        if(fileFound)
        {
            int total = entries.size();
            new ItemLoader(this, total).start();
        }
    }
    
    public void commandAction(MenuCommand command, Screen item)
    {
    	// Validate leaves the browser only when the highlighted row is a folder.
    	if(command == validateCommand)
        {
            selectedName = getItemLabel(getSelectedIndex());
            
            if(!selectedName.equals("Up") && selectedName.endsWith("/"))
            {
               app.formFactory.goBack();
            }
        }
    		
        if(command == selectCommand)
        {
        	selectedName = getItemLabel(getSelectedIndex());
            
            // Rows that are neither folders nor "Up" are files and toggle their tick.
            if(!selectedName.endsWith("/") && !selectedName.equals("Up"))
            {            	
            	int index = getSelectedIndex();
                String value = getItemLabel(index);

                // Selections are keyed by the bare name, with the full path as the value; a file
                // whose name another folder's file holds is keyed by its path. selectedCount rises
                // and falls with each put and remove.
                String path = currentPath + selectedName;
                if(!selectedPaths.contains(path))
                {   
                	setItemSelected(index, value, true);
                    // Example: ticking "a.jpg" in "E:/x/" stores "a.jpg" -> "E:/x/a.jpg"; ticking
                    // "a.jpg" in "E:/y/" then finds the name taken and stores "E:/y/a.jpg" ->
                    // "E:/y/a.jpg".
                    selectedPaths.put(selectedPaths.containsKey(selectedName) ? path : selectedName, path);
                    selectedCount++;
                }
                else
                {	
                	setItemSelected(index, value, false);
                    // Continuing the example, unticking "E:/y/a.jpg" finds "E:/x/a.jpg" under
                    // "a.jpg", which differs, so the path key is removed and the first selection
                    // stays.
                    selectedPaths.remove(path.equals(selectedPaths.get(selectedName)) ? selectedName : path);
                    selectedCount--;
                }
            }
            else
            {
            	if(!selectedName.equals("Up"))
            	{
            		// The position is saved before leaving, so a later "Up" can highlight the
            		// folder again; "Up" itself saves nothing.
            		indexStack.addElement(Integer.toString(getSelectedIndex())); 
            	}
                
            	navigate(selectedName);
                // navigate only collects file names, so the items for them are loaded here.
                reloadFiles();
            }
            
            // Home is shown while nothing is selected, and Backup once at least one file is. Both
            // are removed first, since a screen keeps every copy of a command added twice.
            removeMenuCommand(homeCommand);
            removeMenuCommand(backupCommand);
            addMenuCommand(selectedCount > 0 ? backupCommand : homeCommand);
        }
        
        // Home and Backup behave alike: with nothing selected both leave the browser.
        if(command == homeCommand || command == backupCommand)
        {
            if(selectedCount > 0)
            {
                if(!pickMode)
                {
                    // Outside pick mode the user is asked first; the answer is handled in test,
                    // which needs this flag raised before the alert shows.
                    awaitingShareConfirm = true;
                    app.formFactory.pushForm(this);
                    Screen screen = app.formFactory.getForm(FormFactory.FORM_ALERT);
                    ((AlertScreen)screen).setTitle("Confirmation");
                    ((AlertScreen)screen).setMessage("Do you want to share the selected file(s)?");
                    ((AlertScreen)screen).setNavigateOnce(true);
                    ((AlertScreen)screen).setYesLabel("Yes");
                    ((AlertScreen)screen).setNoLabel("No");
                    ((AlertScreen)screen).showYesNo();
                    app.getDisplay().setCurrent(screen);
                    return;
                }
                final BackupScreen backupScreen = (BackupScreen)app.formFactory.getForm(FormFactory.FORM_BACKUPSCREEN);
                backupScreen.setShareEnabled(true);

                // Without a filter the selection goes on to contact picking; with one, the files
                // are transferred using that filter.
                if(fileFilter == null)
                {
                    backupScreen.setPathMap(selectedPaths);
                    backupScreen.setFilter((ContentItem)null);
                    sendToContacts(backupScreen);
                }
                else
                {
                	backupScreen.setPathMap(selectedPaths);
                    backupScreen.setFilter(fileFilter);
                    backupScreen.transferFiles(false);
                }
            }
            else
            {
                app.formFactory.goBack();
            }
        }
    }
    
    public void setPickMode(boolean value)
    {
        pickMode = value;
    }

    public void setFileFilter(ContentItem contentItem)
    {
        fileFilter = contentItem;
    }
    
    /**
     * Give code outside the instance, such as a loader built with this browser, access to the
     * collected file names and to addItem.
     */
    static Vector getEntries(FileBrowser fileBrowser)
    {
        return fileBrowser.entries;
    }

    static void addItemTo(FileBrowser fileBrowser, String entry)
    {
        fileBrowser.addItem(entry);
    }

}
