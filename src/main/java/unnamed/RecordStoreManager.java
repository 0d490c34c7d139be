/*
 * Keeps a record store index for topics. keyToRecordId maps each topic key to its record id, and
 * keys holds the keys in display order. save adds or overwrites a record, load and delete look
 * records up by key, and loadAll reads every indexed record, sorts the keys and stores the number
 * of active topics in owner.count. Each record starts with three UTF strings: key, status and
 * subtitle. Every method catches store errors and drops them.
 */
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

    public RecordStoreManager(ContentItem owner) {
        this.keyToRecordId = new Hashtable();
        this.owner = owner;
    }

    public final void clear() {
        this.keys.removeAllElements();
        this.keyToRecordId.clear();
    }

    public final void delete(String key) {
        // Only keys in the index are touched. If the record can't be read, status stays "0" and
        // the owner's count is left as is, though the key still leaves both the index and keys.
        if (this.keyToRecordId.get(key) != null) {
            String status = "0";

            try {
                RecordStore store = RecordStoreHelper.openStore();
                int recordId = ((Integer) this.keyToRecordId.get(key)).intValue();
                byte[] record = store.getRecord(recordId);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
                // Skips the key; the second string in the record is the status.
                dis.readUTF();
                status = dis.readUTF();
                store.deleteRecord(recordId);
            } catch (Exception e) {
            }
            this.keyToRecordId.remove(key);
            this.keys.removeElement(key);
            // A status other than "0" counts as active, matching the tally in loadAll.
            if (!status.equals("0")) {
                this.owner.count = this.owner.count - 1;
            }
        }
    }

    public final void save(Topic topic) {
        try {
            RecordStore store = RecordStoreHelper.openStore();
            byte[] b = topic.toBytes();
            int id;
            // A new key gets a new record and goes to the end of keys. A known key has its record
            // overwritten in place and keeps its position.
            if (this.keyToRecordId.get(topic.key) == null) {
                id = store.addRecord(b, 0, b.length);
                this.keyToRecordId.put(topic.key, new Integer(id));
                this.keys.addElement(topic.key);
            } else {
                store.setRecord(((Integer) this.keyToRecordId.get(topic.key)).intValue(), b, 0, b.length);
            }

        } catch (Exception e) {
        }
    }

    public final Topic load(String key) {
        // An unknown key gives null, and a known key whose record fails to read gives a blank new
        // Topic.
        if (this.keyToRecordId.get(key) == null) {
            return null;
        } else {
            Topic topic = new Topic();

            try {
                RecordStore store = RecordStoreHelper.openStore();
                int id = ((Integer) this.keyToRecordId.get(key)).intValue();
                byte[] b = store.getRecord(id);
                topic = (Topic) Topic.fromBytes(b);
                // registry is set from the owner's own owner after decoding.
                topic.registry = this.owner.owner;
            } catch (Exception e) {
            }

            return topic;
        }
    }

    public final synchronized void loadAll() {
        // The array is sized from the index. Any exception leaves keys and owner.count as they
        // were.
        Topic[] topics = new Topic[this.keyToRecordId.size()];

        try {
            RecordStore store = RecordStoreHelper.openStore();
            int count = 0;
            Enumeration recordIds = this.keyToRecordId.elements();

            while (recordIds.hasMoreElements()) {
                int id = ((Integer) recordIds.nextElement()).intValue();
                byte[] b = store.getRecord(id);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
                Topic topic = new Topic();
                topic.key = dis.readUTF();
                topic.setStatus(dis.readUTF());
                topic.subtitle = dis.readUTF();
                // "^~" in the subtitle slot stands for a null subtitle.
                if (topic.subtitle.equals("^~")) {
                    topic.subtitle = null;
                }

                topics[count] = topic;
                ++count;
            }

            // Entries whose status is not "0" move to the front, ordered by subtitle.
            for (int i = 0; i < topics.length; ++i) {
                for (int j = i + 1; j < topics.length; ++j) {
                    int comparison;
                    // The pass swaps only on a positive comparison. An inactive entry before an
                    // active one gives 1, and two active entries compare by subtitle, so statuses
                    // "0","1" swap to "1","0".
                    if (topics[i].status.equals("0") && topics[j].status.equals("0")) {
                        comparison = 0;
                    } else if (topics[i].status.equals("0") && !topics[j].status.equals("0")) {
                        comparison = 1;
                    } else if (!topics[i].status.equals("0") && topics[j].status.equals("0")) {
                        comparison = 0;
                    } else {
                        comparison = StringUtils.safeCompare(topics[i].subtitle, topics[j].subtitle);
                    }

                    if (comparison > 0) {
                        Topic swap = topics[i];
                        topics[i] = topics[j];
                        topics[j] = swap;
                    }
                }
            }

            // keys is rebuilt from the sorted array, and activeCount counts statuses other than
            // "0".
            int activeCount = 0;
            this.keys.removeAllElements();

            for (int k = 0; k < topics.length; ++k) {
                this.keys.addElement(topics[k].key);
                if (!topics[k].status.equals("0")) {
                    ++activeCount;
                }
            }

            this.owner.count = activeCount;
        } catch (Exception e) {
        }

    }

    private ContentItem owner;
}
