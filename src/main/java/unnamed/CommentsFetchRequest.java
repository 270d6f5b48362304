package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Fetches the posts and comments of a wall topic (a social network's feed) and shows them in the
 * comments form. The reply of a comment sent to the topic is the same list, read by read().
 */
public class CommentsFetchRequest extends UploadTask {
    private final ContentItem target;

    public CommentsFetchRequest(ContentItem target) {
        super("wall", "Fetching comments...", "Error", null, "");
        this.target = target;
    }

    /** The label of the loading page while the list is fetched. */
    public void setLoadingLabel(String label) {
        loadingLabel = label;
    }

    public void writeRequest(OutputStream out) throws IOException {
        out.write(("<FEED v=\"1\" id=\"" + target.getId() + "\"/>").getBytes(EncodingUtil.getEncoding()));
    }

    public void readResponse(InputStream in) throws IOException {
        read(in);
    }

    /**
     * Reads one C element a post or comment (n author, c its comments, l its likes, the text as
     * content) and shows them.
     */
    public void read(InputStream in) throws IOException {
        super.readResponse(in);
        if (status != 0) {
            showError();
            return;
        }
        Vector comments = new Vector();
        String author = null;
        int commentCount = 0;
        int likes = 0;
        String text = "";
        for (int event = reader.next(); event != 1; event = reader.next()) {
            if (event == 2 && "C".equals(reader.getName())) {
                author = reader.getAttribute("n");
                commentCount = Integer.parseInt(reader.getAttribute("c"));
                likes = Integer.parseInt(reader.getAttribute("l"));
                text = "";
            } else if (event == 4 && author != null) {
                text = reader.getText();
            } else if (event == 3 && "C".equals(reader.getName())) {
                comments.addElement(new Comment(author, text, commentCount, likes));
                author = null;
            }
        }
        CommentsForm form = (CommentsForm) appContext.getForms().getForm(FormFactory.FORM_COMMENTS);
        form.setSession(target);
        form.setComments(comments);
        form.populate();
        appContext.getDisplay().setCurrent(form);
    }
}
