/*
 * Posts already-uploaded files to the social account that belongs to each upload, sending one
 * request per qualifying transfer. waitForUpload walks the upload queue, picks each transfer whose
 * state is 4 and whose result code is not -1, resolves its account, schedules a request and blocks
 * on this object's monitor until readResponse or onError calls notifyAll. writeRequest builds the
 * XML body from the current uploadId and account, and readResponse updates the account and page
 * label or reports the error. The finished flag, set on any failure, ends the loop and keeps
 * onSuccess from running.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class SocialPostTask extends UploadTask
{
    /**
     * Charset used to turn the XML pieces and escaped attribute text into bytes.
     */
    final String encoding = EncodingUtil.getEncoding();

    /**
     * Overwritten for each qualifying transfer in waitForUpload and read by writeRequest and
     * readResponse for the request currently in flight.
     */
    private int uploadId;
    private ContentItem account;
    private String fileName;
    /**
     * Set by onError and by any non-zero response status; it stops the queue loop and suppresses
     * onSuccess.
     */
    private boolean finished = false;

    public SocialPostTask()
    {
        super("snop", "", "Upload failed", "", "Upload successful");
        // Form index taken from FormFactory.FORM_SOCIAL and stored in the inherited nextIndex
        // field.
        nextIndex = FormFactory.FORM_SOCIAL;
    }

    /**
     * Returns false when no transfer in the queue qualified; otherwise returns true, with
     * onSuccess called only if no request failed.
     */
    public boolean waitForUpload(Vector uploadQueue)
    {
        boolean waited = false;
        boolean onetime = true;
        for (int i = 0; i < uploadQueue.size(); i++) {
            FileTransfer ft = (FileTransfer) uploadQueue.elementAt(i);

            if (ft.getState() != 4) {
                continue;
            }
            fileName = ft.getUrl();
            uploadId = ft.getUploadId();
            int id = ft.getResultCode();
            if (id == -1) {
                continue;
            }
            // The account is looked up again only when the transfer's result code differs from the
            // cached account's id.
            if (account == null) {
                account = SaveData.getInstance().findSocialItem(id);
            } else {
                if (account.getId() != id) {
                    account = SaveData.getInstance().findSocialItem(id);
                }
            }
            String name = account.getTitle();
            loadingLabel = "Files upload to " + name + "";
            successMessage = "Files successfully uploaded to " + name + "";
            // prepareRequest runs once per call, before the first scheduled request; later
            // transfers only refresh the fields and reschedule.
            if (onetime) {
                prepareRequest();
                onetime = false;
            }
            waited = true;
            // Holding the monitor from schedule() through wait() means the notifyAll in
            // readResponse or onError cannot run in between, so the wake-up cannot be missed.
            synchronized (this) {
                schedule();
                try {
                    wait();
                } catch (InterruptedException ex1) {
                    // An interrupted wait moves on to the next transfer without checking finished.
                    continue;
                }

                if (finished) {
                    break;
                }
            }
        }
        if (!waited) {
            return false;
        }
        if (!finished) {
            onSuccess();
        }
        return true;
    }

    public void writeRequest(OutputStream os) throws IOException
    {
        final byte[] begin = "<SNFP v=\"1\"><F fid=\"".getBytes(encoding);
        final byte[] middle = "\" snid=\"".getBytes(encoding);
        final byte[] end = "\">".getBytes(encoding);
        final byte[] end2 = "\"/>".getBytes(encoding);
        final byte[] chooseBegin = "<LO>".getBytes(encoding);
        final byte[] chooseFolName = "<P id=\"".getBytes(encoding);
        final byte[] chooseFolName2 = "\" v=\"".getBytes(encoding);
        final byte[] chooseEnd = "\"/>".getBytes(encoding);
        final byte[] chooseEnd2 = "</LO>".getBytes(encoding);
        final byte[] finish = "</F>".getBytes(encoding);
        final byte[] finish2 = "</SNFP>".getBytes(encoding);

        // For uploadId 12 and account 3 the body is <SNFP v="1"><F fid="12" snid="3"/></SNFP>; an
        // expandable account adds <LO> with one <P id="..." v="..."/> per link inside <F>...</F>.
        os.write(begin);
        os.write(Integer.toString(uploadId).getBytes());
        os.write(middle);
        os.write(Integer.toString(account.getId()).getBytes());
        if (account.isExpandable()) {
            os.write(end);
            Vector links = account.getLinks();
            String[] labels = account.getLabels();
            os.write(chooseBegin);
            // labels is indexed in parallel with links, so it needs at least links.size() entries.
            for (int j = 0; j < links.size(); j++) {
                os.write(chooseFolName);
                os.write(escape((String) links.elementAt(j)).getBytes(encoding));
                os.write(chooseFolName2);
                os.write(escape(labels[j]).getBytes(encoding));
                os.write(chooseEnd);
            }
            os.write(chooseEnd2);
            os.write(finish);
        } else {
            os.write(end2);
        }
        os.write(finish2);
    }

    /** An attribute value with &, < and the quote escaped. */
    private static String escape(String text)
    {
        return StringUtil.replace(StringUtil.escapeXml(text), "\"", "&quot;");
    }

    public void onError(Throwable t)
    {
        // Marks the run as failed before waking the waiter, so the loop breaks and onSuccess is
        // skipped.
        finished = true;
        showError();
        synchronized (this) {
            notifyAll();
        }
    }

    public void readResponse(InputStream is) throws IOException
    {
        super.readResponse(is);
        // Status 0 is success; any other status stops the remaining uploads.
        if (status == 0) {
            if (account.isExpandable()) {
                account.setSelectable(true);
            }
            page.setLabel("File " + fileName + " successfully uploaded");
        } else {
            if (!handleDenied()) {
                // Status 2 replaces the server error text with a credentials message naming the
                // account before the error is shown.
                if (this.status == 2) {
                    String name = account.getTitle();
                    this.serverErrorText = "Incorrect " + name + " credentials.\n"
                                           + "Please try again.";
                }
                showError();
            }
            finished = true;
        }

        // Wakes waitForUpload on success and failure alike, once finished and the labels have been
        // updated.
        synchronized (this) {
            notifyAll();
        }
    }
}
