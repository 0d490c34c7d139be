/*
 * A list entry with a key, a title, a status code and a flag. Its icon is picked from
 * Icons.contactFrames whenever the status, the flag or the label changes. toBytes and fromBytes
 * write and read the same field order through Data streams, and a null subtitle or comment is
 * written as the marker "^~". attachToChannels saves the entry into each ContentItem in registry
 * that linkKeys names.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Topic extends AbstractItem {

    public String key, title, subtitle, status, comment;
    private boolean flagged;

    public Vector entries;
    public String[] linkKeys;
    public OrderedTable registry;

    public boolean enabled = false;


    /**
     * The status "0" matches no mapped code, so frame 12 is used once a label is set.
     */
    public Topic() {
        this.status = "0";
        this.flagged = false; this.index = 0;
        this.entries = new Vector();
    }

    /**
     * Does nothing until both status and label are set. The default is frame 12. A flagged entry
     * maps status 1 to frame 15, status 3 or 6 to frame 17, and status 2, 4 or 5 to frame 18. An
     * unflagged entry maps them to frames 11, 13 and 14 in the same way. For example, a flagged
     * entry with status "3" shows frame 17.
     */
    private void updateLabel() {
        if (status == null || label == null) return;
        icon = Icons.contactFrames[12];
        if (flagged) {
            if (status.equals("1")) { icon = Icons.contactFrames[15]; }
            else if (status.equals("3") || status.equals("6")) { icon = Icons.contactFrames[17]; }
            else if (status.equals("4") || status.equals("2")) { icon = Icons.contactFrames[18]; }
            else if (status.equals("5")) { icon = Icons.contactFrames[18]; }
        } else {
            if (status.equals("1")) { icon = Icons.contactFrames[11]; }
            else if (status.equals("3") || status.equals("6")) { icon = Icons.contactFrames[13]; }
            else if (status.equals("4") || status.equals("2")) { icon = Icons.contactFrames[14]; }
            else if (status.equals("5")) { icon = Icons.contactFrames[14]; }
        }
	}

    public final void setStatus(String status) {
        this.status = status;
        updateLabel();
    }
    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
        updateLabel();
    }

    public final String getTypeName() { return key; }
    public final void setLabel(String label) { this.label = label; updateLabel(); }

    /**
     * key, status, title and label are written with writeUTF, which throws NullPointerException on
     * null. The field order here must match fromBytes exactly.
     */
    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream bbuf = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bbuf);

        dout.writeUTF(key);
        dout.writeUTF(status);
        // A subtitle whose real value is "^~" comes back as null after reading.
        if (subtitle == null) dout.writeUTF("^~");
        else dout.writeUTF(subtitle);
        dout.writeUTF(title);
        dout.writeUTF(label);
        dout.writeBoolean(flagged);
        if (comment == null) dout.writeUTF("^~");
        else dout.writeUTF(comment);
        if (linkKeys != null) {
            dout.writeInt(linkKeys.length);
            for (int i = 0; i < linkKeys.length; i++) {
                dout.writeUTF(linkKeys[i]);
            }
        } else dout.writeInt(0);
        dout.flush();
        return bbuf.toByteArray();
    }

    /**
     * Any read error is swallowed, so truncated data yields a partly filled Topic rather than an
     * exception. setLabel runs after setStatus, so it computes the icon, and setFlagged then
     * recomputes it with the stored flag.
     */
    public static ByteEncodable fromBytes(byte[] data) throws IOException {
        Topic obj = new Topic();

        try {
	        ByteArrayInputStream bais = new ByteArrayInputStream(data);
	        DataInputStream dis = new DataInputStream(bais);

	        obj.key = dis.readUTF();
	        obj.setStatus(dis.readUTF());
	        obj.subtitle = dis.readUTF();
            if (obj.subtitle.equals("^~")) obj.subtitle = null;
	        obj.title = dis.readUTF();
	        obj.setLabel(dis.readUTF());
	        obj.setFlagged(dis.readBoolean());

            obj.comment = dis.readUTF();
            if (obj.comment.equals("^~")) obj.comment = null;

            // A count of zero or less leaves linkKeys null.
            int lc = dis.readInt();
            if (lc > 0) {
                String[] links = new String[lc];
                for (int i = 0; i < lc; i++) {
                    links[i] = dis.readUTF();
                }
                obj.linkKeys = links;
            }
        } catch (Exception e) { }

        return obj;
    }

    /**
     * Every key in linkKeys is expected to be in registry, because the looked-up item is used
     * directly. Nothing happens when there are no links or no registry.
     */
    public final void attachToChannels() {
        if (linkKeys == null || linkKeys.length == 0 || registry == null) return;

        for (int i = 0; i < linkKeys.length; i++) {
            ContentItem lnkItem = (ContentItem) registry.get(linkKeys[i]);
            lnkItem.items.save(this);
        }
    }
}
