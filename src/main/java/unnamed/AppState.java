/*
 * Holds application-wide state behind a lazily created singleton: the display, the media object,
 * the server URL, an info string and the file cache. Several of these are static fields, so every
 * reference shares them even though most are read through instance methods. startBluetooth wires
 * the shared media to a Bluetooth manager and session when the Bluetooth API is present, and
 * records the outcome in the active flag. The cache stays null until initCache runs, so the flush,
 * close, get and findByKind methods depend on that call coming first. The remaining helpers sort
 * parallel string vectors, build ids, load bundled PNG resources with a fallback, and format
 * times.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public class AppState 
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	protected static AppState instance;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized AppState getInstance() {
		if (instance == null)
			instance = new AppState();
		return instance;
	}


    /**
     * You can't instantiate directly AppState.
     *
     */
    private AppState() 
    {
    }
    
    
    /**
     * Static and shared, and set through setMedia; startBluetooth and enableMedia dereference it,
     * so it must be set before either runs.
     */
    private static PleexMedia media;


    /**
     * Starts as an empty string rather than null, and is static, so setInfo on any reference
     * changes it for all of them.
     */
    private static String info = "";
    
    protected static int width;
    
    protected static int height;

    private static Display display;
    
    public Panel panel;
    /**
     * Tests for the Bluetooth API by loading its class by name; catching Throwable turns any
     * loading failure into false instead of an error.
     */
    public static boolean isBluetoothAvailable()
    {
        boolean flag = false;
        try
        {
            Class.forName("javax.bluetooth.LocalDevice");
            flag = true;
        }
        catch(Throwable e) { }
        return flag;
    }
    
    /**
     * Stays false until startBluetooth sets it, and is reset to false whenever that setup fails or
     * Bluetooth is absent.
     */
    private boolean active = false;
    
    public boolean isActive(){
    	return active;
    }
    
    public void setActive(boolean active){
    	this.active = active;
    }


	/**
	 * Appends the folder name directly to the system property value, with no separator added in
	 * between.
	 */
	public static String getPhotoDir() {
		String sysDir = System.getProperty("fileconn.dir.photos");
		return sysDir+"mediahub";
	}

	
    protected void setDisplay(Display display)
    {
        AppState.display = display;
    }

    public Display getDisplay()
    {
        return display;
    }
	
	public Panel getPanel() {
		return panel;
	}
	
    /**
     * A static default that setUrl replaces for every caller.
     */
    protected static String url = "http://data.mediahub.example/mediahubdata/mediahubdata.php";


    public static String getUrl() {
		return url;
	}


	public static void setUrl(String url) {
		AppState.url = url;
	}

	
    protected void setMedia(PleexMedia media)
    {
        AppState.media = media;
    }
    
    protected PleexMedia getMedia()
    {
        return media;
    }
    
    /**
     * Setup runs only when the Bluetooth class is present, and a ConnectionException anywhere in
     * it leaves active false.
     */
    public synchronized void startBluetooth()
    {
        try {
			if(isBluetoothAvailable())
			{
			    BluetoothManager bluetoothManager = BluetoothManager.getInstance();
			    bluetoothManager.setMedia(media);
			    Session session = Session.getInstance();
			    // The session is opened before the media is marked started and given its handler
			    // and syncer, so a failed open leaves those three untouched even though the
			    // manager already holds the media.
			    session.open();
			    media.setStarted(true);
			    media.setHandler(session);
			    media.setSyncer(bluetoothManager);
			    setActive(true);
			}
			else
			{
			    setActive(false);
			}
		} catch (ConnectionException e) {
			setActive(false);
		}
    }
    
    /**
     * Passes true to closeApp on the shared media, which must already be set.
     */
    protected void enableMedia()
    {
        media.closeApp(true);
    }


    public static void collectGarbage()
    {
        System.gc();
    }
    /**
     * Concatenates i, the current time in milliseconds and the absolute value of a random int,
     * with no separators; for i = 3 the result is "3" followed by the two digit runs, so the parts
     * cannot be split apart again.
     */
    public String createId(int i)
    {
    	StringBuffer stringbuffer = new StringBuffer();
    	stringbuffer.append(i);
    	stringbuffer.append(new Date().getTime());
    	stringbuffer.append(Math.abs(new Random().nextInt()));
    	return stringbuffer.toString();
    }
    
    protected static String getVersion()
    {
		return "0.91 Beta13";
	}

	protected static String getManufacturer()
    {
		return "Nokia";
	}

	protected static String getModel()
    {
		return "5320";
	}

	protected static int getIntZero()
    {
        int j = 0;
        String str = "0";
        try {
            j = Integer.parseInt(str);
        }
        catch(NumberFormatException e) {
        	
        }
        return j;
    }
	
	public static int getIntSeven()
    {
        int j = 0;
        String str = "7";
        try {
            j = Integer.parseInt(str);
        }
        catch(NumberFormatException e) {
        	
        }
        return j;
    }

	protected static float getFloatVersion()
    {
        float f = 0.0F;
        String str = "0.91";
        try {
            f = Float.parseFloat(str);
        }
        catch(NumberFormatException e) {
        	
        }
        return f;
    }

	protected static String getFlag()
    {
		return "1";
	}

	protected static Command getReturnCommand()
    {
        // A new instance is returned on every call, so identity
        // comparisons with an earlier result never match.
        return new Command("Return", Command.BACK, 0);
    }
    
	/**
	 * The visitor is called without being handed this object or any of its state.
	 */
	protected void applyTo(Visitor visitor)
    {
		visitor.visit();

    }
	
    /** Sorts the strings in vector and reorders companion (if not null) the same way. */
    protected void sort(Vector vector, Vector companion)
    {
        // The empty case is skipped because quickSort would read the middle element of the range
        // 0..-1. Every element of both vectors is cast to String, and companion needs at least as
        // many elements as vector.
        if(!vector.isEmpty()) {
            quickSort(vector, 0, vector.size() - 1, companion);
		}
	}

    /**
     * Partitions the range i..j around the middle string: k advances over strings smaller than the
     * key, l retreats over larger ones, and an out-of-order pair is swapped. right and left mark
     * the end of the lower part and the start of the upper part. Each part that still holds more
     * than one index is then sorted recursively.
     */
    private void quickSort(Vector vector, int i, int j, Vector companion)
    {
        int k = i;
        int l = j;
        // For example, with i = 0 and j = 5 the key is the string at index 2; String.compareTo
        // orders by UTF-16 code units.
        String key = (String)vector.elementAt((i + j) / 2);
        // Starting just outside the range means that neither part has been marked yet.
        int left = j + 1;
        int right = i - 1;
        do
        {
            if(right + 1 >= left)
                break;
            String curString1;
            for(curString1 = (String)vector.elementAt(k); k < left & curString1.compareTo(key) < 0;)
            {
                right = k;
                curString1 = (String)vector.elementAt(++k);
            }

            String curString2 = (String)vector.elementAt(l);
            for(; right <= l & curString2.compareTo(key) > 0; curString2 = (String)vector.elementAt(--l))
                left = l;

            if(k == l)
            {
                right = k;
            } else {
				// A pair of equal strings is also swapped, which moves k and l past duplicates of
				// the key.
				if(k < l && curString1.compareTo(curString2) >= 0)
				{
				    String string = curString1;
				    vector.setElementAt(curString2, k);
				    vector.setElementAt(string, l);
				    // The companion vector gets the same swap, so the element it holds at each
				    // index keeps following its string.
				    if(companion != null)
				    {
				        String temp = (String)companion.elementAt(k);
				        companion.setElementAt((String)companion.elementAt(l), k);
				        companion.setElementAt(temp, l);
				    }
				    left = l;
				    right = k;
				    k++;
				    l--;
				}
			}
        } while(true);
        if(i < right) {
            quickSort(vector, i, right, companion);
		}
		if(left < j) {
			quickSort(vector, left, j, companion);
		}
	}

    /**
     * Must run before any method that uses cache.
     */
    protected void initCache()
    {
    	this.cache = FileStore.getInstance();
    }
    /**
     * A failed flush is swallowed, and the caller is not told.
     */
    protected void flushCache()
    {
        try {
            cache.flush();
        }
        catch(IOException e) {
        	
        }
    }

    protected void closeCache()
    {
        cache.close();
    }

    protected FileStore getCache()
    {
        return cache;
    }

	/**
	 * Maps the codes 0 through 8 to fixed values and anything else to -1; for example, 5 and 6
	 * both give 4, 3 gives 65536, and 9 gives -1.
	 */
	protected int toMode(int mode)
	{
		switch(mode) {
		default:
			return -1;

		case 0:
			return 0;

		case 1:
			return 1;

		case 2:
			return 2;

		case 3:
			return 65536;

		case 4:
			return 3;

		case 5:
			return 4;

		case 6:
			return 4;

		case 7:
			return 2;

		case 8:
			return 1;
		}
	}

    protected FileStore cache;
    
    /**
     * True only when the shared Registry finds a record for the key.
     */
    boolean hasEntry(String s)
    {
        if(Registry.getInstance().find(s) != null) {
            return true;
		} else {
			return false;
		}
	}
    
    /**
     * Returns null both when no record exists and when the record's content is null.
     */
    Content getEntry(String s)
    {
        Record record = Registry.getInstance().find(s);
        if(record != null) {
            return record.getContent();
        } else {
			return null;
		}
	}

    /**
     * Adds a suffix for codes 1 to 3 and nothing for any other code, then always ends with ".png".
     */
    private void appendSuffix(StringBuffer stringbuffer, int i)
    {
        switch(i)
        {
        case 1:
            stringbuffer.append("p");
            break;

        case 2:
            stringbuffer.append("b");
            break;

        case 3:
            stringbuffer.append("bp");
            break;
        }
        stringbuffer.append(".png");
    }

    /**
     * Builds a resource path from the id and variant; for example, l = 42 and i = 2 gives
     * "/42b.png". If that resource cannot be loaded, the same variant of the bitmap_unknown image
     * is tried, and null is returned when that fails too.
     */
    Image loadImage(long l, int i)
    {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append('/');
        String s = Long.toString(l);
        stringbuffer.append(s);
        appendSuffix(stringbuffer, i);
        Image image;
        try {
            image = Image.createImage(stringbuffer.toString());
        }
        catch(IOException e) {
            // The buffer is cleared so that the fallback path does not contain the id.
            stringbuffer.delete(0, stringbuffer.length());
            stringbuffer.append("/bitmap_unknown");
            appendSuffix(stringbuffer, i);
            try {
                image = Image.createImage(stringbuffer.toString());
            }
            catch(IOException e2) {
            	image = null;
            }
		}
		return image;
	}
	
	/**
	 * Produces "HH:MM D/MM/YYYY" in the default time zone; hour 9, minute 5, day 3 and month index
	 * 2 give "09:05 3/03/" followed by the year.
	 */
	public String formatTime(long millisec){
    	Calendar c = Calendar.getInstance();
        c.setTime(new Date(millisec));
        
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        int day = c.get(Calendar.DATE);
        // Calendar months are zero-based, hence the +1.
        int month = c.get(Calendar.MONTH)+1;
        int year = c.get(Calendar.YEAR);

        
        StringBuffer sb = new StringBuffer();
        sb.append(hours<10?"0":"");
        sb.append(hours);
        sb.append(":");
        sb.append(minutes<10?"0":"");
        sb.append(minutes);
        sb.append(" ");
        // The day is not zero-padded, unlike the hour, minute and month.
        sb.append(day);
        sb.append("/");
        sb.append(month<10?"0":"");
        sb.append(month);
        sb.append("/");
        sb.append(year);

        
        return sb.toString();
    
    }
	
	/**
	 * Uses the same format as formatTime, but takes a Date instead of milliseconds.
	 */
	public String formatDate(Date date){
    	Calendar c = Calendar.getInstance();
        c.setTime(date);
        
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        int day = c.get(Calendar.DATE);
        int month = c.get(Calendar.MONTH)+1;
        int year = c.get(Calendar.YEAR);

        
        StringBuffer sb = new StringBuffer();
        sb.append(hours<10?"0":"");
        sb.append(hours);
        sb.append(":");
        sb.append(minutes<10?"0":"");
        sb.append(minutes);
        sb.append(" ");
        sb.append(day);
        sb.append("/");
        sb.append(month<10?"0":"");
        sb.append(month);
        sb.append("/");
        sb.append(year);
		

        
        return sb.toString();
    
    }


	public void setInfo(String info) {
		AppState.info = info;
	}


	public String getInfo() {
		return info;
	}



	protected boolean isValidEmail(String str){
    	int index = str.indexOf("@");
    	if (index > 0){
    		return (str.indexOf(".",index) > 0);
    	} else {
    		return false;
    	}
    }
	
	/**
	 * Returns a new vector of the cached briefs whose kind equals the argument, in cache order, or
	 * an empty vector when none match; a null kind throws because equals is called on it.
	 */
	protected Vector findByKind(String kind){
		Vector vektor = new Vector();
		Vector briefs = getCache().getBriefs();
        for (int i = 0; i < briefs.size(); i++){
        	Element brief = (Element)briefs.elementAt(i);
        	if (kind.equals(brief.getKind())){
        		vektor.addElement(brief);
        	}
        }
		return vektor;
	}
}
