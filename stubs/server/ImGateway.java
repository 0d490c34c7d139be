// Stand-in for the app's IM gateway (part of StubServer): IM accounts by login e-mail, sign-in with
// HID and the buddy list (GRP, FRD, then FIN on the next poll), chat between signed-in users,
// contacts, groups, display name, status and presence consent. Records for a user wait in its
// queue and go out with its next reply (RCV or any other request).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import unnamed.StringUtils;

final class ImGateway {
    static final class User {
        String email, token, name, status = "1", key, pm = "";
        boolean online, finPending;
        final Map<String, String> groups = new LinkedHashMap<String, String>();         // id -> name
        final Map<String, List<String>> contacts = new LinkedHashMap<String, List<String>>(); // email -> group ids
        final Map<String, String> consent = new HashMap<String, String>();             // requester -> "1"/"0"
        final List<String> pending = new ArrayList<String>();
    }

    private final StubServer server;
    private final Map<String, User> users = new HashMap<String, User>(); // lower-case e-mail
    private int nextGroup;

    ImGateway(StubServer server) {
        this.server = server;
    }

    synchronized List<String> handle(StubServer.Call c) {
        List<String> out = new ArrayList<String>();
        if (c.type.equals("ENT")) {
            enter(c, out);
            return out;
        }
        User me = users.get(c.email.toLowerCase());
        if (me == null || !me.online) {
            out.add(StubServer.rec("BYE", c.key)); // not signed in (or signed out): the client goes offline
            return out;
        }
        String t = c.type;
        if (t.equals("RCV")) {
            if (me.finPending) {
                me.finPending = false;
                // FIN with what waited during sign-in: a batch without GRP/FRD closes the client's list
                out.add(StubServer.rec("FIN", c.key));
            }
        } else if (t.equals("MSG")) {
            // ["1", targets, text, ("1")]: reaches targets that are signed in
            for (String to : StringUtils.split(c.ex(1), ",")) {
                User u = users.get(to.trim().toLowerCase());
                if (u != null && u.online && u != me) u.pending.add(StubServer.rec("MSG", me.email, "1", c.ex(2), me.name));
            }
        } else if (t.equals("AFD")) {
            // [contact id, group id ("0" = none)]
            String id = c.ex(0).trim();
            if (id.indexOf('@') < 0) id += "@hotmail.com"; // as LoginScreen completes a login id
            User b = user(id);
            if (b == me) {
                out.add(StubServer.rec("AFD", id, "0"));
            } else {
                List<String> g = new ArrayList<String>();
                if (me.groups.containsKey(c.ex(1))) g.add(c.ex(1));
                me.contacts.put(b.email, g);
                out.add(StubServer.rec("AFD", b.email, "1"));
                out.add(frd(me, b));
                if (!b.consent.containsKey(me.email)) {
                    String nti = StubServer.rec("NTI", me.email, me.name);
                    if (!b.pending.contains(nti)) b.pending.add(nti);
                }
            }
        } else if (t.equals("DFD")) {
            // [contact key, (group id)]: leaves that group only, else the list
            String id = c.ex(0).toLowerCase();
            List<String> g = me.contacts.get(id);
            if (g == null) {
                out.add(StubServer.rec("DFD", c.ex(0), "0"));
            } else if (c.extras.length > 1 && g.size() > 1 && g.remove(c.ex(1))) {
                out.add(StubServer.rec("DFD", c.ex(0), "1", c.ex(1)));
            } else {
                me.contacts.remove(id);
                out.add(StubServer.rec("DFD", c.ex(0), "1"));
            }
        } else if (t.equals("AGP")) {
            String id = String.valueOf(++nextGroup);
            me.groups.put(id, c.ex(0));
            out.add(StubServer.rec("AGP", c.ex(0), "1", id));
        } else if (t.equals("CGP")) {
            // [group id, new name]
            if (c.extras.length > 1 && me.groups.containsKey(c.ex(0))) {
                me.groups.put(c.ex(0), c.ex(1));
                out.add(StubServer.rec("CGP", c.ex(0), "1", c.ex(1)));
            } else {
                out.add(StubServer.rec("CGP", c.ex(0), "0"));
            }
        } else if (t.equals("DGP")) {
            if (me.groups.remove(c.ex(0)) != null) {
                for (List<String> g : me.contacts.values()) g.remove(c.ex(0));
                out.add(StubServer.rec("DGP", c.ex(0), "1"));
            } else {
                out.add(StubServer.rec("DGP", c.ex(0), "0"));
            }
        } else if (t.equals("CNM")) {
            me.name = c.ex(0);
            out.add(StubServer.rec("CNM", "1", me.name));
            tellWatchers(me);
        } else if (t.equals("CST")) {
            me.status = c.ex(0);
            out.add(StubServer.rec("CST", "1", me.status));
            tellWatchers(me);
        } else if (t.equals("NTI")) {
            // [requester, requester name, "1" allow | "0" reject]
            User a = user(c.ex(0));
            me.consent.put(a.email, c.ex(2));
            if (c.ex(2).equals("1") && !me.contacts.containsKey(a.email)) {
                me.contacts.put(a.email, new ArrayList<String>());
                out.add(frd(me, a));
            }
            if (a.online && a.contacts.containsKey(me.email)) a.pending.add(frd(a, me));
        } else if (t.equals("BYE")) {
            me.online = false;
            me.pending.removeIf(r -> !r.startsWith("NTI"));
            tellWatchers(me);
            out.add(StubServer.rec("BYE", c.key));
            return out;
        }
        out.addAll(me.pending);
        me.pending.clear();
        return out;
    }

    /** ENT (email) extras [token, platform, "Y", cacheSize]; the first ENT sets the token. */
    private void enter(StubServer.Call c, List<String> out) {
        User me = user(c.email);
        if (me.token == null) me.token = c.ex(0);
        if (!me.token.equals(c.ex(0))) {
            out.add(StubServer.rec("ENT", c.key, me.email, "0", CgService.BAD_PASSWORD));
            return;
        }
        me.online = true;
        me.key = c.key;
        me.finPending = true;
        me.pending.removeIf(r -> !r.startsWith("NTI"));
        String code = c.session.length() > 0 && !c.session.equals("000000") ? c.session : server.newCode();
        out.add(StubServer.rec("ENT", c.key, me.email, "1"));
        out.add(StubServer.rec("HID", c.key, code));
        for (Map.Entry<String, String> g : me.groups.entrySet()) out.add(StubServer.rec("GRP", g.getKey(), g.getValue()));
        for (String e : me.contacts.keySet()) out.add(frd(me, users.get(e)));
        tellWatchers(me);
    }

    /** An IM user of the stub; unknown ones are created without a token (set at their first ENT). */
    private User user(String email) {
        User u = users.get(email.toLowerCase());
        if (u == null) {
            u = new User();
            u.email = email.toLowerCase();
            int at = email.indexOf('@');
            u.name = at > 0 ? email.substring(0, at) : email;
            users.put(email.toLowerCase(), u);
        }
        return u;
    }

    /** FRD of contact b for a: [1] key, [2] group ids, [3] login, [4] name, [5] status (0 = offline, as the list reads it), [6] message. */
    private static String frd(User a, User b) {
        List<String> g = a.contacts.get(b.email);
        String status = b.online && !"0".equals(b.consent.get(a.email)) && !b.status.equals("7") ? b.status : "0";
        return StubServer.rec("FRD", b.email, g == null ? "" : String.join(";", g), b.email, b.name, status, b.pm);
    }

    /** Queues u's new name/status for the signed-in users that list u. */
    private void tellWatchers(User u) {
        for (User w : users.values()) {
            if (w != u && w.online && w.contacts.containsKey(u.email)) w.pending.add(frd(w, u));
        }
    }
}
