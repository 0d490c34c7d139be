/*
 * Moves ProtocolMessage traffic in two ways. The first is a pending queue served by a QueueWorker
 * and a WriterTask, which start() creates and stop() discards. The second is synchronous HTTP
 * posts whose replies are split into ChunkReader packets. start() must run before send() can wake
 * a worker. stop() empties both queues and the resource table. The resource and listener tables
 * are public and shared with whatever code reads them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ConnectionManager {
    private WriterTask writer;
    private QueueWorker reader;
    public Vector pending = new Vector();
    private Vector inFlight = new Vector();
    public ResultCallback owner;
    public Hashtable resources = new Hashtable();
    public Hashtable listeners = new Hashtable();
    public boolean running = false, paused = false;


    public ConnectionManager(ResultCallback owner) {
        new Object();
        this.owner = owner;
    }

    /**
     * Tells both workers to stop, then drops them, so a later start() builds new ones. Clearing
     * pending discards messages that were queued but not yet handled.
     */
    public final synchronized void stop() {
        this.running = false;
        if (reader != null) reader.setStopped(true);
        if (writer != null) writer.setStopped(true);
        reader = null; writer = null;
        pending.removeAllElements();
        inFlight.removeAllElements();
        resources.clear();
    }

    /**
     * Clears paused even when already running. The early return keeps a second start() from
     * creating duplicate workers. The writer is tagged "CG" only when the owner is a
     * MessageService.
     */
    public final synchronized void start() {
        this.paused = false;
        if (running) return;
        running = true;

        if (resources != null) resources.clear();
        reader = new QueueWorker(this);
        reader.start();
        if (this.owner instanceof MessageService) writer = new WriterTask(this, "CG");
        else writer = new WriterTask(this, "");
        writer.start();
    }

    /**
     * Before start() or after stop(), reader is null. The resulting exception is swallowed, so the
     * message simply waits in pending.
     */
    public final void send(ProtocolMessage msg) {
        if (pending == null) pending = new Vector();
        pending.addElement(msg);
        try { reader.notifyWorker(); } catch (Exception e) { }
    }

    public final void addResource(AccountData ri) { resources.put(ri.name, ri); }
    public final void addListener(String user, RateLimiter listener) { listeners.put(user, listener); }
    public final void removeListener(String user) { listeners.remove(user); }
    public final synchronized Vector sendRequest(String url, ProtocolMessage msg, Hashtable attrs) {
        return processResponse(url, msg.toBytes(), attrs);
    }
    /**
     * Unlike processResponse, the reply is parsed as it arrives, with no bytes stripped and no
     * decryption.
     */
    public final synchronized Vector sendRequestDecoded(String url, ProtocolMessage msg, Hashtable attrs) {
        try {
            byte[] raw = null;
            if ((raw = HttpClient.create().post(url, msg.toBytes(), attrs)) == null) return null;
            return parsePackets(null, raw);
        } catch (Exception e) { return null; }
    }

    /**
     * The reply's first 8 bytes are dropped and the rest is decrypted with AppConfig.cgKey before
     * parsing. A reply shorter than 8 bytes makes a negative array size. That error, like every
     * other failure here, ends in a null return.
     */
    public final synchronized Vector processResponse(String url, byte[] payload, Hashtable attrs) {
        try {
            if (payload == null) return null;
            byte[] resp = null;
            if ((resp = HttpClient.create().post(url, payload, attrs)) == null) return null;
            byte[] tmp = new byte[resp.length-8];
            System.arraycopy(resp, 8, tmp, 0, tmp.length);
            return parsePackets(null, CryptoUtil.decrypt(tmp, AppConfig.cgKey));
        } catch (Exception e) { return null; }
    }

    /**
     * Each packet starts with a 4-byte length read by StringUtils.readInt. The header packet is
     * read at offset 4. If its field 4 is "0", the method returns out, which is null from both
     * callers. Otherwise field 5 gives the number of further packets, and each one starts where
     * the previous one's length ends. For example, a header of length 40 puts the next packet at
     * offset 44.
     */
    private static Vector parsePackets(Vector out, byte[] pb) throws Exception {
        int header = 4, off = 0;
        byte[] byts = new byte[header];
        off = header;
        System.arraycopy(pb, off, byts, 0, byts.length);
        int len = StringUtils.readInt(byts, 0, '1');
        ChunkReader p = new ChunkReader();
        p.parse(pb, off);
        String[] fields = p.fields;
        if (fields[4].equals("0")) return out;
        int count = Integer.parseInt(fields[5]);
        out = new Vector();
        out.addElement(p);
        off += len;
        for (int i = 0; i < count; i++) {
            System.arraycopy(pb, off, byts, 0, byts.length);
            len = StringUtils.readInt(byts, 0, '1');
            p = new ChunkReader();
            p.parse(pb, off);
            out.addElement(p);
            off += len;
        }
        return out;
    }

}
