/*
 * Keeps server-sent key/value settings in one shared Hashtable. load fills it once from a single
 * RMS record, save writes the whole table back, and applyOverrides copies a value into AppConfig.
 * load should run before save, or save overwrites the record with only what is in memory.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Key/value settings sent by the server in SYN replies (e.g. "lastUpdate"), kept in RMS
 * "SERVER_SETTING" as one record: a count, then UTF key/value pairs.
 */
public final class SettingsStore extends Hashtable {
    public static final SettingsStore instance = new SettingsStore();
    private static boolean loaded = false;

    /** Reads the stored pairs on first use and returns the shared instance. */
    public static synchronized SettingsStore load() {
        if (loaded) return instance;
        // Set before reading, so a missing or unreadable record is not retried; pairs read before
        // an exception stay in the table.
        loaded = true;
        byte[] data = RecordStoreHelper.readBytes("SERVER_SETTING");
        if (data == null) return instance;
        try {
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
            for (int n = d.readInt(); n > 0; n--) instance.put(d.readUTF(), d.readUTF());
        } catch (Exception e) {
        }
        return instance;
    }

    public static synchronized void save() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(baos);
            // The count comes first so load knows how many UTF pairs follow. A non-String value,
            // or a string over writeUTF's 65535-byte limit, throws; the exception is swallowed and
            // the stored record stays as it was.
            d.writeInt(instance.size());
            for (Enumeration e = instance.keys(); e.hasMoreElements(); ) {
                String k = (String) e.nextElement();
                d.writeUTF(k);
                d.writeUTF((String) instance.get(k));
            }
            d.flush();
            RecordStoreHelper.writeBytes("SERVER_SETTING", baos.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * Copies stored values into AppConfig: "lastUpdate" → defaultUpdateTime. With replace false
     * only an unset value is filled.
     */
    public final void applyOverrides(boolean replace) {
        Object v = get("lastUpdate");
        if (v != null && (replace || AppConfig.defaultUpdateTime == null)) {
            AppConfig.defaultUpdateTime = (String) v;
        }
    }
}
