/*
 * Uploads the stored account record to the "acul" service and acts on the numeric status of the
 * reply. The request body is the record from SaveData written as XML, with its local-only flag set
 * from the activating mode. On status 0, a record with no id yet is filled from the reply's P, S
 * and POS elements: the account id, key and points go into the record, the usage stats and
 * SessionData, and are then saved. Any other success only confirms and saves. Status 2 sends the
 * user back to the account screen; statuses 3, 4 and 5 restore the record's backup and show an
 * error.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccountUpdateRequest extends UploadTask {
	/**
	 * When true, a successful reply is treated as a repeat: the record is not re-read, and the
	 * last pushed form is popped instead of moving on.
	 */
	private boolean retrying=false;
	/**
	 * Selects activation rather than account creation. It makes the record local-only in the
	 * request, changes the success text, shows the main menu directly on success, and is passed to
	 * the account screen's login mode on status 2.
	 */
	private boolean activating=false;
	
	public AccountUpdateRequest() {
		super("acul", "Updating your information.", "Updating failure", "The information has finished being updated.", "Updating finished.");
	}
	
	public AccountUpdateRequest(String title, String failureTitle, String successText, String resultTitle) {
		super("acul", title, failureTitle, successText, resultTitle);
	}
	
	public void writeRequest(OutputStream os) throws IOException {
		// The local-only flag is set on the stored record itself, so it stays set on that object
		// after the request.
		PasswordItem phone=SaveData.getInstance().getPleexIdStore();
		
		if(activating) {
			phone.setLocalOnly(true);
		} else {
			phone.setLocalOnly(false);
		}
		
		// write phone
		phone.writeXml(os);
	}
	
	public void onError(Throwable e) {
		super.onError(e);
	}
	
	public void readResponse(InputStream is) throws IOException {
		super.readResponse(is);
		
		// Check DENIED
		if(handleDenied()) {
			// A denied reply is handled entirely by the base class, so none of the status handling
			// below runs.
			return;
		}
		
		// Fetched before the status split because both the success path and the status 2 path
		// change its modes.
		AccountScreen login=(AccountScreen)appContext.formFactory.getForm(FormFactory.FORM_ACCOUNT);
		
		// Check SUCCESS
		if(status==0) {
			PasswordItem phone=SaveData.getInstance().getPleexIdStore();
			UsageStats stats=SaveData.getInstance().getOsState();
			// Defaults that remain if the reply lacks an element or a number fails to parse: id
			// -1, zero points and an empty key.
			int accountId=-1, points=0;
			String key="";
			
			// set phone as favorite
			phone.setFavorite(true);
			
			// Only a record without an id (-1) is filled from the reply; a retry or an existing id
			// takes the confirm-only path below.
			if(phone.getId()==-1 && !retrying) {
				// read the nested result elements
				for(int i=0; i!=1; i=reader.next()) {
					if(i==2) {
						String token=reader.getName();
						if(token!=null) {
							if(token.equals("P")) {
								reader.next();
								try {
									accountId=Integer.parseInt(reader.getText());
								} catch (NumberFormatException nfe) {}
							}
							if(token.equals("S")) {
								reader.next();
								key=reader.getText();
							}
							if(token.equals("POS")) {
								reader.next();
								try {
									points=Integer.parseInt(reader.getText());
								} catch (NumberFormatException nfe) {}
							}
						}
					}
				}
				
				// For example, POS text 25 puts 25 into the message; an unparsable value leaves 0.
				String name = Integer.toString(points);
				if(!activating) {
					successMessage = "Your account has been created.\nYou have earned " + name + " Zentros.";
				} else {
					successMessage = "Zentro is activated.\nYou have earned " + name + " Zentros.";
				}
				
				phone.setId(accountId);
				phone.setNotes(key);
				phone.setTag(appContext.buildTag(accountId));
				
				stats.initPoints(points);
				
				SessionData.setId(accountId);
				SessionData.setKey(key);
				
				// Saved before leaving the screen so the new id, key and points persist.
				SaveData.getInstance().flush();
				
				super.nextIndex=FormFactory.FORM_MAINMENU;
				
				login.setCreateMode(false);
				login.setLoginMode(false);
				
				// Activation skips the success dialog and shows the main menu at once.
				if(!activating) {
					onSuccess();
				} else {
					MainMenu mc=(MainMenu)appContext.formFactory.getForm(FormFactory.FORM_MAINMENU);
					appContext.getDisplay().setCurrent((Screen)mc);
				}
			} else {
				// A retry pops the last form pushed; otherwise the dialog leads to the second main menu.
				if(retrying) {
					forms.pop();
				} else {
					super.nextIndex=FormFactory.FORM_OPTIONSMENU;
				}
				
				onSuccess();
				// Cleared so a later reply on this same object is parsed normally again.
				retrying=false;

				SaveData.getInstance().flush();
			}
		} else {
			PasswordItem phone=SaveData.getInstance().getPleexIdStore();
			
			// Status 2 asks for the existing account's password, and the record is kept as is,
			// unlike statuses 3 to 5.
			if(status==2) {
				super.serverErrorText="An account already exists for this telephone number, you must enter the corresponding password. If you have forgotten it, do you want to get it by Text?";
				login.setRequestPending(true);
				login.setCreateMode(true);
				login.setLoginMode(activating);
				
				showErrorDialog(true);
				
		    	login.run();
		    	
				appContext.formFactory.pushForm(login); // return to login screen
			} else {
				// show custom error message
				if(status==3) {
					super.serverErrorText="Your country code or phone number are incorrect.\n" +
							"For UK use 44 for the country code and a phone number such as 7890123456.";
					phone.restoreBackup();
				} else if(status==4) {
					super.serverErrorText="This phone number belongs to an account already existing. Contact us on zentro.example.";
					phone.restoreBackup();
				} else if(status==5) {
					super.serverErrorTitle="Account non-existent.";
					super.serverErrorText="Please, create an account.";
					phone.restoreBackup();
				}
				
				// Any other non-zero status shows the base class's error with its default text and
				// keeps the record.
				showError();
			}
		}
	}
	
	public void setRetrying(boolean b) {
		retrying=b;
	}

	public void setActivating(boolean b) {
		activating=b;
	}
}
