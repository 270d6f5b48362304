package unnamed;

import java.util.Vector;

/**
 * Adds a browser's file rows one by one on its own thread, so a large folder shows while it
 * fills.
 */
public class ItemLoader extends Thread {
    private final FileBrowser browser;
    private final int total;

    public ItemLoader(FileBrowser browser, int total) {
        this.browser = browser;
        this.total = total;
    }

    public void run() {
        Vector entries = FileBrowser.getEntries(browser);
        for (int i = 0; i < total && i < entries.size(); i++) {
            FileBrowser.addItemTo(browser, (String) entries.elementAt(i));
        }
        App.refresh();
    }
}
