/*
 * STAND-IN for the SMS network behind the JSR-120 Wireless Messaging API (javax.wireless.messaging,
 * whose interfaces come from MicroEmulator's microemu-jsr-120 jar). MicroEmulator's Connector
 * opens "sms://..." through the class org.microemu.cldc.<scheme>.Connection; this one replaces
 * the jar's empty class of that name, so it must come first on the class path (target/classes
 * does). The network is a folder, named by the system property sms.dir (default: "sms" under
 * user.home), with a folder per phone number. This phone's number is the system property
 * sms.own (default 5550000).
 * - Client mode, sms://+4471234:7634 or sms://5551234: send() writes each text message as a file
 *   "<time>-<n>.txt" into <sms.dir>/<recipient number>/.
 * - Server mode, sms://:7634: a daemon thread looks into <sms.dir>/<own number>/ every half
 *   second; each "*.txt" file there for this port, or for no port, is handed to the listener
 *   (notifyIncomingMessage) and returned by receive(), which deletes the file.
 * A message file: header lines "from: <number>", "port: <port>", "time: <milliseconds>", each
 * optional, then an empty line, then the text. A file with no header lines is all text.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation, Runnable {

    private static int sequence;

    /** The recipient's number in client mode, "" in server mode. */
    private String number;
    private String port;
    private String url;
    private volatile MessageListener listener;
    /** Message files announced and not yet received. */
    private final Vector pending = new Vector();
    private volatile boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        String[] address = parse(name);
        number = address[0];
        port = address[1];
        url = name;
        if (number.length() == 0) {
            Thread watcher = new Thread(this, "SMS " + name);
            watcher.setDaemon(true);
            watcher.start();
        }
        return this;
    }

    /** Splits sms://number:port into {number, port}; the port is null when absent. */
    private static String[] parse(String url) {
        if (url == null || !url.startsWith("sms://")) {
            throw new IllegalArgumentException("Not an SMS address: " + url);
        }
        String address = url.substring(6);
        int colon = address.indexOf(':');
        return colon < 0 ? new String[] {address, null}
                : new String[] {address.substring(0, colon), address.substring(colon + 1)};
    }

    private static File folder(String number) {
        String dir = System.getProperty("sms.dir");
        return new File(dir != null ? new File(dir) : new File(System.getProperty("user.home"), "sms"), number);
    }

    private static String ownNumber() {
        return System.getProperty("sms.own", "5550000");
    }

    public Message newMessage(String type) {
        return newMessage(type, number.length() > 0 ? url : null);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Only text messages are supported: " + type);
        }
        SmsMessage message = new SmsMessage();
        message.setAddress(address);
        return message;
    }

    public int numberOfSegments(Message message) {
        String text = ((TextMessage) message).getPayloadText();
        return Math.max(1, ((text == null ? 0 : text.length()) + 159) / 160);
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("The connection is closed");
        }
        String[] to = parse(message.getAddress());
        if (to[0].length() == 0) {
            throw new IllegalArgumentException("No recipient number in " + message.getAddress());
        }
        String text = ((TextMessage) message).getPayloadText();
        long time = System.currentTimeMillis();
        File folder = folder(to[0]);
        folder.mkdirs();
        File file;
        synchronized (Connection.class) {
            file = new File(folder, time + "-" + ++sequence + ".txt");
        }
        File part = new File(folder, file.getName() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(("from: " + ownNumber() + "\n" + (to[1] != null ? "port: " + to[1] + "\n" : "")
                    + "time: " + time + "\n\n" + (text == null ? "" : text) + "\n").getBytes("UTF-8"));
        }
        if (!part.renameTo(file)) {
            throw new IOException("Cannot deliver the message to " + folder);
        }
        ((SmsMessage) message).timestamp = new Date(time);
    }

    public synchronized Message receive() throws IOException {
        if (number.length() > 0) {
            throw new IOException("A client connection receives nothing: " + url);
        }
        while (true) {
            while (pending.isEmpty()) {
                if (closed) {
                    throw new InterruptedIOException("The connection is closed");
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException(e.getMessage());
                }
            }
            File file = (File) pending.elementAt(0);
            pending.removeElementAt(0);
            SmsMessage message = read(file);
            if (message != null && file.delete()) {
                return message;
            }
        }
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        if (closed || number.length() > 0) {
            throw new IOException("No messages arrive on " + url);
        }
        this.listener = listener;
        for (int i = pending.size(); listener != null && i > 0; i--) {
            listener.notifyIncomingMessage(this);
        }
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    /** The watcher of server mode: announces each new message file every half second. */
    public void run() {
        while (!closed) {
            File[] files = folder(ownNumber()).listFiles();
            if (files != null) {
                Arrays.sort(files);
            }
            for (int i = 0; files != null && i < files.length; i++) {
                boolean arrived;
                synchronized (this) {
                    SmsMessage message = pending.contains(files[i]) || !files[i].getName().endsWith(".txt")
                            ? null : read(files[i]);
                    arrived = message != null && (message.port == null || message.port.equals(port));
                    if (arrived) {
                        pending.addElement(files[i]);
                        notifyAll();
                    }
                }
                MessageListener current = listener;
                if (arrived && current != null) {
                    current.notifyIncomingMessage(this);
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Reads a message file; null when it is gone. */
    private static SmsMessage read(File file) {
        String content;
        try {
            content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
        SmsMessage message = new SmsMessage();
        message.timestamp = new Date(file.lastModified());
        int start = 0;
        for (int end; (end = content.indexOf('\n', start)) >= 0; start = end + 1) {
            String line = content.substring(start, end).trim();
            String value = line.substring(line.indexOf(':') + 1).trim();
            if (line.startsWith("from:")) {
                message.setAddress("sms://" + value);
            } else if (line.startsWith("port:")) {
                message.port = value;
            } else if (line.startsWith("time:")) {
                message.timestamp = new Date(Long.parseLong(value));
            } else {
                start = line.length() == 0 ? end + 1 : start;
                break;
            }
        }
        String text = content.substring(start);
        message.setPayloadText(text.endsWith("\n") ? text.substring(0, text.length() - 1) : text);
        return message;
    }
}
