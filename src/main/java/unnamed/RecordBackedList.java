/*
 * Keeps two views of one user's messages. A Vector index is read by loadMessages, and a Hashtable
 * maps each message to its RMS record id so it can be rewritten later. The index is filled from
 * the store through putIndex and then sortIndex, or by addMessage, which writes the record first
 * and then indexes it. All of these methods except reset and putIndex are synchronized on this
 * object.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The IM chat history of the logged-in user: RecordDecoder messages kept in the RMS store
 * storeName, with an in-memory index (oldest first) and each message's record id.
 */
public final class RecordBackedList {
    public String storeName;
    private Vector messages = new Vector();
    private Hashtable recordIds = new Hashtable();

    public final void reset() {
        messages.removeAllElements();
        recordIds.clear();
        storeName = null;
    }

    public final void putIndex(int recordId, RecordDecoder message) {
        messages.addElement(message);
        // The table is keyed by the message itself, so storeMessage can find the record id from
        // the message alone.
        recordIds.put(message, new Integer(recordId));
    }

    /** Orders the index by time, since RMS enumeration order is undefined. */
    public final synchronized void sortIndex() {
        // An insertion sort that is stable, so messages with equal timestamps keep their load
        // order. For example, times 30, 10, 20 become 10, 20, 30.
        for (int i = 1; i < messages.size(); i++) {
            RecordDecoder m = (RecordDecoder) messages.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((RecordDecoder) messages.elementAt(j)).timestamp > m.timestamp) {
                messages.setElementAt(messages.elementAt(j), j + 1);
                j--;
            }
            messages.setElementAt(m, j + 1);
        }
    }

    /**
     * Messages of the conversation with the contact whose title (login) is given, oldest first;
     * null gives all. A message matches when its sender key is that contact's key or title.
     */
    public final synchronized Vector loadMessages(String title) {
        Vector result = new Vector();
        for (int i = 0; i < messages.size(); i++) {
            RecordDecoder m = (RecordDecoder) messages.elementAt(i);
            Topic contact;
            if (title == null || title.equals(m.sender)
                    || ((contact = Messenger.getInstance().findContact(m.sender)) != null
                        && title.equals(contact.title))) {
                result.addElement(m);
            }
        }
        return result;
    }

    /** Adds a new message to the store and the index. */
    public final synchronized void addMessage(RecordDecoder message) {
        // If the write fails, id stays -1 and the message is still indexed. It therefore shows in
        // the list, and storeMessage later skips it.
        int id = -1;
        RecordStore store = null;
        try {
            // storeName must be set. The store is created when it is missing and closed again
            // after each write.
            store = RecordStoreHelper.openStore(storeName, true);
            byte[] b = message.toBytes();
            id = store.addRecord(b, 0, b.length);
        } catch (Exception e) {
        } finally {
            RecordStoreHelper.closeStore(store);
        }
        putIndex(id, message);
    }

    /** Rewrites the record of a message already in the index (e.g. after marking it read). */
    public final synchronized void storeMessage(RecordDecoder message) {
        Integer id = (Integer) recordIds.get(message);
        // A message that was never indexed, or was indexed with -1, has no record to rewrite.
        if (id == null || id.intValue() < 0) return;
        RecordStore store = null;
        try {
            store = RecordStoreHelper.openStore(storeName, true);
            byte[] b = message.toBytes();
            store.setRecord(id.intValue(), b, 0, b.length);
        } catch (Exception e) {
        } finally {
            RecordStoreHelper.closeStore(store);
        }
    }
}
