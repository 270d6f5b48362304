package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import com.jalmeza.midp.pleexmedia.PleexMedia;

/**
 * The application context the MIDlet creates: the canvas, the form registry and back stack, the
 * data server URL, the shared commands and the defaults written into a new account.
 */
public class App {
    /** The version of the data this program writes; stored data of an older one is upgraded. */
    private static final int VERSION_CODE = 1;
    private static final String DEFAULT_SERVER_URL = "http://www.service.example/service/data.php";
    /** How often the stored data is saved while the program is used, in ms. */
    private static final long SAVE_PERIOD = 60000L;

    public static PleexMedia midlet;
    /** The main menu row selected last. */
    public static int lastSelected = 0;
    public static String[] imageExtensions = { "jpg", "jpeg", "png", "gif", "bmp" };
    public static String[] videoExtensions = { "3gp", "mp4", "avi", "mpg" };
    public static String[] audioExtensions = { "mp3", "amr", "wav", "aac", "m4a", "mid" };

    private static App instance;
    private static String dataServerUrl = DEFAULT_SERVER_URL;
    private static long lastActivity;
    private static MenuCommand backCommand;
    private static MenuCommand sharedCommand;
    private static MenuCommand homeCommand;

    /** The registry of forms and the back stack. */
    public FormFactory formFactory;
    private MainCanvas display;
    private Timer timer;
    private long lastSave;

    public static synchronized App getInstance() {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersion() {
        String version = midlet == null ? null : midlet.getAppProperty("MIDlet-Version");
        return version == null ? "" : version;
    }

    public static int getBuild() {
        return VERSION_CODE;
    }

    /** The partner id of an account made on the phone. */
    public static int getDefaultType() {
        return 0;
    }

    public static int getDefaultLifetime() {
        return 7;
    }

    /** The handset's maker, from the platform name ("Maker-Model" or "Maker/Model"). */
    public static String getDefaultSubtitle() {
        return platformPart(true);
    }

    /** The handset's model, from the platform name. */
    public static String getDefaultUrl() {
        return platformPart(false);
    }

    private static String platformPart(boolean maker) {
        String platform = System.getProperty("microedition.platform");
        if (platform == null || platform.length() == 0) {
            return "unknown";
        }
        int cut = platform.indexOf('-');
        if (cut < 0) {
            cut = platform.indexOf('/');
        }
        if (cut < 0) {
            return platform;
        }
        return maker ? platform.substring(0, cut) : platform.substring(cut + 1);
    }

    /** The URL every request is posted to. */
    public static String getDataServerUrl() {
        return dataServerUrl;
    }

    public static void setDataServerUrl(String url) {
        dataServerUrl = url;
    }

    /** Marks the program as in use; the save timer writes the data after activity. */
    public static void touch() {
        lastActivity = System.currentTimeMillis();
    }

    public static void save() {
        SaveData.getInstance().flush();
    }

    /** Redraws the screen after a list was rebuilt. */
    public static void refresh() {
        MainCanvas canvas = MainCanvas.getInstance();
        if (canvas != null) {
            canvas.refresh();
        }
    }

    public static MenuCommand createBackCommand() {
        return new MenuCommand("Back", Command.BACK, 1);
    }

    public static synchronized MenuCommand getBackCommand() {
        if (backCommand == null) {
            backCommand = createBackCommand();
        }
        return backCommand;
    }

    public static synchronized MenuCommand getSharedCommand() {
        if (sharedCommand == null) {
            sharedCommand = new MenuCommand("OK", Command.OK, 1);
        }
        return sharedCommand;
    }

    public static synchronized MenuCommand getHomeCommand() {
        if (homeCommand == null) {
            homeCommand = new MenuCommand("Home", Command.BACK, 0);
        }
        return homeCommand;
    }

    public void setDisplay(MainCanvas display) {
        this.display = display;
    }

    public void setMidlet(PleexMedia m) {
        midlet = m;
    }

    /** The canvas every screen is shown on. */
    public MainCanvas getDisplay() {
        return display;
    }

    public MainCanvas getCanvas() {
        return display;
    }

    public FormFactory getForms() {
        return formFactory;
    }

    /** Loads the stored data; runs again after the stores were wiped. */
    public void initServices() {
        SaveData.getInstance().load();
    }

    public SaveData reloadSaveData() {
        SaveData data = SaveData.getInstance();
        data.load();
        return data;
    }

    /** Saves the stored data periodically while the program is used. */
    public void startTimers() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                if (lastActivity > lastSave) {
                    lastSave = System.currentTimeMillis();
                    save();
                }
            }
        }, SAVE_PERIOD, SAVE_PERIOD);
    }

    public void stopServices() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        save();
    }

    /** A tag unique to this account and install: the id, the time and a random number. */
    public String buildTag(int id) {
        StringBuffer tag = new StringBuffer();
        tag.append(id);
        tag.append(new Date().getTime());
        tag.append(Math.abs(new Random().nextInt()));
        return tag.toString();
    }

    public void exitMidlet() {
        midlet.quit(true);
    }

    /** The icon of a file's type (photo, video, music), or null for other files. */
    public Image loadIcon(boolean browsing, String path) {
        String extension = path.substring(path.lastIndexOf('.') + 1);
        String name = null;
        if (FileBrowser.hasExtension(extension, imageExtensions)) {
            name = "/my_photos.png";
        } else if (FileBrowser.hasExtension(extension, videoExtensions)) {
            name = "/my_videos.png";
        } else if (FileBrowser.hasExtension(extension, audioExtensions)) {
            name = "/my_music.png";
        }
        try {
            return name == null ? null : Image.createImage(name);
        } catch (IOException e) {
            return null;
        }
    }
}
