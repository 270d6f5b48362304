/*
 * Tests the request layer without the emulator's launcher. A proxied MicroEmulator supplies only
 * an in-memory record store, and an HttpServer on a free loopback port splits each multipart
 * request into parts, checks the SHA-1 sum over hdr, msg, att and the key, and records the header
 * attributes. Each answer is framed from a reply header plus an XML body that the test's Responder
 * supplies. Tests share the static requests list and responder, so each test sets the responder
 * before it schedules work and reads requests by position. Other tests cover Serializer,
 * DigestOutputStream and FileUploadRequest's reply parsing directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

import com.sun.net.httpserver.HttpServer;

/**
 * The request layer against a listener on 127.0.0.1 that checks each request the way the data
 * server reads it: the multipart parts, the header attributes and the SHA-1 sum with the key.
 */
public class RequestLayerTest {
    /**
     * The same key is given to SessionData.init and appended last to the sum that handle
     * recomputes, so a mismatch fails the sum check.
     */
    private static final String KEY = "secret";
    private static HttpServer server;
    private static File fsRoot;
    /** What the listener answers to a request: the XML body for a msg, given its parts. */
    private static volatile Responder responder;
    /**
     * Filled on the listener's threads under its own lock; tests read it only after a queue has
     * shown their exchange finished.
     */
    private static final List<Map<String, Object>> requests = new ArrayList<Map<String, Object>>();

    /**
     * msg is the msg part decoded as UTF-8, and att the raw attachment bytes, or null when the
     * request has no att part.
     */
    interface Responder {
        String answer(Map<String, Object> hdr, String msg, byte[] att);
    }

    @BeforeClass
    public static void startListener() throws Exception {
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        // The proxy answers getRecordStoreManager with the in-memory store and every other method
        // with null.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                RequestLayerTest.class.getClassLoader(), new Class[] { MicroEmulator.class },
                (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? rms : null));
        File home = Files.createTempDirectory("home").toFile();
        // The upload test writes its file under fsRoot and enqueues it by a path relative to it,
        // c/clip.3gp.
        System.setProperty("user.home", home.getPath());
        fsRoot = new File(home, ".microemulator/filesystem");
        // Port 0 lets the system pick a free port; the chosen one is read back for the URL given
        // to SessionData.init.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", exchange -> {
            byte[] reply;
            // Any Throwable in handle, including a failed assertion, becomes an empty reply, so on
            // the test's side a broken request shows as an error or a timeout, not as the
            // assertion itself.
            try {
                reply = handle(readAll(exchange.getRequestBody()));
            } catch (Throwable t) {
                reply = new byte[0];
            }
            // A length of 0, for the empty reply, asks HttpServer for chunked encoding, which here
            // just ends with no bytes.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // 42 comes back as the plxid attribute, and the two device strings appear in the first
        // message of an upload session.
        SessionData.init(42, KEY, "http://127.0.0.1:" + server.getAddress().getPort() + "/data",
                "Nokia", "5320");
    }

    @AfterClass
    public static void stopListener() {
        server.stop(0);
    }

    /** Checks the parts and the sum, records the request, and frames the answer. */
    private static byte[] handle(byte[] body) throws Exception {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        // ISO-8859-1 maps each byte to one char and back, so binary parts such as sum and att come
        // through substring unchanged.
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--BoUnDaRy";
        // The closing delimiter is the boundary followed by "--" and CRLF; the loop below stops at
        // it because it checks for "--" right after a delimiter.
        assertTrue(text.endsWith(delimiter + "--\r\n"));
        int at = text.indexOf(delimiter);
        while (!text.startsWith("--", at + delimiter.length())) {
            int head = text.indexOf("\r\n\r\n", at);
            String headers = text.substring(at, head);
            // Skips the 6 characters of name=" in the part's headers and keeps the text up to the
            // closing quote.
            String name = headers.substring(headers.indexOf("name=\"") + 6);
            name = name.substring(0, name.indexOf('"'));
            // A part's content runs from just after its blank line to the CRLF before the next
            // delimiter; at then moves past that CRLF onto the delimiter.
            int next = text.indexOf("\r\n" + delimiter, head + 4);
            parts.put(name, text.substring(head + 4, next).getBytes("ISO-8859-1"));
            at = next + 2;
        }
        Map<String, Object> hdr = readAttributes(parts.get("hdr"));
        // The sum covers hdr, then msg and att in that order when present, then the key, and must
        // equal the raw bytes of the sum part.
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(parts.get("hdr"));
        for (String name : new String[] { "msg", "att" }) {
            if (parts.containsKey(name)) {
                sha.update(parts.get(name));
            }
        }
        sha.update(KEY.getBytes());
        assertArrayEquals(sha.digest(), parts.get("sum"));
        byte[] msg = parts.get("msg");
        // Stored under msg, with null marking a header-only request; tests read it back from
        // requests.
        hdr.put("msg", msg == null ? null : new String(msg, "UTF-8"));
        synchronized (requests) {
            requests.add(hdr);
        }
        ByteArrayOutputStream attrs = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(attrs);
        out.writeUTF("reqid");
        out.writeByte(3);
        // Every reply echoes the request's reqid as an int attribute (type 3).
        out.writeInt((Integer) hdr.get("reqid"));
        String xml = "";
        // A header-only request opens a session and is answered with sid 7, which the upload test
        // expects on every later request.
        if (msg == null) {
            out.writeUTF("sid");
            out.writeByte(3);
            out.writeInt(7);
        } else {
            xml = responder.answer(hdr, (String) hdr.get("msg"), parts.get("att"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // Reply framing: a 2-byte length of the attributes, the attributes, a newline, then the
        // XML. With reqid alone the length is 2+5+1+4 = 12; with sid added it is 22.
        new DataOutputStream(reply).writeShort(attrs.size());
        reply.write(attrs.toByteArray());
        reply.write('\n');
        reply.write(xml.getBytes("UTF-8"));
        return reply.toByteArray();
    }

    private static Map<String, Object> readAttributes(byte[] data) throws IOException {
        Map<String, Object> attrs = new HashMap<String, Object>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        while (in.available() > 0) {
            String name = in.readUTF();
            byte type = in.readByte();
            // Type 1 reads one byte, type 3 an int, and any other type a modified-UTF string;
            // reading continues while the byte array has bytes left.
            attrs.put(name, type == 1 ? (Object) in.readByte() : type == 3 ? (Object) in.readInt() : in.readUTF());
        }
        return attrs;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Returns the text between the first <name> and </name>; the offset adds 2 for the angle
     * brackets around the name.
     */
    private static String tag(String xml, String name) {
        int start = xml.indexOf("<" + name + ">") + name.length() + 2;
        return xml.substring(start, xml.indexOf("</" + name + ">"));
    }

    /**
     * The cast checks that the value comes back typed as String[], not only with equal elements.
     */
    @Test
    public void aStoredStringArrayIsReadBackAsOne() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Serializer.writeObject(new String[] {"a", "b"}, new DataOutputStream(out));
        Object back = Serializer.readObject(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertArrayEquals(new String[] {"a", "b"}, (String[]) back);
    }

    /**
     * Compares DigestOutputStream with the JDK's SHA-1 for every length from 0 to 129.
     */
    @Test
    public void sha1MatchesKnownDigests() throws Exception {
        // Lengths around the 56-byte boundary, where the length field spills into a new block.
        for (int len = 0; len < 130; len++) {
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                // For length 3 the bytes are 3, 10, 17.
                data[i] = (byte) (i * 7 + len);
            }
            DigestOutputStream digest = new DigestOutputStream(new ByteArrayOutputStream());
            digest.write(data);
            digest.close();
            assertArrayEquals("length " + len, MessageDigest.getInstance("SHA-1").digest(data), digest.getBytes());
        }
    }

    @Test
    public void replyStatusAndServerText() throws Exception {
        final String[] shown = new String[1];
        // The listener stays registered on the shared transfer manager for the rest of the class;
        // shown[0] is checked right after readResponse returns.
        SessionData.getTransferManager().addListener(new ListenerAdapter() {
            public void onStateMessage(String status) {
                shown[0] = status;
            }
        });
        FileUploadRequest quota = new FileUploadRequest();
        quota.readResponse(new ByteArrayInputStream("<R><NOK e=\"2\"/></R>".getBytes()));
        assertEquals(2, quota.getErrorCode());
        // The e attribute gives the error code, and for e="2" the failure code is -5.
        assertEquals(-5, quota.getFailureCode());
        FileUploadRequest refused = new FileUploadRequest();
        refused.readResponse(new ByteArrayInputStream("<R>\n<NOK e=\"5\"/>\n<E>Account locked</E></R>".getBytes()));
        assertEquals(5, refused.getErrorCode());
        assertEquals("Account locked", shown[0]);
        FileUploadRequest ok = new FileUploadRequest();
        // An OK after a NOK leaves the error code at 0.
        ok.readResponse(new ByteArrayInputStream("<R> <NOK e=\"3\"/> <OK/></R>".getBytes()));
        assertEquals(0, ok.getErrorCode());
    }

    @Test
    public void oneExchangeIsSignedAndAnswered() throws Exception {
        // Answers with the msg length: the request written below is 26 characters long, hence P of
        // 26.
        responder = (hdr, msg, att) -> "<R><OK/><P>" + msg.length() + "</P></R>";
        final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(1);
        SessionData.scheduleUnique("acul", 0, new HandlerAdapter() {
            public void writeRequest(OutputStream out) throws IOException {
                out.write("<CI v=\"5\"><N>4471</N></CI>".getBytes());
            }

            public void readResponse(InputStream in) throws IOException {
                answers.add(new String(readAll(in), "UTF-8"));
            }
        });
        // readResponse gets only the XML; the reply header and newline framing the listener adds
        // are consumed before it.
        assertEquals("<R><OK/><P>26</P></R>", answers.poll(10, TimeUnit.SECONDS));
        Map<String, Object> hdr = requests.get(requests.size() - 1);
        assertEquals(42, hdr.get("plxid"));
        assertEquals("acul", hdr.get("svc"));
        assertEquals("en", hdr.get("lg"));
        // This exchange carries no sid, unlike the requests of an upload session.
        assertEquals(null, hdr.get("sid"));
        int ts = (Integer) hdr.get("ts");
        // ts is in seconds, so it is compared with the current time divided by 1000, allowing up
        // to 60 seconds of difference.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ts) < 60);
    }

    @Test
    public void aReplyThatCannotBeReadIsAnError() throws Exception {
        // The responder throws, so handle's catch sends an empty reply with no framing, which the
        // layer must report as an IOException.
        responder = (hdr, msg, att) -> {
            throw new IllegalStateException("no reply header");
        };
        final BlockingQueue<Throwable> errors = new ArrayBlockingQueue<Throwable>(1);
        SessionData.scheduleUnique("acul", 0, new HandlerAdapter() {
            public void onError(Throwable t) {
                errors.add(t);
            }
        });
        // poll returns null after 10 seconds, and null fails the instanceof check.
        assertTrue(errors.poll(10, TimeUnit.SECONDS) instanceof IOException);
    }

    @Test
    public void fileGoesUpInChunksUnderASession() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final List<Integer> chunks = new ArrayList<Integer>();
        // Query and start replies are fixed; every other request must carry an O offset equal to
        // the bytes received so far, and gets back the new offset.
        responder = (hdr, msg, att) -> {
            // White space between the tags, which the parser must skip.
            if (msg.contains("op=\"query\"")) {
                return "<R>\n<OK/>\n<SS>1000</SS>\n</R>";
            } else if (msg.contains("op=\"start\"")) {
                return "<R><OK/><ID>5</ID><O>0</O></R>";
            }
            assertEquals(received.size(), Integer.parseInt(tag(msg, "O")));
            chunks.add(att.length);
            received.write(att, 0, att.length);
            return "<R><OK/><O>" + received.size() + "</O></R>";
        };
        byte[] content = new byte[2500];
        for (int i = 0; i < content.length; i++) {
            // Values modulo 251 repeat every 251 bytes, which does not line up with the 1000-byte
            // chunks, so a chunk written at the wrong offset changes the result.
            content[i] = (byte) (i % 251);
        }
        new File(fsRoot, "c").mkdirs();
        Files.write(new File(fsRoot, "c/clip.3gp").toPath(), content);
        final BlockingQueue<Byte> states = new ArrayBlockingQueue<Byte>(100);
        FileTransferManager manager = SessionData.getTransferManager();
        manager.addListener(new ListenerAdapter() {
            public void onStateChange(FileTransfer provider, byte state) {
                states.add(state);
            }
        });
        int before = requests.size();
        assertEquals(0, manager.enqueue("c/clip.3gp", "clip.3gp", 0));
        manager.resume();
        // Each state must arrive within 10 seconds and must not be S_ERROR, until S_DONE ends the
        // loop.
        for (Byte state; (state = states.poll(10, TimeUnit.SECONDS)) != FileTransfer.S_DONE;) {
            assertTrue("state " + state, state != null && state != FileTransfer.S_ERROR);
        }
        assertArrayEquals(content, received.toByteArray());
        // 2500 bytes go up as 1000 + 1000 + 500, matching the 1000 given in SS by the query
        // answer.
        assertEquals("[1000, 1000, 500]", chunks.toString());
        // The session opens with a header-only request; every later one carries its id.
        assertEquals(null, requests.get(before).get("msg"));
        for (int i = before + 1; i < requests.size(); i++) {
            assertEquals(7, requests.get(i).get("sid"));
        }
        // The first request after the session opens is the query, which carries the device strings
        // given to SessionData.init.
        assertTrue(((String) requests.get(before + 1).get("msg")).contains("<B>Nokia</B><M>5320</M>"));
    }

    /** A listener that ignores what a test does not look at. */
    static class ListenerAdapter implements StateListener {
        /**
         * Empty bodies let a test override only the callback it watches, as
         * replyStatusAndServerText does with onStateMessage.
         */
        public void onStateByte(byte value) {
        }

        public void onStateText(String value, boolean fileSent) {
        }

        public void onStateChange(FileTransfer provider, byte state) {
        }

        public void onStateMessage(String status) {
        }

        public void onStateObject(StoredRecord object) {
        }
    }

    /** A one-exchange handler; tests override the writing and reading. */
    static class HandlerAdapter implements ResponseHandler {
        /**
         * Each method does nothing by default; aReplyThatCannotBeReadIsAnError overrides only
         * onError, and oneExchangeIsSignedAndAnswered overrides writeRequest and readResponse.
         */
        public void cancel() {
        }

        public void onFailure(Throwable error) {
        }

        public void writeRequest(OutputStream out) throws IOException {
        }

        public void readResponse(InputStream in) throws IOException {
        }

        public void onComplete() {
        }

        public void onError(Throwable t) {
        }

        public boolean hasAttachment() {
            return false;
        }

        public void writeAttachment(OutputStream out) throws IOException {
        }

        public void onResult(String result, boolean fatal) {
        }
    }
}
