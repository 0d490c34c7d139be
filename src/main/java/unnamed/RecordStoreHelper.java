/*
 * Wraps RecordStore opening, closing and deleting so that callers never see a close failure or a
 * delete of a missing store. A synchronized cache holds the shared store, and deleteStore with
 * releaseShared drops that cache. readBytes and writeBytes build a one-record cache per name by
 * deleting and recreating the named store.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static RMS helpers. openStore() is the shared contact store "IM_FRIEND", opened once and kept
 * open; all other stores are opened per use and closed by the caller.
 */
public final class RecordStoreHelper {
    private static final String SHARED = "IM_FRIEND";
    private static RecordStore shared;

    public static RecordStore open(String name, boolean create) throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static RecordStore openStore(String name, boolean create) throws RecordStoreException {
        return open(name, create);
    }

    public static synchronized RecordStore openStore() throws RecordStoreException {
        // The shared store is created on the first call, and only deleteStore closes and drops it.
        if (shared == null) shared = RecordStore.openRecordStore(SHARED, true);
        return shared;
    }

    public static void close(RecordStore store) {
        try {
            // A null store is allowed, and close failures are ignored.
            if (store != null) store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void closeStore(RecordStore store) {
        close(store);
    }

    public static void deleteStore(String name) {
        deleteStore(name, false);
    }

    /**
     * Deletes a store if it exists. With releaseShared, the cached shared store is closed first
     * when it is the one named (RMS refuses to delete an open store); it reopens on next use.
     */
    public static synchronized void deleteStore(String name, boolean releaseShared) {
        if (releaseShared && shared != null && name.equals(SHARED)) {
            close(shared);
            shared = null;
        }
        try {
            // Deleting a missing store throws, and the exception is ignored, so deleting twice has
            // no further effect.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /** Empties a store by deleting it; with create it exists again, empty, afterwards. */
    public static void truncateStore(String name, boolean create) {
        // This always releases the shared store, so truncating IM_FRIEND works even while that
        // store is cached.
        deleteStore(name, true);
        if (create) {
            try {
                close(open(name, true));
            } catch (Exception e) {
            }
        }
    }

    /** Cached data saved by writeBytes under id (the store's only record), or null. */
    public static byte[] readBytes(String id) {
        RecordStore store = null;
        try {
            store = open(id, false);
            RecordEnumeration e = store.enumerateRecords(null, null, false);
            // Only the first record the enumeration yields is returned. A missing store fails to
            // open because create is false, and the result is null.
            return e.hasNextElement() ? store.getRecord(e.nextRecordId()) : null;
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    public static void writeBytes(String id, byte[] data) {
        // Deleting first leaves data as the store's only record. If the add fails, the store is
        // left empty.
        truncateStore(id, false);
        RecordStore store = null;
        try {
            store = open(id, true);
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }
}
