/*
 * Signs up a second account against the test server by building ProtocolMessage requests and
 * sending them through a ConnectionManager of its own. The constructor must run SVR, CID and CRG
 * in that order: SVR gives the address kept in note, CID gives code, and CRG gives ownerId, and
 * every later send puts all three on its message and headers.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Test helper: another user of the stand-in server, speaking the service protocol through the
 * app's own ProtocolMessage and ConnectionManager.
 */
public final class Peer {
    public final String id;
    /**
     * code starts as "000000" so the SVR and CID requests carry a client id header before CID
     * issues the real one.
     */
    public String code = "000000", ownerId;
    private final ConnectionManager link = new ConnectionManager(null);
    private String note;

    /** Signs up a new account with SVR, CID and CRG. */
    public Peer(String id, String password) throws Exception {
        this.id = id;
        ChunkReader svr = (ChunkReader) link.sendRequestDecoded(
                Driver.server.base + "/quillbox/Dispatch", new ProtocolMessage("SVR", "CG"), headers()).elementAt(1);
        note = svr.fields[4];
        // the server has one key for every client, so this is what the app holds as well
        AppConfig.userId = svr.fields[5];
        // Both are static, so every Peer and the app under test in this JVM read these values.
        AppConfig.cgKey = CryptoUtil.permuteBytes(Base64.decode(svr.fields[5]));
        code = send("CID").fields[1];
        // The id is lower-cased here, so "Ann" and "ann" derive the same token.
        String token = CryptoUtil.deriveKey(password, AppConfig.signKey, AppConfig.userId + id.toLowerCase());
        ownerId = send("CRG", new String[] {id, id, token, "", AppConfig.platform}).fields[3];
    }

    public ChunkReader send(String type) {
        return send(type, new String[0]);
    }

    /** Sends one service request and returns record 1 of the reply. */
    public ChunkReader send(String type, String[] extras) {
        // ownerId is still null while the constructor sends CID and CRG, since CRG is what sets
        // it.
        ProtocolMessage m = new ProtocolMessage(type, "CG", id, ownerId);
        m.sessionId = code;
        for (int i = 0; i < extras.length; i++) m.extras.addElement(extras[i]);
        Vector reply = link.sendRequest(note, m, headers());
        // Record 0 of the reply is skipped; only record 1 is returned.
        return (ChunkReader) reply.elementAt(1);
    }

    /** Sends an inbox message to another user, as the app's reply does. */
    public void message(String toOwnerId, String text) {
        send("MSG", new String[] {"1", toOwnerId, text, id});
    }

    private Hashtable headers() {
        Hashtable h = new Hashtable();
        h.put("coogeeua", AppConfig.platform);
        h.put("coogeeclientid", code);
        return h;
    }
}
