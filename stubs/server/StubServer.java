// Stand-in for the app's two servers, which can't be had: the service ("CG": account, inbox,
// uploads, "Sent" feed, sharing) and the IM gateway (buddy list and chat). One small in-memory
// HTTP server on 127.0.0.1; the app's fixed addresses reach it through the JVM's
// http.proxyHost/http.proxyPort, and its SVR replies name its own address for everything after.
// This file: HTTP routes, wire codec (the app's own Encoder/ChunkReader/KeyedCipher), main, test API.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import unnamed.Base64;
import unnamed.ChunkReader;
import unnamed.CryptoUtil;
import unnamed.Encoder;
import unnamed.KeyedCipher;
import unnamed.StringUtils;

public final class StubServer {
    static final String SEP = "^@@";

    /** One decoded request: fields of ProtocolMessage.toBytes (UFD: its own header) plus raw bytes. */
    static final class Call {
        String type, session, key, email, ownerId, client;
        String[] fields;  // all text fields, [0] = type
        String[] extras;  // fields from index 6 on
        byte[] raw;       // UFD payload bytes

        String ex(int i) { return i < extras.length ? extras[i] : ""; }
    }

    /** An e-mail the service "sent" for an SRG EMAIL recipient. */
    public static final class Mail {
        public String to, name, from, subject, body;
        public String toString() { return "mail to " + name + " <" + to + "> from " + from + ": " + subject + " | " + body; }
    }

    public final int port;
    public final String base;
    final byte[] key = new byte[8];
    final String keyText; // SVR fields[5]: Base64 of the inverse-permuted key (also AppConfig.userId)
    final CgService cg;
    final ImGateway im;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> codes = new HashSet<String>();
    private HttpServer http;
    private ExecutorService pool;

    private StubServer(HttpServer http) throws Exception {
        this.http = http;
        this.port = http.getAddress().getPort();
        this.base = "http://127.0.0.1:" + port;
        random.nextBytes(key);
        // permuteBytes is its own inverse, so the client's permuteBytes of this gives back key.
        keyText = new String(Base64.encode(CryptoUtil.permuteBytes(key.clone())), "US-ASCII");
        cg = new CgService(this);
        im = new ImGateway(this);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer s;
        try { s = new StubServer(http); } catch (Exception e) { throw new IOException(e); }
        http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool();
        http.setExecutor(s.pool);
        http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test API: upload chunks (UFD) starting at or after this byte offset are refused; -1: none. */
    public volatile int refuseUploadFrom = -1;

    /** Test API: while set, image requests (/img/) wait until it is counted down. */
    public volatile java.util.concurrent.CountDownLatch imageGate;

    /** Test API: RSI replies with no share ids. */
    public volatile boolean noShareIds;

    /** The e-mails sent so far (SRG EMAIL recipients), oldest first. */
    public List<Mail> sentMail() {
        synchronized (cg) { return new ArrayList<Mail>(cg.mails); }
    }

    /** Ids of the inbox messages the service holds for a user (owner id or login id), oldest first. */
    public List<String> inbox(String user) {
        return cg.inboxIds(user);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        s.cg.log = true;
        System.out.println("StubServer listening on " + s.base + " (run the emulator with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port + ")");
    }

    /** A fresh 6-digit client id (CID, IM HID). */
    synchronized String newCode() {
        String c;
        do { c = String.valueOf(100000 + random.nextInt(900000)); } while (!codes.add(c));
        return c;
    }

    static String rec(String... f) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < f.length; i++) {
            if (i > 0) sb.append(SEP);
            if (f[i] != null) sb.append(f[i]);
        }
        return sb.toString();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (ex.getRequestMethod().equals("POST")) {
                if (path.equals("/quillbox/Dispatch")) { svr(ex, body, "CG", base + "/cg"); return; }
                if (path.equals("/hier/Dispatch")) { svr(ex, body, "MSN", base + "/im"); return; }
                if (path.equals("/cg")) {
                    byte[] data = decrypt(body);
                    if (data == null) { send(ex, 400, "text/plain", "bad frame".getBytes()); return; }
                    Call c = parse(data, ex);
                    List<String> out = cg.handle(c);
                    send(ex, 200, "application/octet-stream", encrypt(batch(c, out)));
                    return;
                }
                if (path.equals("/im")) {
                    Call c = parsePlain(body, ex);
                    List<String> out = im.handle(c);
                    send(ex, 200, "application/octet-stream", frame(batch(c, out)));
                    return;
                }
            } else if (ex.getRequestMethod().equals("GET")) {
                String[] p = path.split("/", 3); // "", route, id
                String id = p.length > 2 ? p[2] : "";
                byte[] out = null;
                String type = null;
                if (p.length > 2 && p[1].equals("rss")) {
                    String q = ex.getRequestURI().getRawQuery();
                    String xml = cg.rss(id, intParam(q, "page", 1), intParam(q, "count", Integer.MAX_VALUE));
                    if (xml != null) { out = xml.getBytes(StandardCharsets.UTF_8); type = "text/xml; charset=UTF-8"; }
                } else if (p.length > 2 && (p[1].equals("img") || p[1].equals("file"))) {
                    java.util.concurrent.CountDownLatch gate = imageGate;
                    if (gate != null && p[1].equals("img")) gate.await();
                    CgService.Item it = cg.download(id, p[1].equals("img"));
                    if (it != null) {
                        out = it.data;
                        type = java.net.URLConnection.guessContentTypeFromName(it.fileName);
                        if (type == null) type = "application/octet-stream";
                        if (p[1].equals("file")) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + it.fileName + "\"");
                    }
                } else if (p.length > 2 && (p[1].equals("s") || p[1].equals("b"))) {
                    String html = cg.sharePage(id);
                    if (html != null) { out = html.getBytes(StandardCharsets.UTF_8); type = "text/html; charset=UTF-8"; }
                }
                if (out != null) { send(ex, 200, type, out); return; }
            }
            send(ex, 404, "text/plain", "not found".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** SVR: plain reply naming this server's note for the service and the shared key text. */
    private void svr(HttpExchange ex, byte[] body, String key, String note) throws Exception {
        Call c = body.length >= 4 ? parsePlain(body, ex) : null;
        if (c == null) {
            c = new Call();
            c.key = key;
            c.client = ex.getRequestHeaders().getFirst("coogeeclientid");
        }
        List<String> out = new ArrayList<String>();
        out.add(rec("SVR", "1", "-", "-", note, keyText));
        send(ex, 200, "application/octet-stream", frame(batch(c, out)));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
        return bo.toByteArray();
    }

    private static int intParam(String query, String name, int dflt) {
        if (query == null) return dflt;
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) {
                try { return Integer.parseInt(kv.substring(name.length() + 1)); } catch (NumberFormatException e) { return dflt; }
            }
        }
        return dflt;
    }

    // ---- codec ----

    /** Batch header (PROTOCOL 1.3) and records, each framed as int(4+n) + UTF-8 text. */
    private static byte[] batch(Call c, List<String> records) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        List<String> all = new ArrayList<String>();
        all.add(rec("HDR", "2.0_EN", c.client, c.key, "1", String.valueOf(records.size())));
        all.addAll(records);
        try {
            for (String r : all) bo.write(Encoder.encodeText(r, "MSN"));
        } catch (Exception e) {
            throw new IOException(e);
        }
        return bo.toByteArray();
    }

    /** Plain body: int(4+n) + data (the client skips the first int). */
    private static byte[] frame(byte[] data) {
        return Encoder.concat(StringUtils.toBytes(4 + data.length), data);
    }

    /** Encrypted body, mirroring Encoder's "CG" frame: int(total) + int(4+n) + cipher(int(n) + data, zero-padded to 8). */
    private byte[] encrypt(byte[] data) {
        byte[] payload = Encoder.concat(StringUtils.toBytes(data.length), data);
        byte[] buf = Arrays.copyOf(payload, (payload.length + 7) / 8 * 8);
        new KeyedCipher(key, 0, key.length).encrypt(buf, 0, buf, 0, buf.length);
        return Encoder.concat(Encoder.concat(StringUtils.toBytes(8 + buf.length), StringUtils.toBytes(payload.length)), buf);
    }

    /** Reverses the "CG" frame; returns the data bytes, or null when the frame is malformed. */
    private byte[] decrypt(byte[] body) {
        if (body.length < 16 || (body.length - 8) % 8 != 0) return null;
        byte[] buf = Arrays.copyOfRange(body, 8, body.length);
        new KeyedCipher(key, 0, key.length).decrypt(buf, 0, buf, 0, buf.length);
        int n = StringUtils.readInt(buf, 0, '1');
        if (n < 0 || n > buf.length - 4) return null;
        return Arrays.copyOfRange(buf, 4, 4 + n);
    }

    private static Call parsePlain(byte[] body, HttpExchange ex) throws Exception {
        ChunkReader r = new ChunkReader();
        r.parse(body, 0);
        return call(r.fields, null, ex);
    }

    /** Decrypted CG data: a ProtocolMessage text, or a UFD header of 9 fields followed by raw bytes. */
    private static Call parse(byte[] data, HttpExchange ex) {
        byte[] ufd = "UFD^@@".getBytes(StandardCharsets.UTF_8);
        if (data.length >= ufd.length && Arrays.equals(Arrays.copyOf(data, ufd.length), ufd)) {
            List<String> f = new ArrayList<String>();
            int start = 0, i = 0;
            while (f.size() < 9 && i + 3 <= data.length) {
                if (data[i] == '^' && data[i + 1] == '@' && data[i + 2] == '@') {
                    f.add(new String(data, start, i - start, StandardCharsets.UTF_8));
                    i += 3;
                    start = i;
                } else {
                    i++;
                }
            }
            Call c = call(f.toArray(new String[0]), Arrays.copyOfRange(data, start, data.length), ex);
            c.key = f.size() > 3 ? f.get(3) : "CG";
            return c;
        }
        return call(StringUtils.split(new String(data, StandardCharsets.UTF_8), SEP), null, ex);
    }

    private static Call call(String[] f, byte[] raw, HttpExchange ex) {
        Call c = new Call();
        c.fields = f;
        c.raw = raw;
        c.type = f[0];
        c.session = f.length > 2 ? f[2] : "";
        c.key = f.length > 3 ? f[3] : "";
        c.email = f.length > 4 ? f[4] : "";
        c.ownerId = f.length > 5 ? f[5] : "";
        c.extras = f.length > 6 ? Arrays.copyOfRange(f, 6, f.length) : new String[0];
        // Requests sent from the client's queue may carry no session id; the header has it too.
        c.client = c.session.length() > 0 && !c.session.equals("000000") ? c.session
                : ex.getRequestHeaders().getFirst("coogeeclientid");
        if (c.client == null) c.client = c.session;
        return c;
    }
}
