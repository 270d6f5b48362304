/*
 * Requests the wall from the "wall" service and, on status 0, rebuilds the stored social items
 * from the reply before showing the wall screen. Each SNIF start element finds or creates a
 * ContentItem, locks it, clears its children and sets its mode and selectable flag. Each ELEM
 * inside it adds a LabeledCount child, and the matching SNIF end element stores a newly created
 * item.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WallFetchRequest extends UploadTask {
	final String encoding = EncodingUtil.getEncoding();
	private WallScreen callback;
	private MainMenu mainMenu;
	
	public WallFetchRequest(WallScreen callback) {
		super("wall", "Fetching updates...", "Error", "", "");
		
		this.callback=callback;
	}
	
	public void writeRequest(OutputStream os) throws IOException {
		// The body is one empty WALL element with version 1.
		os.write(("<WALL v=\"" + 1 + "\" />").getBytes(encoding));
	}
	
	public void onError(Throwable e) {
		super.onError(e);
	}
	
	public void readResponse(InputStream is) throws IOException {
		super.readResponse(is);
		
		int i;
		String token;
		String name=null;
		int id=-1;
		int nb=0;
		ContentItem si=null;
		SaveData app=SaveData.getInstance();
		int max=0;
		boolean isItemCreated=false;
		boolean emptyStore=app.getSocialNetwork().size()==0; // no lookup needed when nothing is stored
		// Fixed icon size passed to each icon fetch.
		int width=240, height=320;
		
		if(status==0) {
			while((i=reader.next())!=1) {
				if(i==2) {
					token=reader.getName();
					if(token.equals("SNIF")) {
						// A missing or non-numeric id throws NumberFormatException and ends the
						// read, while a bad max just leaves 0.
						id=Integer.parseInt(reader.getAttribute("id"));
						name=reader.getAttribute("n");
						max=0;
						try {
							max=Integer.parseInt(reader.getAttribute("max"));
						} catch (NumberFormatException nfe) {}
						
						if(!emptyStore) {
							si=app.findSocialItem(id);
						}
						if(si!=null) {
							si.setLocked(true);
						} else {
							si=new ContentItem(id, name, 0, true, false);
							si.setLocked(true);
							// New items get their icon before use; this blocks until the icon task
							// notifies.
							fetchIconAndWait(si, width, height);
							// Marks the item for adding to the store at the SNIF end element;
							// found items are already stored.
							isItemCreated=true;
						}
						si.resetChildren();
						
						si.setMode(max);
						if(reader.getAttribute("a")==null) {
							// An item is selectable only if the SNIF element has an "a" attribute.
							si.setSelectable(false);
						} else {
							si.setSelectable(true);
						}
					} else if(token.equals("ELEM")) {
						nb=0;
						try {
							nb=Integer.parseInt(reader.getAttribute("nb"));
						} catch (NumberFormatException nfe) {}
						
						// Adds to the current SNIF item, so each ELEM is read inside a SNIF
						// element.
						si.addChild(new LabeledCount(reader.getAttribute("n"), nb));
					}
				} else if(i==3) {
					token=reader.getName();
					if(token.equals("SNIF")) {
						if(isItemCreated) {
							app.addSocialItem(si);
							isItemCreated=false;
						}
						
						// Reset so the next SNIF starts without a previous item.
						si=null;
					}
				}
			}
			
			callback.buildItems(); // populate Wall before showing it
			appContext.getDisplay().setCurrent((Screen)callback);

			// setMainMenu must have been called before a successful response arrives.
			mainMenu.setWallEnabled(false);
		} else {
			showError();
		}
	}
	
	// Schedules the icon task and blocks until it notifies this thread
	static void fetchIconAndWait(ContentItem item, int width, int height) {
		IconTask i=new IconTask(item, width, height);
		// schedule() is called while holding the task's monitor, which wait() then releases; an
		// interrupt ends the wait with no error reported.
		synchronized(i) {
			i.schedule();
			
			try {
				i.wait();
			} catch (InterruptedException e) {}
		}
	}
	
	public void setMainMenu(MainMenu mainMenu) {
		this.mainMenu=mainMenu;
	}
}
