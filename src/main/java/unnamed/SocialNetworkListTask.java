package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Fetches the list of social networks the files can be shared to, keeps it in SaveData with each
 * network's icon and the fields its account needs, then shows the Share screen.
 */
public class SocialNetworkListTask extends UploadTask {
    private final SocialScreen screen;
    private final boolean handleErrors;

    /**
     * @param handleErrors false to show the list already kept when the fetch fails
     */
    public SocialNetworkListTask(SocialScreen screen, boolean handleErrors) {
        super("snop", "Fetching social networks...", "Social networks", null, "");
        this.screen = screen;
        this.handleErrors = handleErrors;
    }

    public void writeRequest(OutputStream out) throws IOException {
        out.write("<SNL v=\"1\"/>".getBytes(EncodingUtil.getEncoding()));
    }

    /**
     * Reads one SN element a network (id, n name, t file types, max text length, s ready to post,
     * x needs configuration), each with one F element a configuration field (id, v default).
     */
    public void readResponse(InputStream in) throws IOException {
        super.readResponse(in);
        if (status != 0) {
            if (handleErrors) {
                showError();
            } else {
                showScreen();
            }
            return;
        }
        SaveData data = SaveData.getInstance();
        Vector networks = new Vector();
        ContentItem network = null;
        Vector fields = null;
        Vector defaults = null;
        for (int event = reader.next(); event != 1; event = reader.next()) {
            if (event == 2 && "SN".equals(reader.getName())) {
                int id = Integer.parseInt(reader.getAttribute("id"));
                network = data.findSocialItem(id);
                if (network == null) {
                    network = new ContentItem(id, reader.getAttribute("n"), 0, false, false);
                }
                network.setType(Integer.parseInt(reader.getAttribute("t")));
                network.setSelectable(reader.getAttribute("s") != null);
                network.setExpandable(reader.getAttribute("x") != null);
                network.setMode(Integer.parseInt(reader.getAttribute("max")));
                network.setHidden(true);
                fields = new Vector();
                defaults = new Vector();
                networks.addElement(network);
            } else if (event == 2 && "F".equals(reader.getName())) {
                fields.addElement(reader.getAttribute("id"));
                defaults.addElement(reader.getAttribute("v"));
            } else if (event == 3 && "SN".equals(reader.getName())) {
                if (network.getLinks() == null || network.getLinks().size() != fields.size()) {
                    network.setLabels(null);
                }
                network.setLinks(fields);
                network.setOptions(defaults);
            }
        }
        Vector kept = data.getSocialNetwork();
        kept.removeAllElements();
        for (int i = 0; i < networks.size(); i++) {
            ContentItem item = (ContentItem) networks.elementAt(i);
            if (item.getIcon() == null) {
                WallFetchRequest.fetchIconAndWait(item, 240, 320);
            }
            data.addSocialItem(item);
        }
        data.flush();
        showScreen();
    }

    public void onError(Throwable t) {
        if (handleErrors) {
            super.onError(t);
        } else {
            showScreen();
        }
    }

    private void showScreen() {
        screen.run();
        appContext.getDisplay().setCurrent(screen);
    }
}
