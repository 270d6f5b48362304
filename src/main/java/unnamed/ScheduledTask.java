package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One exchange with the data server on behalf of a ResponseHandler, sent by RequestRunner. A task
 * given its handler by setOwnHandler is sent once. One given it by setHandler is a session: it
 * first asks the server for a session id (a request with no message), then carries each exchange
 * that resume asks for, until close. A reply that has not come within REPLY_TIMEOUT ms ends the
 * exchange with an error.
 */
public class ScheduledTask {
    private static final long REPLY_TIMEOUT = 60000L;

    protected String service;
    protected int destinationId;
    protected int sessionId;
    private int id;
    private String url;
    private boolean session;
    private ResponseHandler handler;
    private PollTask timeout;

    public ScheduledTask(String service, int destinationId) {
        this.service = service;
        this.destinationId = destinationId;
    }

    public void setHandler(ResponseHandler handler) {
        this.handler = handler;
        this.session = true;
        submit();
    }

    public void setOwnHandler(ResponseHandler handler) {
        this.handler = handler;
        submit();
    }

    public void resume(ResponseHandler handler) {
        this.handler = handler;
        submit();
    }

    /** Ends a session; the task is no longer found by the replies' reqid. */
    public void close() {
        stopTimeout();
        SessionData.removeTask(this);
    }

    private synchronized void submit() {
        stopTimeout();
        timeout = new PollTask(this);
        SessionData.get().getTimer().schedule(timeout, REPLY_TIMEOUT);
        SessionData.get().getQueue().schedule(this);
    }

    private synchronized void stopTimeout() {
        if (timeout != null) {
            timeout.cancelTask();
            timeout = null;
        }
    }

    /** The reply did not come in time: the task is dropped, so a late reply finds nothing. */
    public void onTimer() {
        SessionData.removeTask(this);
        onError(new IOException("No reply"));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRequestId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasSession() {
        return sessionId > 0;
    }

    /** The session's opening exchange, which carries the header alone. */
    public boolean isServerRequest() {
        return session && sessionId <= 0;
    }

    public void writeMessage(OutputStream out) throws IOException {
        handler.writeRequest(out);
    }

    public boolean hasAttachment() {
        return handler.hasAttachment();
    }

    public void writeAttachment(OutputStream out) throws IOException {
        handler.writeAttachment(out);
    }

    public void onError(Throwable t) {
        stopTimeout();
        if (isServerRequest()) {
            handler.onFailure(t);
        } else {
            handler.onError(t);
        }
    }

    public void onResult(String message, boolean fatal) {
        handler.onResult(message, fatal);
    }

    /** The server opened the session: the handler's first message goes out under it. */
    public void onServerResponse(int sid, String url) {
        stopTimeout();
        if (sid > 0) {
            this.sessionId = sid;
            this.url = url;
            submit();
        }
    }

    /** A reply has come: the timeout no longer applies. */
    public void prepare() {
        stopTimeout();
    }

    public boolean hasBody() {
        return handler != null;
    }

    public void readBody(InputStream in) throws IOException {
        handler.readResponse(in);
    }

    public void finish() {
        handler.onComplete();
    }
}
