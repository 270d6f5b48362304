/*
 * STAND-IN: a small working replacement for the program's data server, which cannot be had.
 * It is not part of the MIDlet. It answers the multipart requests that RequestRunner sends (parts
 * hdr, msg, att, sum), checks each request's SHA-1 sum against the account's key, and does the
 * work of the services acul, fupl, ploul, wall, snop, ctul (contacts) and ver (version). The
 * social networks are not rebuilt: networks.txt in the data folder lists them; version.txt holds
 * the newest version of the program and its download page. All state lives in the data folder.
 *
 * Start: java stubs/dataserver/DataServer.java PORT DATA_DIR
 * The program reaches it through the JAD attribute dataServerUrl, e.g. http://127.0.0.1:PORT/data
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class DataServer {
    static final int CHUNK_SIZE = 8192;
    static final int STARTING_POINTS = 50;
    static final String NETWORKS =
            "# id|name|max text length|icon colour (RGB hex)|credentials that count as right (field=value,...; empty: none needed)|file types (1 photo, 2 video, 4 audio, summed)\n"
            + "1|Photo Stream|140|3366cc||1\n"
            + "2|Short Notes|140|22aaee|login=demo,password=demo|7\n"
            + "3|Picture Wall|500|cc3366|login=demo,password=demo|3\n";
    static final String VERSION = "# newest version code of the program|its download page\n1|http://127.0.0.1/download\n";

    static File data;
    /** The account of the request being answered (one at a time), or null. */
    static Properties signer;
    static int nextSession = 1;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/dataserver/DataServer.java PORT DATA_DIR");
            System.exit(2);
        }
        data = new File(args[1]);
        for (String dir : new String[] {"accounts", "uploads", "groups", "stats", "files", "contacts"}) {
            new File(data, dir).mkdirs();
        }
        File networks = new File(data, "networks.txt");
        if (!networks.exists()) {
            Files.writeString(networks.toPath(), NETWORKS);
        }
        File version = new File(data, "version.txt");
        if (!version.exists()) {
            Files.writeString(version.toPath(), VERSION);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", DataServer::handle);
        server.start();
        System.out.println("data server on http://127.0.0.1:" + args[0] + "/ with data in " + data);
    }

    // One request at a time: the server's default executor is its single dispatcher thread.
    static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] out;
            if ("GET".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().startsWith("/g/")) {
                out = groupPage(ex.getRequestURI().getPath().substring(3));
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            } else if ("POST".equals(ex.getRequestMethod())) {
                out = service(ex);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            } else {
                out = null;
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    // ---- request and reply framing -----------------------------------------------------------

    /** The parts of one request, the header attributes and the signing account. */
    static class Request {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, Object> hdr = new HashMap<>();
        int plxid;
        Properties account;
        String msg;
        byte[] att;
        String host;
    }

    static byte[] service(HttpExchange ex) throws Exception {
        Request r = new Request();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        splitParts(body, b < 0 ? "BoUnDaRy" : type.substring(b + 9).trim(), r.parts);
        readHeader(r.parts.get("hdr"), r.hdr);
        int reqid = (Integer) r.hdr.get("reqid");
        r.plxid = (Integer) r.hdr.get("plxid");
        String svc = (String) r.hdr.get("svc");
        r.host = ex.getRequestHeaders().getFirst("Host");
        byte[] msg = r.parts.get("msg");
        r.msg = msg == null ? null : new String(msg, StandardCharsets.UTF_8);
        r.att = r.parts.get("att");
        System.out.println("plxid=" + r.plxid + " reqid=" + reqid + " svc=" + svc + " " + (r.msg == null ? "(session)" : r.msg)
                + (r.att == null ? "" : " + " + r.att.length + " bytes"));

        String key;
        signer = null;
        if (r.plxid == -1) {
            key = "acul".equals(svc) ? "" : null;
        } else {
            r.account = load("accounts", r.plxid);
            key = r.account == null ? null : r.account.getProperty("key");
        }
        if (key == null) {
            return reply(reqid, null, refusal("Account non-existent."));
        }
        signer = r.account;
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        for (String part : new String[] {"hdr", "msg", "att"}) {
            if (r.parts.containsKey(part)) {
                sha.update(r.parts.get(part));
            }
        }
        sha.update(key.getBytes(StandardCharsets.UTF_8));
        if (!Arrays.equals(sha.digest(), r.parts.get("sum"))) {
            return reply(reqid, null, refusal("Request refused."));
        }
        if (r.msg == null) {
            return reply(reqid, nextSession++, new byte[0]);
        }
        Matcher root = Pattern.compile("<([A-Za-z]+)").matcher(r.msg);
        String tag = root.find() ? root.group(1) : "";
        switch (svc + " " + tag) {
            case "acul CI": return reply(reqid, null, account(r));
            case "fupl UPL": return reply(reqid, null, upload(r));
            case "ploul PL": return reply(reqid, null, stats(r));
            case "wall WALL": return reply(reqid, null, wall(r));
            case "wall SENDALL": return reply(reqid, null, sendAll(r));
            case "wall SEND": return reply(reqid, null, comment(r));
            case "wall FEED": return reply(reqid, null, feed(r, attr(r.msg, "FEED", "id")));
            case "snop SNL": return reply(reqid, null, networkList(r));
            case "ctul CT": return reply(reqid, null, contacts(r));
            case "ver VER": return reply(reqid, null, version());
            case "snop SNGI": return reply(reqid, null, icon(r));
            case "snop SNFP": return reply(reqid, null, post(r));
            default: return reply(reqid, null, nok(1));
        }
    }

    /** Splits a multipart body into its named parts. */
    static void splitParts(byte[] body, String boundary, Map<String, byte[]> parts) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int headers = at + delim.length;
            if (body.length >= headers + 2 && body[headers] == '-' && body[headers + 1] == '-') {
                break;
            }
            int start = indexOf(body, crlf2, headers) + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (start < 4 || next < 0) {
                break;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"")
                    .matcher(new String(body, headers, start - headers, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, start, next));
            }
            at = next + 2;
        }
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Typed attributes: name (writeUTF), type byte, value (1: byte, 3: int, 4: long, 8: string). */
    static void readHeader(byte[] bytes, Map<String, Object> hdr) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        while (in.available() > 0) {
            String name = in.readUTF();
            byte type = in.readByte();
            switch (type) {
                case 1: hdr.put(name, in.readByte()); break;
                case 3: hdr.put(name, in.readInt()); break;
                case 4: hdr.put(name, in.readLong()); break;
                case 8: hdr.put(name, new String(in.readNBytes(in.readUnsignedShort()), StandardCharsets.UTF_8)); break;
                default: throw new IOException("unknown attribute type " + type);
            }
        }
    }

    /** The framed reply: 2-byte length, attributes (reqid echoed, rc 0, sid when given), '\n', body. */
    static byte[] reply(int reqid, Integer sid, byte[] body) throws IOException {
        ByteArrayOutputStream attrs = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(attrs);
        a.writeUTF("reqid");
        a.writeByte(3);
        a.writeInt(reqid);
        a.writeUTF("rc");
        a.writeByte(3);
        a.writeInt(0);
        if (sid != null) {
            a.writeUTF("sid");
            a.writeByte(3);
            a.writeInt(sid);
        }
        // The account's state: a notice its file holds (notice=..., locked=1 to pause its file
        // transfers) goes out as a message with the state that carries it.
        String notice = signer == null ? null : signer.getProperty("notice");
        if (notice != null) {
            a.writeUTF("as");
            a.writeByte(1);
            a.writeByte(1);
            a.writeUTF("msg");
            a.writeByte(8);
            byte[] text = notice.getBytes(StandardCharsets.UTF_8);
            a.writeShort(text.length);
            a.write(text);
            if (signer.getProperty("locked") != null) {
                a.writeUTF("lck");
                a.writeByte(1);
                a.writeByte(1);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeShort(attrs.size());
        attrs.writeTo(d);
        d.write('\n');
        d.write(body);
        return out.toByteArray();
    }

    static byte[] ok(String data) {
        return ("<R><OK/>" + data + "</R>").getBytes(StandardCharsets.UTF_8);
    }

    static byte[] nok(int e) {
        return ("<R><NOK e=\"" + e + "\"/></R>").getBytes(StandardCharsets.UTF_8);
    }

    /** An unknown account or a wrong sum: status 5 with the text that file transfers show. */
    static byte[] refusal(String text) {
        return ("<R><NOK e=\"5\"/><E>" + escape(text) + "</E></R>").getBytes(StandardCharsets.UTF_8);
    }

    // ---- XML bodies, read leniently: the program writes some values unescaped ----------------

    static String text(String xml, String tag) {
        int s = xml.indexOf("<" + tag + ">");
        int e = xml.indexOf("</" + tag + ">", s + 1);
        return s < 0 || e < 0 ? null : xml.substring(s + tag.length() + 2, e);
    }

    static String attr(String xml, String tag, String name) {
        Matcher m = Pattern.compile("<" + tag + "\\s[^>]*?\\b" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static long number(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---- storage: one properties file per account, upload and group; logs for the rest ------

    static Properties load(String dir, long id) throws IOException {
        File f = new File(new File(data, dir), id + ".properties");
        if (!f.exists()) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    static void save(String dir, long id, Properties p) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(new File(data, dir), id + ".properties"))) {
            p.store(out, null);
        }
    }

    static List<Long> ids(String dir) {
        List<Long> ids = new ArrayList<>();
        String[] names = new File(data, dir).list();
        for (String n : names == null ? new String[0] : names) {
            if (n.endsWith(".properties")) {
                ids.add(Long.parseLong(n.substring(0, n.length() - 11)));
            }
        }
        ids.sort(null);
        return ids;
    }

    static long nextId(String dir, long first) {
        List<Long> ids = ids(dir);
        return ids.isEmpty() ? first : ids.get(ids.size() - 1) + 1;
    }

    static void log(String file, Object... fields) throws IOException {
        StringBuilder line = new StringBuilder();
        for (Object f : fields) {
            line.append(line.length() == 0 ? "" : "\t").append(URLEncoder.encode(String.valueOf(f), StandardCharsets.UTF_8));
        }
        Files.writeString(new File(data, file).toPath(), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static List<String[]> readLog(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File f = new File(data, file);
        if (f.exists()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    static Long accountByNumber(String number) throws IOException {
        for (long id : ids("accounts")) {
            if (number.equals(load("accounts", id).getProperty("number"))) {
                return id;
            }
        }
        return null;
    }

    // ---- acul: create, sign in, edit, password reminder --------------------------------------

    static byte[] account(Request r) throws IOException {
        String number = text(r.msg, "N");
        if (r.msg.contains("<MPW/>")) {
            if (number == null || accountByNumber(number) == null) {
                return nok(5);
            }
            log("reminders.log", System.currentTimeMillis() / 1000, number);
            return ok("");
        }
        String[][] fields = {{"PW", "password"}, {"N", "number"}, {"C", "country"}, {"PV", "score"},
                {"PB", "brand"}, {"PM", "model"}, {"PA", "partner"}, {"CA", "lifetime"}};
        if (r.plxid != -1) {
            Long owner = number == null ? null : accountByNumber(number);
            if (owner != null && owner != r.plxid) {
                return nok(4);
            }
        } else if (r.msg.contains("<LO/>")) {
            Long id = number == null ? null : accountByNumber(number);
            if (id == null) {
                return nok(5);
            }
            Properties p = load("accounts", id);
            if (!p.getProperty("password").equals(text(r.msg, "PW"))) {
                return nok(2);
            }
            return ok("<P>" + id + "</P><S>" + p.getProperty("key") + "</S><POS>" + p.getProperty("points") + "</POS>");
        } else {
            if (number == null || accountByNumber(number) != null) {
                return nok(2);
            }
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            StringBuilder key = new StringBuilder();
            for (byte b : random) {
                key.append(String.format("%02x", b));
            }
            r.account = new Properties();
            r.account.setProperty("key", key.toString());
            r.account.setProperty("points", Integer.toString(STARTING_POINTS));
            r.plxid = (int) nextId("accounts", 1001);
        }
        for (String[] f : fields) {
            String v = text(r.msg, f[0]);
            if (v != null) {
                r.account.setProperty(f[1], v);
            }
        }
        save("accounts", r.plxid, r.account);
        if (r.hdr.get("plxid").equals(-1)) {
            return ok("<P>" + r.plxid + "</P><S>" + r.account.getProperty("key") + "</S><POS>" + STARTING_POINTS + "</POS>");
        }
        return ok("");
    }

    // ---- fupl: chunked file upload and groups -------------------------------------------------

    static File accountFile(int plxid, String path) {
        String safe = path.replace('\\', '/').replaceAll("(^|/)\\.\\.(?=/|$)", "$1_").replaceAll("^/+", "");
        return new File(new File(new File(data, "files"), Integer.toString(plxid)), safe);
    }

    static byte[] upload(Request r) throws IOException {
        String op = attr(r.msg, "UPL", "op");
        if ("query".equals(op)) {
            return ok("<SS>" + CHUNK_SIZE + "</SS>");
        }
        if ("start".equals(op) || "cancel".equals(op)) {
            String path = unescape(String.valueOf(text(r.msg, "N")));
            String size = text(r.msg, "S");
            String mtime = text(r.msg, "D");
            Long found = null;
            for (long id : ids("uploads")) {
                Properties u = load("uploads", id);
                if (u.getProperty("account").equals(Integer.toString(r.plxid)) && u.getProperty("path").equals(path)
                        && u.getProperty("size").equals(size) && u.getProperty("mtime").equals(mtime)) {
                    found = id;
                }
            }
            File file = accountFile(r.plxid, path);
            if ("cancel".equals(op)) {
                if (found != null && !"1".equals(load("uploads", found).getProperty("done"))) {
                    file.delete();
                    new File(new File(data, "uploads"), found + ".properties").delete();
                }
                return ok("");
            }
            if (found == null) {
                found = nextId("uploads", 1);
                Properties u = new Properties();
                u.setProperty("account", Integer.toString(r.plxid));
                u.setProperty("path", path);
                u.setProperty("size", String.valueOf(size));
                u.setProperty("mtime", String.valueOf(mtime));
                save("uploads", found, u);
                file.getParentFile().mkdirs();
                new FileOutputStream(file).close();
            }
            return ok("<ID>" + found + "</ID><O>" + Math.min(file.length(), number(size, 0)) + "</O>");
        }
        if ("send".equals(op)) {
            long id = number(text(r.msg, "ID"), -1);
            long offset = number(text(r.msg, "O"), -1);
            Properties u = id > 0 ? load("uploads", id) : null;
            if (u == null || !u.getProperty("account").equals(Integer.toString(r.plxid))) {
                return nok(1);
            }
            File file = accountFile(r.plxid, u.getProperty("path"));
            byte[] chunk = r.att == null ? new byte[0] : r.att;
            long size = number(u.getProperty("size"), 0);
            if (offset < 0 || offset > file.length() || offset + chunk.length > size
                    || chunk.length != number(text(r.msg, "SS"), -1)) {
                return nok(1);
            }
            file.getParentFile().mkdirs();
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.seek(offset);
                f.write(chunk);
            }
            if (offset + chunk.length == size) {
                u.setProperty("done", "1");
                save("uploads", id, u);
            }
            return ok("<O>" + (offset + chunk.length) + "</O>");
        }
        if ("group".equals(op)) {
            long id = number(text(r.msg, "ID"), -1);
            Properties u = id > 0 ? load("uploads", id) : null;
            if (u == null || !u.getProperty("account").equals(Integer.toString(r.plxid))) {
                return nok(1);
            }
            String gi = text(r.msg, "GI");
            long gid;
            Properties g;
            if (gi == null) {
                gid = nextId("groups", 1);
                g = new Properties();
                g.setProperty("account", Integer.toString(r.plxid));
                g.setProperty("batch", String.valueOf(text(r.msg, "GR")));
                g.setProperty("name", unescape(String.valueOf(text(r.msg, "GN"))));
                g.setProperty("files", "");
            } else {
                gid = number(gi, -1);
                g = load("groups", gid);
                if (g == null || !g.getProperty("account").equals(Integer.toString(r.plxid))) {
                    return nok(1);
                }
            }
            g.setProperty("files", (g.getProperty("files").isEmpty() ? "" : g.getProperty("files") + ",") + id);
            save("groups", gid, g);
            r.account.setProperty("group", Long.toString(gid));
            save("accounts", r.plxid, r.account);
            return gi != null ? ok("") : ok("<GI>" + gid + "</GI><GU>http://" + escape(String.valueOf(r.host)) + "/g/" + gid + "</GU>");
        }
        if ("endgroup".equals(op)) {
            long gid = number(r.account.getProperty("group"), -1);
            Properties g = load("groups", gid);
            if (g != null) {
                g.setProperty("filesGrouped", String.valueOf(text(r.msg, "FC")));
                g.setProperty("recipients", String.valueOf(text(r.msg, "CC")));
                save("groups", gid, g);
            }
            return ok("");
        }
        return nok(1);
    }

    /** The page a group's link URL opens: the group's name and its files. */
    static byte[] groupPage(String gid) throws IOException {
        Properties g = load("groups", number(gid, -1));
        if (g == null) {
            return null;
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(g.getProperty("name"))).append("</title></head><body><h1>")
                .append(escape(g.getProperty("name"))).append("</h1><ul>");
        for (String id : g.getProperty("files").split(",")) {
            Properties u = id.isEmpty() ? null : load("uploads", Long.parseLong(id));
            if (u != null) {
                String path = u.getProperty("path");
                page.append("<li>").append(escape(path.substring(path.lastIndexOf('/') + 1)))
                        .append(" (").append(u.getProperty("size")).append(" bytes)</li>");
            }
        }
        return page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- ploul: monthly usage counters ----------------------------------------------------------

    static byte[] stats(Request r) throws IOException {
        Properties s = load("stats", r.plxid);
        s = s == null ? new Properties() : s;
        String generation = attr(r.msg, "PL", "s");
        Matcher month = Pattern.compile("<P m=\"(\\d+)\" y=\"(\\d+)\" t=\"(-?\\d+)\">(.*?)</P>").matcher(r.msg);
        while (month.find()) {
            String row = generation + "." + month.group(2) + "." + month.group(1) + ".";
            s.setProperty(row + "t", month.group(3));
            Matcher counter = Pattern.compile("<([A-Z]+) v=\"(-?\\d+)\"/>").matcher(month.group(4));
            while (counter.find()) {
                s.setProperty(row + counter.group(1), counter.group(2));
            }
        }
        save("stats", r.plxid, s);
        return ok("");
    }

    // ---- the social networks, their icons, posts, statuses and comments ----------------------

    /** A line of networks.txt: id, name, max, colour, credentials, file types. */
    static List<String[]> networks() throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, "networks.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                list.add(Arrays.copyOf(line.split("\\|", -1), 6));
            }
        }
        return list;
    }

    static String[] network(String id) throws IOException {
        for (String[] n : networks()) {
            if (n[0].equals(id)) {
                return n;
            }
        }
        return null;
    }

    /** A network is the account's when it needs no credentials or a post with right ones was made. */
    static boolean linked(Request r, String[] network) {
        return network[4] == null || network[4].isEmpty()
                || Arrays.asList(r.account.getProperty("linked", "").split(",")).contains(network[0]);
    }

    static int count(String file, int plxid, String network) throws IOException {
        int n = 0;
        for (String[] row : readLog(file)) {
            if (row[1].equals(Integer.toString(plxid)) && row[2].equals(network)) {
                n++;
            }
        }
        return n;
    }

    static byte[] wall(Request r) throws IOException {
        StringBuilder out = new StringBuilder();
        for (String[] n : networks()) {
            out.append("<SNIF id=\"").append(n[0]).append("\" n=\"").append(escape(n[1])).append("\" max=\"").append(n[2])
                    .append(linked(r, n) ? "\" a=\"1\">" : "\">")
                    .append("<ELEM n=\"files\" nb=\"").append(count("posts.log", r.plxid, n[0])).append("\"/>")
                    .append("<ELEM n=\"statuses\" nb=\"").append(count("statuses.log", r.plxid, n[0])).append("\"/>")
                    .append("</SNIF>");
        }
        return ok(out.toString());
    }

    static byte[] sendAll(Request r) throws IOException {
        Matcher m = Pattern.compile("<SENDALL v=\"1\">(.*)</SENDALL>", Pattern.DOTALL).matcher(r.msg);
        if (!m.find()) {
            return nok(1);
        }
        String status = unescape(m.group(1));
        for (String[] n : networks()) {
            if (linked(r, n)) {
                log("statuses.log", System.currentTimeMillis() / 1000, r.plxid, n[0], status);
            }
        }
        return ok("");
    }

    static byte[] comment(Request r) throws IOException {
        Matcher m = Pattern.compile("<SEND v=\"1\" id=\"(-?\\d+)\">(.*)</SEND>", Pattern.DOTALL).matcher(r.msg);
        if (!m.find()) {
            return nok(1);
        }
        log("comments.log", System.currentTimeMillis() / 1000, r.plxid, m.group(1), unescape(m.group(2)));
        return feed(r, m.group(1));
    }

    /**
     * A network's feed, newest first: the account's statuses on it, then the comments on it, each
     * a C element with its author (n), the comments on the network (c) and its likes (l, none here).
     */
    static byte[] feed(Request r, String network) throws IOException {
        if (network == null || network(network) == null) {
            return nok(1);
        }
        List<String[]> entries = new ArrayList<>();
        for (String[] row : readLog("statuses.log")) {
            if (row[1].equals(Integer.toString(r.plxid)) && row[2].equals(network)) {
                entries.add(0, new String[] {row[1], decode(row[3])});
            }
        }
        int comments = 0;
        for (String[] row : readLog("comments.log")) {
            if (row[2].equals(network)) {
                comments++;
                entries.add(0, new String[] {row[1], decode(row[3])});
            }
        }
        StringBuilder out = new StringBuilder();
        for (String[] e : entries) {
            Properties author = load("accounts", number(e[0], -1));
            out.append("<C n=\"").append(escape(author == null ? e[0] : author.getProperty("number")))
                    .append("\" c=\"").append(comments).append("\" l=\"0\">").append(escape(e[1])).append("</C>");
        }
        return ok(out.toString());
    }

    static String decode(String field) {
        return java.net.URLDecoder.decode(field, StandardCharsets.UTF_8);
    }

    /**
     * The networks files can be shared to: SN with id, name, file types (t), text length (max),
     * s when the account can post to it now, x when it needs its credentials, and an F element a
     * credentials field.
     */
    static byte[] networkList(Request r) throws IOException {
        StringBuilder out = new StringBuilder();
        for (String[] n : networks()) {
            boolean credentials = n[4] != null && !n[4].isEmpty();
            out.append("<SN id=\"").append(n[0]).append("\" n=\"").append(escape(n[1])).append("\" t=\"")
                    .append(number(String.valueOf(n[5]), 1)).append("\" max=\"").append(n[2]).append('"')
                    .append(linked(r, n) ? " s=\"1\"" : "").append(credentials ? " x=\"1\">" : ">");
            if (credentials) {
                for (String pair : n[4].split(",")) {
                    out.append("<F id=\"").append(escape(pair.split("=", 2)[0])).append("\" v=\"\"/>");
                }
            }
            out.append("</SN>");
        }
        return ok(out.toString());
    }

    // ---- ctul: the account's contacts, backed up and restored ---------------------------------

    /** backup keeps the contacts sent (C elements) in place of the last backup; restore returns them. */
    static byte[] contacts(Request r) throws IOException {
        File stored = new File(new File(data, "contacts"), r.plxid + ".xml");
        if ("backup".equals(attr(r.msg, "CT", "op"))) {
            Matcher m = Pattern.compile("<CT v=\"1\" op=\"backup\">(.*)</CT>", Pattern.DOTALL).matcher(r.msg);
            if (!m.find()) {
                return nok(1);
            }
            Files.writeString(stored.toPath(), m.group(1), StandardCharsets.UTF_8);
            int count = 0;
            for (int i = m.group(1).indexOf("<C>"); i >= 0; i = m.group(1).indexOf("<C>", i + 1)) {
                count++;
            }
            return ok("<NB>" + count + "</NB>");
        }
        return ok(stored.exists() ? Files.readString(stored.toPath(), StandardCharsets.UTF_8) : "");
    }

    // ---- ver: the newest version of the program -----------------------------------------------

    static byte[] version() throws IOException {
        for (String line : Files.readAllLines(new File(data, "version.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] v = line.split("\\|", 2);
                return ok("<V>" + v[0].trim() + "</V><U>" + escape(v[1].trim()) + "</U>");
            }
        }
        return nok(1);
    }

    /**
     * The network's icon: a plain square of its colour, as PNG, sized for the phone's screen (w
     * and h, 240 by 320 from the program): an eighth of its narrower side, to fit a tile.
     */
    static byte[] icon(Request r) throws IOException {
        String[] n = network(attr(r.msg, "SN", "id"));
        if (n == null) {
            return nok(1);
        }
        long w = number(attr(r.msg, "SN", "w"), 240);
        long h = number(attr(r.msg, "SN", "h"), 320);
        int side = (int) Math.max(1, Math.min(w, h) / 8);
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(n[3], 16)));
        g.fillRect(0, 0, side, side);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static byte[] post(Request r) throws IOException {
        String[] n = network(attr(r.msg, "F", "snid"));
        long fid = number(String.valueOf(attr(r.msg, "F", "fid")), -1);
        Properties u = fid > 0 ? load("uploads", fid) : null;
        if (n == null || u == null || !u.getProperty("account").equals(Integer.toString(r.plxid))) {
            return nok(1);
        }
        String sent = text(r.msg, "LO");
        if (sent != null) {
            Map<String, String> given = new HashMap<>();
            Matcher p = Pattern.compile("<P id=\"([^\"]*)\" v=\"([^\"]*)\"/>").matcher(sent);
            while (p.find()) {
                given.put(unescape(p.group(1)), unescape(p.group(2)));
            }
            for (String pair : String.valueOf(n[4]).split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && !kv[1].equals(given.get(kv[0]))) {
                    return nok(2);
                }
            }
            if (!linked(r, n)) {
                String linked = r.account.getProperty("linked", "");
                r.account.setProperty("linked", linked.isEmpty() ? n[0] : linked + "," + n[0]);
                save("accounts", r.plxid, r.account);
            }
        } else if (!linked(r, n)) {
            return nok(2);
        }
        log("posts.log", System.currentTimeMillis() / 1000, r.plxid, n[0], fid);
        return ok("");
    }
}
