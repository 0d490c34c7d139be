// Stand-in for the app's "CG" service (part of StubServer): accounts and login tokens, client ids,
// SYN settings lines (and an upgrade notice at a client's first sync), inboxes, share ids, uploaded items with their files, shares (CG inbox
// messages, e-mails recorded as sent), the per-user "Sent" RSS feed and the share pages.
// Error codes are the ones StringUtils.errorMessage maps to ErrorMessages' texts.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import unnamed.AppConfig;
import unnamed.Base64;
import unnamed.CryptoUtil;
import unnamed.StringUtils;

final class CgService {
    // StringUtils.errorMessage codes
    static final String NO_SUCH_USER = "1", SESSION_EXPIRED = "2", UNKNOWN_DATA = "3", ID_IN_USE = "5",
            BAD_USER_ID = "7", BAD_PASSWORD = "8", BAD_OLD_PASSWORD = "9";

    static final class Account {
        String id, ownerId, token, name, gender = "0", protection = "", space, permission = "ALL";
        final List<String[]> inbox = new ArrayList<String[]>(); // MSG records, [0] = "MSG"
        int delivered; // inbox[0..delivered) already went out in RCV/FCH/SYN
    }

    static final class Item {
        String code, fileId, owner, subject = "", description, mediaType, fileName;
        Date created = new Date();
        byte[] data;
        boolean complete;
        final List<String> receivers = new ArrayList<String>();
    }

    final StubServer server;
    final List<StubServer.Mail> mails = new ArrayList<StubServer.Mail>();
    boolean log;
    private final Map<String, Account> byId = new HashMap<String, Account>();    // lower-case login id
    private final Map<String, Account> byOwner = new HashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>(); // client id -> login id
    private final Map<String, Map<String, String>> settings = new HashMap<String, Map<String, String>>();
    private final Map<String, String> sharePool = new HashMap<String, String>(); // issued share id -> owner
    private final Map<String, Item> items = new LinkedHashMap<String, Item>();
    private final Map<String, Item> shares = new HashMap<String, Item>(); // share id / share code -> item
    private int nextOwner = 1000, nextItem, nextMsg, nextShare;

    CgService(StubServer server) {
        this.server = server;
    }

    synchronized List<String> handle(StubServer.Call c) {
        List<String> out = new ArrayList<String>();
        Account me = byId.get(lower(sessions.get(c.client)));
        String t = c.type;
        if (t.equals("CID")) {
            out.add(StubServer.rec("CID", server.newCode()));
        } else if (t.equals("SYN")) {
            Map<String, String> lines = settings.get(c.client);
            if (lines == null) {
                settings.put(c.client, lines = new LinkedHashMap<String, String>());
                // a new client's first sync brings the system notice of the current release (subject 8: [5] note)
                out.add(StubServer.rec("MSG", String.valueOf(++nextMsg), "0", "8", "A new version is available",
                        "http://wap.upgrade.example/", "Quillbox"));
            }
            lines.put("lastUpdate", String.valueOf(System.currentTimeMillis()));
            for (Map.Entry<String, String> e : lines.entrySet()) out.add(StubServer.rec("SYN", e.getKey(), e.getValue()));
            if (me != null) drainInbox(me, out);
        } else if (t.equals("CRG")) {
            signUp(c, out);
        } else if (t.equals("ARG")) {
            quickSignUp(c, out);
        } else if (t.equals("ENT")) {
            login(c, out);
        } else if (t.equals("INF")) {
            Account a = find(c.ex(0));
            if (a == null) out.add(StubServer.rec("INF", c.ex(0), "0", NO_SUCH_USER));
            else out.add(StubServer.rec("INF", c.ex(0), "1", a.ownerId, a.name, a.gender, a.id, a.space, spaceAddress(a), a.permission));
        } else if (t.equals("RSI")) {
            int n = 5;
            try { n = Math.max(1, Integer.parseInt(c.ex(0))); } catch (NumberFormatException e) { }
            if (server.noShareIds) n = 0;
            List<String> f = new ArrayList<String>();
            f.add("RSI");
            f.add(String.valueOf(n));
            for (int i = 0; i < n; i++) {
                String id = "s" + (++nextShare);
                sharePool.put(id, me == null ? null : me.ownerId);
                f.add(id);
            }
            out.add(StubServer.rec(f.toArray(new String[0])));
        } else if (me == null) {
            // everything below needs a signed-in client
            if (t.equals("RCV") || t.equals("FCH") || t.equals("BYE")) out.add(StubServer.rec(t, "0", SESSION_EXPIRED));
            else if (t.equals("UFD")) out.add(StubServer.rec(t, c.fields.length > 4 ? c.fields[4] : "", "0", SESSION_EXPIRED));
            else if (t.equals("PWD") || t.equals("UCG")) out.add(StubServer.rec(t, c.email, "0", SESSION_EXPIRED));
            else out.add(StubServer.rec(t, "0", SESSION_EXPIRED));
        } else if (t.equals("PWD")) {
            if (c.ex(0).equals(me.token)) {
                me.token = c.ex(1);
                out.add(StubServer.rec("PWD", me.id, "1"));
            } else {
                out.add(StubServer.rec("PWD", me.id, "0", BAD_OLD_PASSWORD));
            }
        } else if (t.equals("UCG")) {
            me.name = c.ex(0);
            me.gender = c.ex(1);
            me.protection = c.ex(2);
            me.space = c.ex(3);
            me.permission = c.ex(4);
            out.add(StubServer.rec("UCG", me.id, "1"));
        } else if (t.equals("MSG")) {
            Account to = find(c.ex(1));
            if (to == null) {
                out.add(StubServer.rec("MSG", "0", NO_SUCH_USER));
            } else {
                deliver(to, me, c.ex(2), c.ex(3).length() > 0 ? c.ex(3) : me.name);
                out.add(StubServer.rec("MSG", "1"));
            }
        } else if (t.equals("RCV") || t.equals("FCH")) {
            drainInbox(me, out);
        } else if (t.equals("DMG")) {
            // "SGL" deletes message ex[2]; any other pattern deletes the whole inbox
            int removed = 0;
            for (int i = me.inbox.size() - 1; i >= 0; i--) {
                if (c.ex(0).equals("SGL") && !me.inbox.get(i)[1].equals(c.ex(2))) continue;
                me.inbox.remove(i);
                if (i < me.delivered) me.delivered--;
                removed++;
            }
            out.add(StubServer.rec("DMG", "1", c.ex(0), c.ex(1), String.valueOf(removed)));
        } else if (t.equals("WBG")) {
            Item it = new Item();
            it.code = "i" + (++nextItem);
            it.fileId = "f" + nextItem;
            it.owner = me.ownerId;
            boolean file = c.ex(2).equals("2");
            it.description = c.ex(5);
            it.mediaType = file ? c.ex(6) : null;
            it.fileName = file ? c.ex(7) : null;
            items.put(it.code, it);
            out.add(StubServer.rec("WBG", "1", it.code, it.fileId));
        } else if (t.equals("UFD")) {
            upload(c, out);
        } else if (t.equals("SRG")) {
            share(c, me, out);
        } else if (t.equals("DOM")) {
            String ref = c.ex(0);
            Item it = items.get(ref.substring(ref.lastIndexOf('/') + 1));
            if (it == null || !it.owner.equals(me.ownerId)) {
                out.add(StubServer.rec("DOM", "0", "The item does not exist"));
            } else {
                items.remove(it.code);
                shares.values().removeIf(x -> x == it);
                out.add(StubServer.rec("DOM", "1"));
            }
        } else if (t.equals("BYE")) {
            sessions.remove(c.client);
            out.add(StubServer.rec("BYE", "1"));
        } else {
            out.add(StubServer.rec(t, "0", UNKNOWN_DATA));
        }
        return out;
    }

    /** CRG extras: [userId, userId, token, "", platform]. */
    private void signUp(StubServer.Call c, List<String> out) {
        String id = c.ex(0).trim();
        if (id.length() == 0 || id.indexOf(' ') >= 0 || id.indexOf(',') >= 0) {
            out.add(StubServer.rec("CRG", id, BAD_USER_ID, freeId("user")));
        } else if (byId.containsKey(lower(id))) {
            out.add(StubServer.rec("CRG", id, ID_IN_USE, freeId(id)));
        } else {
            Account a = create(id);
            a.token = c.ex(2);
            sessions.put(c.client, id);
            out.add(entRecord(a));
        }
    }

    /** ARG: generated id and password, with the token the app derives from that password. */
    private void quickSignUp(StubServer.Call c, List<String> out) {
        Account a = create(freeId("user"));
        String password = String.valueOf(100000 + (int) (Math.random() * 900000));
        a.token = CryptoUtil.deriveKey(password, AppConfig.signKey, server.keyText + a.id.toLowerCase());
        sessions.put(c.client, a.id);
        out.add(StubServer.rec("ARG", "1", a.id, a.ownerId, a.id, password, a.name, a.gender, a.protection,
                a.space, spaceAddress(a), a.permission));
    }

    /** ENT extras: [userId, version, userId, token, platform]. */
    private void login(StubServer.Call c, List<String> out) {
        Account a = byId.get(lower(c.ex(0)));
        if (a == null) {
            out.add(StubServer.rec("ENT", c.ex(0), "0", NO_SUCH_USER));
            return;
        }
        if (!a.token.equals(c.ex(3))) {
            out.add(StubServer.rec("ENT", c.ex(0), "0", BAD_PASSWORD));
            return;
        }
        sessions.put(c.client, a.id);
        out.add(entRecord(a));
    }

    /** UFD header: [4] fileId, [5..7] Base64 ints start, end (inclusive), total; raw = the bytes. */
    private void upload(StubServer.Call c, List<String> out) {
        String fileId = c.fields.length > 4 ? c.fields[4] : "";
        Item it = null;
        for (Item x : items.values()) if (fileId.equals(x.fileId)) it = x;
        int start, end, total;
        try {
            start = b64Int(c.fields[5]);
            end = b64Int(c.fields[6]);
            total = b64Int(c.fields[7]);
        } catch (RuntimeException e) {
            start = end = total = -1;
        }
        if (it == null || c.raw == null || start < 0 || end < start || end >= total
                || c.raw.length != end - start + 1 || (it.data != null && it.data.length != total)
                || (server.refuseUploadFrom >= 0 && start >= server.refuseUploadFrom)) {
            out.add(StubServer.rec("UFD", fileId, "0", UNKNOWN_DATA));
            return;
        }
        if (it.data == null) it.data = new byte[total];
        System.arraycopy(c.raw, 0, it.data, start, c.raw.length);
        if (end + 1 == total) it.complete = true;
        out.add(StubServer.rec("UFD", fileId, "1"));
    }

    /** SRG extras: ["1", item, shareId, subject, n, then the n "SCHEME,name,address" entries]. */
    private void share(StubServer.Call c, Account me, List<String> out) {
        Item it = items.get(c.ex(1));
        if (it == null || !it.owner.equals(me.ownerId)) {
            out.add(StubServer.rec("SRG", "0", "0"));
            return;
        }
        String subject = c.ex(3);
        if (subject.length() > 0) it.subject = subject;
        sharePool.remove(c.ex(2));
        shares.put(c.ex(2), it);
        List<String> f = new ArrayList<String>();
        f.add("SRG");
        f.add("1");
        f.add("");
        for (int i = 5, n = Integer.parseInt(c.ex(4)); i < 5 + n && i < c.extras.length; i++) {
            String[] e = StringUtils.split(c.extras[i], ",");
            String code = "c" + (++nextShare);
            shares.put(code, it);
            f.add(code);
            String text = server.base + "/s/" + code + "\n" + subject;
            String name = e.length > 1 ? e[1] : "";
            String address = e.length > 2 ? e[2] : name;
            if (e[0].equals("CG")) {
                Account to = find(name);
                if (to == me) continue; // the sender's own entry: kept in its "Sent" feed only
                if (to != null) deliver(to, me, text, me.name);
            } else if (e[0].equals("EMAIL")) {
                StubServer.Mail m = new StubServer.Mail();
                m.to = address;
                m.name = name;
                m.from = me.id;
                m.subject = subject;
                m.body = text;
                mails.add(m);
                if (log) System.out.println(m);
            }
            it.receivers.add(name);
        }
        f.set(2, String.valueOf(f.size() - 3));
        out.add(StubServer.rec(f.toArray(new String[0])));
    }

    // ---- GET routes ----

    /** The "Sent" feed of one user (owner id or login id), newest first, page >= 1 of count items. */
    synchronized String rss(String user, int page, int count) {
        Account a = find(user);
        if (a == null) return null;
        List<Item> mine = new ArrayList<Item>();
        for (Item it : items.values()) if (it.owner.equals(a.ownerId)) mine.add(0, it);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<rss version=\"2.0\" xmlns:coogee=\"").append(server.base).append("/ns\">\n<channel>\n");
        sb.append("<title>").append(esc(a.space)).append("</title>\n");
        sb.append("<coogee:itemcount>").append(mine.size()).append("</coogee:itemcount>\n");
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        long from = (long) (Math.max(page, 1) - 1) * Math.max(count, 1);
        for (int i = (int) Math.min(from, mine.size()), n = 0; i < mine.size() && n < count; i++, n++) {
            Item it = mine.get(i);
            sb.append("<item>\n");
            sb.append("<title>").append(esc(it.subject.length() > 0 || it.fileName == null ? it.subject : it.fileName)).append("</title>\n");
            sb.append("<guid>").append(it.code).append("</guid>\n");
            sb.append("<pubDate>").append(rfc1123.format(it.created)).append("</pubDate>\n");
            sb.append("<description><![CDATA[").append(it.description.replace("]]>", "]]]]><![CDATA[>")).append("]]></description>\n");
            if (it.fileName != null) {
                sb.append("<coogee:enclosure url=\"").append(server.base).append("/file/").append(it.code)
                        .append("\" length=\"").append(it.data == null ? 0 : it.data.length)
                        .append("\" filetype=\"").append(esc(it.mediaType)).append("\"></coogee:enclosure>\n");
                sb.append("<coogee:img>").append(server.base).append("/img/").append(it.code).append("</coogee:img>\n");
            }
            sb.append("<coogee:receiver>").append(esc(String.join(", ", it.receivers))).append("</coogee:receiver>\n");
            sb.append("<coogee:itemguid>").append(it.code).append("</coogee:itemguid>\n");
            sb.append("</item>\n");
        }
        sb.append("</channel>\n</rss>\n");
        return sb.toString();
    }

    /** A fully uploaded item's file; for /img only photos ("HP"). */
    synchronized Item download(String code, boolean image) {
        Item it = items.get(code);
        if (it == null || !it.complete || (image && !"HP".equals(it.mediaType))) return null;
        return it;
    }

    /** The page a share link (/s/code, /b/shareId) opens. */
    synchronized String sharePage(String code) {
        Item it = shares.get(code);
        if (it == null || !items.containsKey(it.code)) return null;
        Account owner = byOwner.get(it.owner);
        StringBuilder sb = new StringBuilder("<html><body><h3>").append(esc(it.subject)).append("</h3><p>From ")
                .append(esc(owner.name)).append("</p><p>").append(esc(it.description)).append("</p>");
        if (it.complete) {
            if ("HP".equals(it.mediaType)) sb.append("<img src=\"/img/").append(it.code).append("\"/><br/>");
            sb.append("<a href=\"/file/").append(it.code).append("\">").append(esc(it.fileName)).append("</a>");
        }
        return sb.append("</body></html>").toString();
    }

    // ---- helpers ----

    private Account create(String id) {
        Account a = new Account();
        a.id = id;
        a.ownerId = String.valueOf(++nextOwner);
        a.name = id;
        a.space = id;
        byId.put(lower(id), a);
        byOwner.put(a.ownerId, a);
        return a;
    }

    /** ENT record (also the CRG success reply): [3] ownerId .. [9] permission. */
    private String entRecord(Account a) {
        return StubServer.rec("ENT", a.id, "1", a.ownerId, a.name, a.gender, a.protection, a.space, spaceAddress(a), a.permission);
    }

    /** The space address is the user's "Sent" feed. */
    private String spaceAddress(Account a) {
        return server.base + "/rss/" + a.ownerId;
    }

    private Account find(String user) {
        Account a = byOwner.get(user);
        return a != null ? a : byId.get(lower(user));
    }

    private String freeId(String id) {
        for (int n = 1; ; n++) if (!byId.containsKey(lower(id + n))) return id + n;
    }

    /** MSG record, type "1": [1] id, [2] sender owner id, [3] "1", [4] text, [5] sender name. */
    private void deliver(Account to, Account from, String text, String fromName) {
        to.inbox.add(new String[] {"MSG", String.valueOf(++nextMsg), from.ownerId, "1", text, fromName});
    }

    /** Ids of the inbox messages held for a user (owner id or login id), oldest first. */
    synchronized List<String> inboxIds(String user) {
        List<String> ids = new ArrayList<String>();
        Account a = find(user);
        if (a != null) for (String[] m : a.inbox) ids.add(m[1]);
        return ids;
    }

    private static void drainInbox(Account a, List<String> out) {
        for (; a.delivered < a.inbox.size(); a.delivered++) out.add(StubServer.rec(a.inbox.get(a.delivered)));
    }

    private static int b64Int(String s) {
        return StringUtils.readInt(Base64.decode(s), 0, '1');
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
