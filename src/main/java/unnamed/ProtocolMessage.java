/*
 * Holds the fields of one request and serialises them in a fixed order into a separator-joined
 * string. Encoder then turns that string into bytes under either the CG or the MSN scheme. Callers
 * fill the public fields and extras before calling toBytes.
 */
package unnamed;

import java.util.Vector;

/**
 * One request to the CG or IM service: type, account key, session fields and extra arguments,
 * turned into a wire frame by toBytes.
 */
public final class ProtocolMessage {
    public String type;
    public String key;
    public String sessionId;
    public String email;
    public String ownerId;
    public Vector extras = new Vector();

    public ProtocolMessage(String type, String key) {
        this.type = type;
        this.key = key;
    }

    public ProtocolMessage(String type, String key, String email, String ownerId) {
        this(type, key);
        this.email = email;
        this.ownerId = ownerId;
    }

    /**
     * Text is type, "2.0_EN", sessionId, key, email, ownerId, then the extras, joined by "^@@"
     * with null written as "". CG keys (except SVR) are encrypted, everything else plainly
     * framed. Returns null when encoding fails (e.g. no CG key yet).
     */
    public final byte[] toBytes() {
        StringBuffer sb = new StringBuffer();
        sb.append(type == null ? "" : type).append("^@@2.0_EN");
        append(sb, sessionId);
        append(sb, key);
        append(sb, email);
        append(sb, ownerId);
        // Extras are written with toString. With type ARG, key CG and everything else null, the
        // text is ARG^@@2.0_EN^@@^@@CG^@@^@@.
        for (int i = 0; i < extras.size(); i++) {
            Object o = extras.elementAt(i);
            append(sb, o == null ? null : o.toString());
        }
        // Key CG with type ARG picks CG. Type SVR, or a key that does not end in CG, picks MSN.
        boolean cg = key != null && key.endsWith("CG") && !"SVR".equals(type);
        try {
            return Encoder.encodeText(sb.toString(), cg ? "CG" : "MSN");
        } catch (Exception e) {
            return null;
        }
    }

    private static void append(StringBuffer sb, String s) {
        sb.append("^@@");
        if (s != null) sb.append(s);
    }
}
