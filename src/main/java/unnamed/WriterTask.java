/*
 * Runs a polling loop on its own thread. After each sleep it queues an RCV ProtocolMessage through
 * the owning ConnectionManager for every listener key that ends with tag, has stored AccountData,
 * and has no RCV still waiting in pending. The loop reads the owner's running, paused, listeners,
 * resources and pending without locking. setStopped(true) ends it promptly.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Background poller of a ConnectionManager: every AppResources.timeoutMs it queues an "RCV" for
 * each logged-in account (a key in listeners whose name ends with tag; "" matches all), so
 * replies pushed by the server arrive without a user action.
 */
public final class WriterTask extends Thread {
    private ConnectionManager owner;
    private String tag;
    private boolean stopped = false;

    public WriterTask(ConnectionManager owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
        // Interrupting wakes run from its sleep, so the loop sees stopped at once instead of up to
        // a full timeoutMs later.
        if (stopped) interrupt();
    }

    public final void run() {
        while (!stopped && owner.running) {
            try {
                Thread.sleep(AppResources.timeoutMs);
            } catch (InterruptedException e) {
            }
            // Rechecked after the sleep because state can change meanwhile. While paused, each
            // round is skipped but the thread stays alive.
            if (stopped || !owner.running || owner.paused) continue;
            for (Enumeration keys = owner.listeners.keys(); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                AccountData account = (AccountData) owner.resources.get(key);
                if (!key.endsWith(tag) || account == null || rcvPending(key)) continue;
                ProtocolMessage rcv = new ProtocolMessage("RCV", key, account.email, account.ownerId);
                rcv.sessionId = account.code;
                owner.send(rcv);
            }
        }
    }

    /** True while an RCV for key is still queued, so slow replies do not pile up polls. */
    private boolean rcvPending(String key) {
        for (int i = owner.pending.size() - 1; i >= 0; i--) {
            try {
                ProtocolMessage m = (ProtocolMessage) owner.pending.elementAt(i);
                if (m.type.equals("RCV") && m.key.equals(key)) return true;
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
        return false;
    }
}
