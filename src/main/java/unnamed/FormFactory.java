/*
 * Creates screens by numeric key and keeps a navigation stack of screens that have been shown.
 * getForm builds each screen on demand. A few keys (main menu, contacts backup, help, invite
 * friends and backup) are kept in a per-key cache, so later calls return the same instance; all
 * other keys are rebuilt on every call. pushForm records a screen for later return. goBack pops
 * that screen and shows it through the shared MainCanvas, falling back to the main menu when the
 * stack is empty.
 */
package unnamed;

import java.util.Stack;

public class FormFactory extends Stack {

	public final static byte FORM_ACCOUNT = 4;
	public final static byte FORM_ALERT = 22;

  public final static byte FORM_ADDRESSBOOK = 31;
  public final static byte FORM_CHOOSERSCREEN = 32;

  public final static byte FORM_BACKUPSCREEN = 29;
  
	public final static byte FORM_ABOUT = 1;
	public final static byte FORM_FILEBROWSER = 7;
	public final static byte FORM_HELP = 13;
	public final static byte FORM_LOGIN = 36;

	public final static byte FORM_MEDIAMENU = 35;

	public final static byte FORM_MAINMENU = 0;

	public final static byte FORM_OPTIONSMENU = 30;
	public final static byte FORM_NUMBERINPUT = 12;
	public final static byte FORM_SOCIAL = 33;
	public final static byte FORM_SOCIAL_NETWORK= 37;
	public final static byte  FORM_WALL =38;
  public final static byte  FORM_COMMENTS =41;
  public final static byte  FORM_DETAIL =28;
  public final static byte  FORM_CONTACTS_BACKUP =27;
	
  public final static byte FORM_INVITE_FRIENDS =24;

	public final static byte FORM_ACCOUNTCONFIG = 34;

  public final static byte FORM_LOADING = 25;

	/**
	 * Sized one above the highest key, 41, so every key can index formCache directly.
	 */
	private static int formSlots = 42;

	/**
	 * Indexed by form key; a slot holds a screen only for keys that leave addToCache true.
	 */
	private final Screen[] formCache = new Screen[formSlots];

	protected Screen currentForm;

	private MainCanvas display;
	 private Screen lastForm;

	/**
	 * Returns the cached screen when one is present. lastForm is overwritten on every call, so it
	 * only reflects the most recent request.
	 */
	public Screen getForm(byte type) {
		lastForm = formCache[type];
		// Each case that must give a fresh screen every time clears this flag.
		boolean addToCache = true;

		if (lastForm == null) {
			switch (type) {
			case FORM_OPTIONSMENU:
				lastForm = new OptionsMenu().getDisplayable();
				addToCache = false;
				break;
			case FORM_MAINMENU:
				lastForm = (new MainMenu()).asDisplayable();
				break;
			case FORM_ACCOUNT:
				lastForm = new AccountScreen().getRoot();
				addToCache = false;
				break;
			case  FORM_MEDIAMENU:
				lastForm = (new MediaMenuScreen()).getRoot();
				addToCache = false;
				break;
			case  FORM_NUMBERINPUT:
				lastForm = (new NumberInputScreen()).asDisplayable();
				addToCache = false;
				break;

			case  FORM_CHOOSERSCREEN:
				lastForm = (new ShareScreen()).getScreen();
				addToCache = false;
				break;
			case  FORM_ACCOUNTCONFIG:
				lastForm = (new AccountConfigForm()).toScreen();
				addToCache = false;
				break;

			case  FORM_SOCIAL:
				lastForm = new SocialScreen().getScreen();
				addToCache = false;
				break;
			case  FORM_SOCIAL_NETWORK:
				lastForm = new SocialNetworksScreen().getDisplayable();
				addToCache = false;
				break;
      case FORM_LOGIN:
        lastForm = new LoginScreen().getScreen();
        addToCache = false;
        break;

      case FORM_CONTACTS_BACKUP:
        lastForm = new ContactsBackupScreen().getNextForm();
        break;

      case FORM_ADDRESSBOOK:
        lastForm = new AddressBook().getDisplayable();
        addToCache = false;
        break;
        
			case  FORM_WALL:
			  lastForm = new WallScreen().getDisplayable();
		    addToCache = false;
        break;
        
			case  FORM_COMMENTS:
			  lastForm = new CommentsForm().getDisplayable();
		    addToCache = false;
        break;

			case FORM_DETAIL:
                lastForm = new DetailScreen().getDisplayable();
                 addToCache = false;

          break;

			case FORM_ABOUT:
				lastForm = new AboutScreen().getScreen();
				addToCache = false;
				break;
			case FORM_HELP:
				lastForm = new HelpScreen().getDisplayable();
				break;

      case FORM_INVITE_FRIENDS:
          lastForm = new InviteFriendsScreen().getDisplayable();
          break;

		case FORM_ALERT:
			lastForm = new AlertScreen().getScreen();
			addToCache = false;
			break;
                case FORM_BACKUPSCREEN:
        lastForm = new BackupScreen().getReturnScreen();
			break;
                case FORM_FILEBROWSER:
        lastForm = new FileBrowser().getScreen();
				addToCache = false;
                break;

      case FORM_LOADING:
				lastForm = new LoadingForm().getDisplayable();
				addToCache = false;
        break;

      // A key not listed here leaves lastForm null, so the caller gets null.
      default:
        break;
      }

			if (addToCache) {
				formCache[type] = lastForm;
			}
		}
		return(lastForm);
	}

	public FormFactory( final MainCanvas display) {
		this.display = display;
	}

	/**
	 * Push a Form onto the stack and make it the current one.
	 */
	public void pushForm( final Screen s) {
		// Stack.push keeps the order, so goBack returns screens last in, first out.
		this.push(s);
		this.currentForm = s;
	}

	/**
	 * Remove a Form from the top of the stack.
	 */
	public Screen popForm() {
		// Stack.pop throws EmptyStackException when nothing has been pushed.
		return (Screen)this.pop();
	}

	/**
	 * Move to the previous Form in the stack, or to the main menu if the
	 * stack is empty.
	 */
	public void goBack() {
		Screen screen = null;
		boolean setScreen = true;
		// An empty stack leaves screen null, which leads to the main menu below.
		if (! this.empty()) {
			screen = (Screen) this.pop();
			// A AlertCallback screen can veto its display. It receives the current yes/no alert or
			// null, and stays popped even when it vetoes.
			if (screen instanceof AlertCallback) {
				final Screen currentScreen = display.getCurrent();
				AlertScreen yesNoAlert = null;
				if (currentScreen instanceof AlertScreen
						&& ((AlertScreen) currentScreen).isYesNoMode()) {
					yesNoAlert = (AlertScreen) currentScreen;
				}

				// When test returns false, nothing is shown and the popped screen is not pushed
				// back.
				setScreen = ((AlertCallback) screen).test(yesNoAlert);
			}
		}

		if (setScreen) {
			if (screen != null) {
				display.setCurrent(screen);
			} else {
				// Goes through getForm, so the cached main menu instance is reused.
				display.setCurrent(getForm(FORM_MAINMENU));
			}
		}

	}


}
