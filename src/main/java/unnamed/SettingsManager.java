/*
 * Keeps account profiles and personal settings in two RMS record stores, mirrors them in static
 * fields, and plays media at the stored volume. Profiles are keyed by name, and the record named
 * "CG" is held apart as currentProfile with its own record id. A record id of -1 means nothing is
 * stored yet, so the next save adds a record instead of overwriting one. Each load and save opens
 * its store, swallows failures and closes the store in finally. Device capability flags are read
 * once from system properties at class load.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SettingsManager implements PlayerListener {
    public static Hashtable profiles;
    public static AccountData currentProfile;
    public static String currentUserId;
    public static Settings settings;
    private static int profileRecordId;
    private static int settingsRecordId;
    public static Hashtable profileRecordIds;
    public static boolean snapshotSupported;
    public static boolean fileConnectionSupported;

    /**
     * Rebuilds the profile maps from every record, skipping each record that fails to deserialize.
     * The first record read supplies currentUserId when none is set yet.
     */
    public static void loadProfiles() {
        SettingsManager.profiles.clear();
        SettingsManager.profileRecordIds.clear();
        RecordStore store = null;
        try {
            store = RecordStoreHelper.open("USER_PROFILE", true);
            final RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                try {
                    final int id = enumeration.nextRecordId();
                    final byte[] data = store.getRecord(id);
                    final AccountData obj = AccountData.deserialize(data);
                    if (SettingsManager.currentUserId == null) {
                        SettingsManager.currentUserId = obj.code;
                    }
                    if (obj.name.equals("CG")) {
                        SettingsManager.profileRecordId = id;
                        SettingsManager.currentProfile = obj;
                    } else {
                        SettingsManager.profileRecordIds.put(obj.name, new Integer(id));
                        SettingsManager.profiles.put(obj.name, obj);
                    }
                } catch (Exception ex) {}
            }
        } catch (Exception ex2) {} finally {
            RecordStoreHelper.close(store);
        }
        // Without a stored "CG" record, a blank one is created with record id -1, so saveProfile
        // will add it.
        if (SettingsManager.currentProfile == null) {
            SettingsManager.currentProfile = new AccountData();
            SettingsManager.currentProfile.name = "CG";
            SettingsManager.profileRecordId = -1;
        }
        // The current user id is copied onto currentProfile; if no record supplied one, "000000"
        // is used.
        if (SettingsManager.currentUserId != null) {
            SettingsManager.currentProfile.code = SettingsManager.currentUserId;
        } else {
            SettingsManager.currentUserId = "000000";
        }
    }

    /**
     * Writes one profile back to the store. The "CG" profile also replaces currentProfile with a
     * copy and updates currentUserId. A profile with any other name overwrites its known record,
     * or is added as a new record whose id is remembered. Any failure returns silently.
     */
    public static synchronized void saveProfile(final AccountData data) {
        RecordStore store = null;
        try {
            store = RecordStoreHelper.open("USER_PROFILE", true);
            final byte[] bytes = data.serialize();
            if (data.name.equals("CG")) {
                SettingsManager.currentProfile = data.copy();
                SettingsManager.currentUserId = data.code;
                if (SettingsManager.profileRecordId >= 0) {
                    store.setRecord(SettingsManager.profileRecordId, bytes, 0, bytes.length);
                } else {
                    SettingsManager.profileRecordId = store.addRecord(bytes, 0, bytes.length);
                }
            } else if (SettingsManager.profileRecordIds.containsKey(data.name)) {
                final int id = ((Integer) SettingsManager.profileRecordIds.get(data.name)).intValue();
                store.setRecord(id, bytes, 0, bytes.length);
                SettingsManager.profileRecordIds.remove(data.name);
                SettingsManager.profileRecordIds.put(data.name, new Integer(id));
            } else {
                final int newId = store.addRecord(bytes, 0, bytes.length);
                SettingsManager.profileRecordIds.put(data.name, new Integer(newId));
            }
        } catch (Exception ex) {
            return;
        } finally {
            RecordStoreHelper.close(store);
        }
    }

    /**
     * Only the first record of the settings store is read, and its id is kept so saveSettings
     * overwrites the same record. If nothing loads, defaults are used with id -1.
     */
    public static void loadSettings() {
        RecordStore store = null;
        try {
            store = RecordStoreHelper.open("PERSONAL_SETTING", true);
            final RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            if (enumeration.hasNextElement()) {
                SettingsManager.settingsRecordId = enumeration.nextRecordId();
                final byte[] data = store.getRecord(SettingsManager.settingsRecordId);
                SettingsManager.settings = Settings.fromBytes(data);
            }
        } catch (Exception ex) {} finally {
            RecordStoreHelper.close(store);
        }
        if (SettingsManager.settings == null) {
            SettingsManager.settings = new Settings();
            SettingsManager.settingsRecordId = -1;
        }
    }

    public static void saveSettings() {
        RecordStore store = null;
        try {
            // Serializing before opening the store means a serialization failure returns without
            // touching the store.
            final byte[] bytes = SettingsManager.settings.serialize();
            store = RecordStoreHelper.open("PERSONAL_SETTING", true);
            if (SettingsManager.settingsRecordId >= 0) {
                store.setRecord(SettingsManager.settingsRecordId, bytes, 0, bytes.length);
            } else {
                SettingsManager.settingsRecordId = store.addRecord(bytes, 0, bytes.length);
            }
        } catch (Exception ex) {
            return;
        } finally {
            RecordStoreHelper.close(store);
        }
    }

    /**
     * Returns null when the map is absent or the name is not in it; the "CG" profile is never
     * placed in this map.
     */
    public static AccountData findProfile(final String name) {
        if (SettingsManager.profiles == null) {
            return null;
        }
        if (SettingsManager.profiles.containsKey(name)) {
            return (AccountData) SettingsManager.profiles.get(name);
        }
        return null;
    }

    /**
     * Plays the stream only when settings.enabled is set. This object listens for player events,
     * so the player can be closed when playback ends.
     */
    public final synchronized void playMedia(final InputStream stream, final String type) {
        if (!SettingsManager.settings.enabled) {
            return;
        }
        Player player = null;
        try {
            player = Manager.createPlayer(stream, type);
            player.addPlayerListener(this);
            player.realize();
            final VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                // VolumeControl takes 0 to 100: level 1 maps to 1, and other levels are multiplied
                // by 10, so level 5 gives 50.
                if (SettingsManager.settings.level == 1) {
                    vc.setLevel(1);
                } else {
                    vc.setLevel(SettingsManager.settings.level * 10);
                }
            }
            player.prefetch();
            player.start();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            // A player that failed part way is closed so that its resources are released.
            if (player != null) {
                player.close();
            }
        }
    }

    public final void playerUpdate(Player player, final String state, final Object data) {
        // Closes the player on end of media, error or stop, so each player is freed after one
        // playback.
        if ((state == "endOfMedia") || (state == "error") || (state == "stopped")) {
            try {
                player.close();
            } catch (Exception ex) {}
        }
    }

    static {
        SettingsManager.profiles = new Hashtable();
        SettingsManager.currentProfile = null;
        SettingsManager.currentUserId = null;
        SettingsManager.profileRecordId = -1;
        SettingsManager.settingsRecordId = -1;
        SettingsManager.profileRecordIds = new Hashtable();
        SettingsManager.snapshotSupported = false;
        SettingsManager.fileConnectionSupported = false;
        // A snapshot-encodings property marks camera snapshot support, and a FileConnection
        // version property marks the file API; each flag is set only when its property exists.
        final String snapshotEncodings = System.getProperty("video.snapshot.encodings");
        if (snapshotEncodings != null) {
            SettingsManager.snapshotSupported = true;
        }
        final String fileConnectionVersion = System.getProperty("microedition.io.file.FileConnection.version");
        if (fileConnectionVersion != null) {
            SettingsManager.fileConnectionSupported = true;
        }
    }
}
