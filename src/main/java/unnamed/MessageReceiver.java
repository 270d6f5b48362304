package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Listens on the program's SMS port for the messages the service pushes. A message is a notice
 * from the server: it is kept like the message of a reply, and the next result dialog shows it
 * as an "Account warning".
 */
public class MessageReceiver implements MessageListener, Runnable {
    private static final String URL = "sms://:7634";

    private MessageConnection connection;
    private int pending;
    private boolean handling;
    private boolean stopped;

    public MessageReceiver() {
        try {
            connection = (MessageConnection) Connector.open(URL);
            connection.setMessageListener(this);
            new Thread(this).start();
        } catch (IOException e) {
            connection = null;
        } catch (SecurityException e) {
            connection = null;
        }
    }

    public synchronized void notifyIncomingMessage(MessageConnection con) {
        pending++;
        notifyAll();
    }

    public void run() {
        while (true) {
            synchronized (this) {
                while (pending == 0 && !stopped) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (stopped) {
                    return;
                }
                pending--;
                handling = true;
            }
            try {
                Message message = connection.receive();
                if (message instanceof TextMessage) {
                    SaveData.getInstance().setServer(((TextMessage) message).getPayloadText(), false);
                    App.save();
                }
            } catch (IOException e) {
                // The message is lost; the next one is still received.
            } finally {
                synchronized (this) {
                    handling = false;
                }
            }
        }
    }

    /** True while a pushed message is being handled. */
    public synchronized boolean isRunning() {
        return handling;
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            }
        }
    }
}
