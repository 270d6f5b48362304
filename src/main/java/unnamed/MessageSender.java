/*
 * Uploads a text message, either as a reply to a content item or, when no target is given, to
 * everyone. The constructor fixes the charset and the target id. writeRequest wraps the escaped
 * text in a SEND element carrying the id, or in a SENDALL element. readResponse then either
 * rebuilds the target's comments from the reply or goes back when the status is 0.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageSender extends UploadTask {
    final String charset;
    private String message;
    private int targetId;
    private ContentItem target;

    public MessageSender(final String text, final ContentItem target) {
        super("wall", "Sending message", "Error", "Message posted", "Message posted");
        this.charset = EncodingUtil.getEncoding();
        // -1 stands for no target; the id is only written when target is non-null.
        this.targetId = -1;
        this.message = text;
        this.target = target;
        if (target != null) {
            this.targetId = target.getId();
        }
    }

    /**
     * Each tag is encoded in the configured charset, and the text escapes & and < so its content
     * cannot close the element.
     */
    public void writeRequest(final OutputStream os) throws IOException {
        final byte[] sendBegin = "<SEND v=\"1\" id=\"".getBytes(this.charset);
        final byte[] sendallBegin = "<SENDALL v=\"1\">".getBytes(this.charset);
        final byte[] sendEnd = "</SEND>".getBytes(this.charset);
        final byte[] sendallEnd = "</SENDALL>".getBytes(this.charset);
        final byte[] sendSuffixReply = "\">".getBytes(this.charset);
        if (this.target != null) {
            os.write(sendBegin);
            // The id is plain digits written with the platform's default encoding.
            os.write(Integer.toString(this.targetId).getBytes());
            os.write(sendSuffixReply);
            String sentence = this.message;
            // Ampersands are escaped before "<" so the "&" in each produced "&lt;" is not escaped
            // a second time.
            sentence = StringUtil.replace(sentence, "&", "&amp;");
            sentence = StringUtil.replace(sentence, "<", "&lt;");
            os.write(sentence.getBytes(this.charset));
            os.write(sendEnd);
        }
        else {
            os.write(sendallBegin);
            String sentence = this.message;
            sentence = StringUtil.replace(sentence, "&", "&amp;");
            sentence = StringUtil.replace(sentence, "<", "&lt;");
            os.write(sentence.getBytes(this.charset));
            os.write(sendallEnd);
        }
    }

    public void onError(final Throwable e) {
        super.onError(e);
    }

    public void readResponse(final InputStream is) throws IOException {
        // A reply resets navigation and lets CommentsFetchRequest parse the response against the target.
        // A broadcast goes back only on status 0 and shows the error otherwise.
        if (this.target != null) {
            this.appContext.formFactory.removeAllElements();
            final CommentsFetchRequest r = new CommentsFetchRequest(this.target);
            r.read(is);
        }
        else {
            super.readResponse(is);
            // status is filled in by the superclass's readResponse.
            if (super.status == 0) {
                this.appContext.formFactory.goBack();
            }
            else {
                this.showError();
            }
        }
    }
}
