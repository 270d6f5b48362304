/*
 * Menu of photo, video, music and memory card folders, plus free browsing and a return entry.
 * run() appends one AttachableItem per entry, faded when the matching BackupScreen folder is null,
 * and both commandAction and itemAction feed handleCommand. Choosing a folder pushes this screen
 * and opens the shared FileBrowser on that folder with this screen's pick settings. Back and the
 * return entry lead to the social screen in pick mode. Outside pick mode they lead to the main
 * menu when BackupScreen holds no files, or to BackupScreen itself otherwise.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Menu of media folders. In pick mode the file browser opens in pick mode too, filtered by
 * fileFilter.
 */
public class MediaMenuScreen extends ImageMenu implements CommandHandler, ActionListener, AlertCallback {

    /** Boutons */
    private MenuCommand backCommand;

    /** Textes */
    private Image photosIcon;
    /**
     * All six icons are loaded once in the constructor and reused on every run().
     */
    private Image videosIcon;
    private Image musicIcon;
    private Image browserIcon;
    private Image arrowIcon;
    private Image cardIcon;


    /** Objects */
    private Screen nextScreen;
    private App app;


    /* Other variables */
    private boolean pickMode = false;
    /**
     * Null means no filter; it is passed to the file browser only while pickMode is true.
     */
    private ContentItem fileFilter = null;

    public MediaMenuScreen() {
        super("", 3 , Styles.mainscreenStyle);
        app = App.getInstance();
        // The shared back command, which handleCommand compares by identity.
        backCommand = App.getBackCommand();

        // Icons load in order. An IOException leaves the failing icon and every later one null,
        // and the screen is still built.
        try
        {
            photosIcon=Image.createImage("/my_photos.png");
            videosIcon=Image.createImage("/my_videos.png");
            musicIcon=Image.createImage("/my_music.png");
            browserIcon=Image.createImage("/browser.png");
            this.arrowIcon=Image.createImage("/arrow.png");
            cardIcon=Image.createImage("/card.png");
        }
        catch(IOException e)
        {

        }


        // Adds an empty subtitle label as the first item, ahead of the entries run() appends.
        UiHelper.addLabelItem(this, "", Styles.subtitleStyle);

    }

    public boolean test(AlertScreen alert) {
        return true;
    }

    /**
     * Dispatches by identity for the back command and the list select command; any other command
     * is ignored.
     */
    private void handleCommand(MenuCommand c) {
        if(c==backCommand) {
            // Outside pick mode, back goes to the main menu when the backup list is empty,
            // otherwise to the backup screen. Pick mode goes to the social screen.
            if (!pickMode) {
                // If BackupScreen's file list is empty, the main menu is run and shown; otherwise
                // BackupScreen is shown as it stands.
                BackupScreen bs = (BackupScreen)app.formFactory.getForm(FormFactory.FORM_BACKUPSCREEN);
                if (bs.getFiles().size() == 0) {
                    nextScreen = app.formFactory.getForm(FormFactory.FORM_MAINMENU);
                    ((MainMenu)nextScreen).run();
                } else {
                    nextScreen = (BackupScreen)bs;
                }
            } else {
                nextScreen = app.formFactory.getForm(FormFactory.FORM_SOCIAL);
                ((SocialScreen) nextScreen).run();
            }
            app.getDisplay().setCurrent(nextScreen);
        } else
            if(c == ChoiceList.SELECT_COMMAND) {
               {
                   // This screen is pushed before any branch runs, so every selection records it,
                   // including the return entry.
                   app.formFactory.pushForm(this);
                   // The branch is chosen by the selected item's text, so these strings must match
                   // the labels given in run() exactly.
                   String elt = getItemText(this.getSelectedIndex() );
                   FileBrowser fileBrowser = (FileBrowser)app.formFactory.getForm(FormFactory.FORM_FILEBROWSER);
                   if (elt.equals("Photos")) {
                       // Pick mode picks by fileFilter; otherwise browsing is unfiltered. The
                       // same rule is repeated for each entry.
                       if (!pickMode) {
                           fileBrowser.setPickMode(false);
                           fileBrowser.setFileFilter((ContentItem)null);
                       } else {
                           fileBrowser.setPickMode(true);
                           fileBrowser.setFileFilter(fileFilter);
                       }
                       // Passes the BackupScreen folder, which is null for a folder marked faded
                       // in run(), together with the prompt text for the case where it is not
                       // found.
                       fileBrowser.openDirectory(BackupScreen.photosDir, "Photo directory not found.\nDo you want to browse your files?");
                   } else if (elt.equals("Back to home page")){
                        // Same routing as the back command above.
                        if (!pickMode) {
                            BackupScreen bs = (BackupScreen)app.formFactory.getForm(FormFactory.FORM_BACKUPSCREEN);
                            if (bs.getFiles().size() == 0) {
                                nextScreen = app.formFactory.getForm(FormFactory.FORM_MAINMENU);
                                ((MainMenu)nextScreen).run();
                            } else {
                                nextScreen = (BackupScreen)bs;
                            }
                        }
                        else {
                            nextScreen = app.formFactory.getForm(FormFactory.FORM_SOCIAL);
                            ((SocialScreen) nextScreen).run();
                        }
                        app.getDisplay().setCurrent(nextScreen);
                    }
                    else if (elt.equals("Videos")) {
                       if (!pickMode) {
                           fileBrowser.setPickMode(false);
                           fileBrowser.setFileFilter((ContentItem)null);
                       } else {
                           fileBrowser.setPickMode(true);
                           fileBrowser.setFileFilter(fileFilter);
                       }
                       fileBrowser.openDirectory(BackupScreen.videosDir, "Videos directory not found.\nDo you want to browse your files?");
                   }
                   else if (elt.equals("Musics")) {
                       if (!pickMode) {
                           fileBrowser.setPickMode(false);
                           fileBrowser.setFileFilter((ContentItem)null);
                       } else {
                           fileBrowser.setPickMode(true);
                           fileBrowser.setFileFilter(fileFilter);
                       }
                       fileBrowser.openDirectory(BackupScreen.musicDir, "Music directory not found.\nDo you want to browse your files?");
                   }
                   else if (elt.equals("Memory card")) {
                       if (!pickMode) {
                           fileBrowser.setPickMode(false);
                           fileBrowser.setFileFilter((ContentItem)null);
                       } else {
                           fileBrowser.setPickMode(true);
                           fileBrowser.setFileFilter(fileFilter);
                       }
                       fileBrowser.openDirectory(BackupScreen.memoryCardDir, "Unable to access the memory card.\nDo you want to browse your files?");
                   }
                   else if (elt.equals("Browse files")) {
                       // Browse files does not call openDirectory; it calls run() on the browser
                       // and then shows it.
                       nextScreen = app.formFactory.getForm(FormFactory.FORM_FILEBROWSER);
                       if (!pickMode) {
                          ((FileBrowser)nextScreen).setPickMode(false);
                          ((FileBrowser)nextScreen).setFileFilter((ContentItem)null);
                       } else {
                          ((FileBrowser)nextScreen).setPickMode(true);
                          ((FileBrowser)nextScreen).setFileFilter(fileFilter);
                      }
                       ((FileBrowser)nextScreen).run();
                       app.getDisplay().setCurrent(nextScreen);
                   }
               }
           }
        }

    public void commandAction(MenuCommand c, Screen screen) {
        handleCommand(c);
    }

    /**
     * Item-level commands share the handler used for screen commands.
     */
    public void itemAction(MenuCommand c, Item item) {        handleCommand(c);
    }

    /**
     * Appends the four folder entries, then browse files and the return entry, in that order. The
     * last two always use homepageStyle, and every entry reports to this screen and starts
     * unhighlighted.
     */
    public void run() {
        AttachableItem photosItem = null;
        AttachableItem videosItem = null;
        AttachableItem musicItem = null;
        AttachableItem backToHomeItem = null;
        AttachableItem browserItem = null;
        AttachableItem cardItem = null;

        // Entries whose directory was not found are shown faded
        if (BackupScreen.photosDir != null) {
            photosItem = new AttachableItem("Photos" , photosIcon, 3 , Styles.homepageStyle);
        }
        else {
            photosItem = new AttachableItem("Photos" , photosIcon, 3 , Styles.fadeoutStyle);
        }
        // The back command is attached to each folder entry as an item command, so it stays
        // available while that entry has focus.
        photosItem.addItemCommand(backCommand);
        photosItem.setActionListener(this);
        photosItem.setHighlighted(false);
        append(photosItem);

        if (BackupScreen.videosDir != null) {
            videosItem = new AttachableItem("Videos" , videosIcon, 3 , Styles.homepageStyle);
        }
        else {
            videosItem = new AttachableItem("Videos" , videosIcon, 3 , Styles.fadeoutStyle);
        }
        videosItem.addItemCommand(backCommand);
        videosItem.setActionListener(this);
        videosItem.setHighlighted(false);
        append(videosItem);
        if (BackupScreen.musicDir != null) {
            musicItem = new AttachableItem("Musics" , musicIcon, 3 , Styles.homepageStyle);
        }
        else {
            musicItem = new AttachableItem("Musics" , musicIcon, 3 , Styles.fadeoutStyle);
        }
        musicItem.addItemCommand(backCommand);
        musicItem.setActionListener(this);
        musicItem.setHighlighted(false);
        append(musicItem);
        if (BackupScreen.memoryCardDir != null) {
            cardItem = new AttachableItem("Memory card" , cardIcon, 3 , Styles.homepageStyle);
        }
        else {
            cardItem = new AttachableItem("Memory card" , cardIcon, 3 , Styles.fadeoutStyle);
        }
        cardItem.addItemCommand(backCommand);
        cardItem.setActionListener(this);
        cardItem.setHighlighted(false);
        append(cardItem);
        browserItem = new AttachableItem("Browse files" , browserIcon, 3 , Styles.homepageStyle);
        browserItem.addItemCommand(backCommand);
        browserItem.setActionListener(this);
        browserItem.setHighlighted(false);
        backToHomeItem = new AttachableItem("Back to home page", arrowIcon, 3 , Styles.homepageStyle);
        // The return entry takes back as its default command instead of an item command.
        backToHomeItem.setDefaultCommand(backCommand);
        backToHomeItem.setActionListener(this);
        backToHomeItem.setHighlighted(false);

        append(browserItem);
        append(backToHomeItem);
        // Back is also added at screen level, where it reaches commandAction.
        addCommand(backCommand);
        setCommandHandler(this);
    }

    public Screen getRoot() {
        return this;
    }

    /**
     * Read when an entry is selected, so a change applies to the next selection.
     */
    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    /**
     * Handed to FileBrowser only while pickMode is true.
     */
    public void setFileFilter(ContentItem fileFilter) {
        this.fileFilter = fileFilter;
    }
}
