package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreManager {
    public Vector keys = new Vector();
    public Hashtable keyToRecordId;

    /**
     * keys and keyToRecordId must stay in step. Every key in the list has a record id in the map.
     */
    public RecordStoreManager(ContentItem owner) {
        this.keyToRecordId = new Hashtable();
        this.owner = owner;
    }

    public final void clear() {
        this.keys.removeAllElements();
        this.keyToRecordId.clear();
    }

    public final void delete(String key) {
        if (this.keyToRecordId.get(key) != null) {
            // Only a status other than "0" is counted in owner.count. If reading fails, status
            // stays "0" and the count is not changed.
            String status = "0";

            try {
                RecordStore e = RecordStoreHelper.openStore();
                int value = ((Integer) this.keyToRecordId.get(key)).intValue();
                byte[] record = e.getRecord(value);
                // Record layout is key, status, subtitle, in that order, as UTF strings.
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
                dis.readUTF();
                status = dis.readUTF();
                e.deleteRecord(value);
            } catch (Exception e2) {
            }
            // The key is dropped from both collections even if the store operation failed.
            this.keyToRecordId.remove(key);
            this.keys.removeElement(key);
            if (!status.equals("0")) {
                this.owner.count = this.owner.count - 1;
            }
        }
    }

    public final void save(Topic topic) {
        try {
            RecordStore e = RecordStoreHelper.openStore();
            byte[] b = topic.toBytes();
            int id;
            // Unknown keys get a new record and are added to the end of keys. Known keys overwrite
            // their record in place.
            if (this.keyToRecordId.get(topic.key) == null) {
                id = e.addRecord(b, 0, b.length);
                this.keyToRecordId.put(topic.key, new Integer(id));
                this.keys.addElement(topic.key);
            } else {
                e.setRecord(((Integer) this.keyToRecordId.get(topic.key)).intValue(), b, 0, b.length);
            }

        } catch (Exception e2) {
        }
    }

    public final Topic load(String key) {
        if (this.keyToRecordId.get(key) == null) {
            return null;
        } else {
            // A known key whose record can't be read yields a blank Topic, not null.
            Object topic = new Topic();

            try {
                RecordStore e = RecordStoreHelper.openStore();
                int id = ((Integer) this.keyToRecordId.get(key)).intValue();
                byte[] b = e.getRecord(id);
                topic = (Topic) Topic.fromBytes(b);
                ((Topic) topic).registry = this.owner.owner;
            } catch (Exception e2) {
            }

            return (Topic) topic;
        }
    }

    public final synchronized void loadAll() {
        // keys is cleared only after every record has been read and sorted. A failure while
        // reading leaves the previous order in place.
        Topic[] temp = new Topic[this.keyToRecordId.size()];

        try {
            RecordStore e = RecordStoreHelper.openStore();
            int temp2 = 0;
            Enumeration dis = this.keyToRecordId.elements();

            while (dis.hasMoreElements()) {
                int id = ((Integer) dis.nextElement()).intValue();
                byte[] b = e.getRecord(id);
                DataInputStream dis2 = new DataInputStream(new ByteArrayInputStream(b));
                Topic topic = new Topic();
                topic.key = dis2.readUTF();
                topic.setStatus(dis2.readUTF());
                topic.subtitle = dis2.readUTF();
                // "^~" is the stored marker for a null subtitle.
                if (topic.subtitle.equals("^~")) {
                    topic.subtitle = null;
                }

                temp[temp2] = topic;
                ++temp2;
            }

            // Entries whose status is not "0" move to the front, ordered by subtitle.
            for (int i = 0; i < temp.length; ++i) {
                for (int j = i + 1; j < temp.length; ++j) {
                    int status;
                    if (temp[i].status.equals("0") && temp[j].status.equals("0")) {
                        status = 0;
                    } else if (temp[i].status.equals("0") && !temp[j].status.equals("0")) {
                        status = 1;
                    } else if (!temp[i].status.equals("0") && temp[j].status.equals("0")) {
                        status = 0;
                    } else {
                        status = StringUtils.safeCompare(temp[i].subtitle, temp[j].subtitle);
                    }

                    if (status > 0) {
                        Topic swap = temp[i];
                        temp[i] = temp[j];
                        temp[j] = swap;
                    }
                }
            }

            int activeCount = 0;
            this.keys.removeAllElements();

            for (int k = 0; k < temp.length; ++k) {
                this.keys.addElement(temp[k].key);
                if (!temp[k].status.equals("0")) {
                    ++activeCount;
                }
            }

            // Example: statuses "1", "0", "2" give a count of 2.
            this.owner.count = activeCount;
        } catch (Exception e2) {
        }

    }

    private ContentItem owner;
}
