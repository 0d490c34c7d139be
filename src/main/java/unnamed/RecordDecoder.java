/*
 * Builds chat messages from three sources: an incoming record, an outgoing request, and the bytes
 * of its own stored form. toBytes and decode(byte[]) are inverses, so RMS records round-trip all
 * five strings, the time and the read flag. The timestamp is always the device clock at creation,
 * never a value taken from the record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * One IM chat message, incoming ("IN", from an MSG record) or outgoing ("OUT", from an MSG
 * request). sender is the contact key of the conversation partner, peer the sender's display
 * name, kind "1" plain text or "2"/"3" with attachment. Stored in the per-user RMS store.
 */
public final class RecordDecoder extends AbstractItem {
    public String direction, sender, peer, kind, body;
    public long timestamp;
    public boolean read;

    /**
     * Incoming MSG record: fields[1] sender key, [2] kind, [3] body, [4] sender display name.
     * The account name is the batch's account; messages are kept per user store, so it is not
     * stored.
     */
    public static RecordDecoder decode(String account, ChunkReader record) {
        RecordDecoder m = new RecordDecoder();
        m.direction = "IN";
        // The record needs at least five fields. parse checks this before calling, so direct
        // callers must check it themselves.
        m.sender = record.fields[1];
        m.kind = record.fields[2];
        m.body = record.fields[3];
        m.peer = record.fields[4];
        // The message is stamped when it is decoded, so sortIndex orders messages by arrival on
        // this device.
        m.timestamp = System.currentTimeMillis();
        return m;
    }

    /**
     * Like decode, but null for anything that is not a contact's MSG record: another type, too
     * few fields, or a system message (sender "0"), which has no conversation to go to.
     */
    public static RecordDecoder parse(String account, ChunkReader record) {
        // The length test comes first, so the index reads below cannot run past the array.
        if (record.fields.length < 5
                || !"MSG".equals(record.first) || "0".equals(record.fields[1])) {
            return null;
        }
        return decode(account, record);
    }

    /** Outgoing MSG request; extras are "1", target key, text. Own messages count as read. */
    public static RecordDecoder decode(ProtocolMessage request) {
        RecordDecoder m = new RecordDecoder();
        m.direction = "OUT";
        // extras must hold at least three elements, with Strings at 1 and 2. Element 0 is not
        // read.
        m.sender = (String) request.extras.elementAt(1);
        m.kind = "1";
        m.body = (String) request.extras.elementAt(2);
        m.timestamp = System.currentTimeMillis();
        m.read = true;
        return m;
    }

    public final String formatTime() {
        return DateUtils.formatTime(new Date(timestamp));
    }

    /**
     * Returns the partner's key, not a type name.
     */
    public final String getTypeName() {
        return sender;
    }

    /** Layout: direction, sender, peer, kind, body as UTF ("^~" for null), time, read. */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(baos);
        String[] s = { direction, sender, peer, kind, body };
        // null is written as the marker so that writeUTF never receives null. A real value equal
        // to the marker will read back as null.
        for (int i = 0; i < s.length; i++) d.writeUTF(s[i] == null ? "^~" : s[i]);
        d.writeLong(timestamp);
        d.writeBoolean(read);
        d.flush();
        return baos.toByteArray();
    }

    /** Returns a new message read from bytes written by toBytes; this one is unchanged. */
    public final ByteEncodable decode(byte[] data) throws IOException {
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
        String[] s = new String[5];
        for (int i = 0; i < s.length; i++) {
            s[i] = d.readUTF();
            if (s[i].equals("^~")) s[i] = null;
        }
        RecordDecoder m = new RecordDecoder();
        m.direction = s[0];
        m.sender = s[1];
        m.peer = s[2];
        m.kind = s[3];
        m.body = s[4];
        // Values are read in the order toBytes wrote them: five strings, then the long, then the
        // boolean.
        m.timestamp = d.readLong();
        m.read = d.readBoolean();
        return m;
    }
}
