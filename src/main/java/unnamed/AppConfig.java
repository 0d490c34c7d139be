/*
 * Static settings shared by the whole program. The final fields are fixed when the program is
 * built. The others start null (or "0") until the login reply, the settings or the application
 * descriptor fill them, so code that reads them must run after that.
 */
package unnamed;

/**
 * Build constants and the few process-wide values set at run time (userId and cgKey from
 * the SVR reply, defaultUpdateTime from settings, smsPort = JAD "SMS-Port").
 */
public final class AppConfig {
    /** User-agent value sent as coogeeua and in SYN/ENT/CRG/ARG. */
    public static final String platform = "J2ME-MIDP2.0";
    /** "1": logins send the derived token instead of the password. */
    public static final String version = "1";
    /** Hex AES-128 key for CryptoUtil.deriveKey. */
    public static final String signKey = "3AF2F7F3A8289A1AF44A555CFB0491E2";
    public static String userId;
    /** 8-byte KeyedCipher key of the CG service. */
    public static byte[] cgKey;
    /** SYN lastUpdate sent until the server supplies one. */
    public static String defaultUpdateTime = "0";
    /** Feed items per server page. */
    public static final int itemLimit = 50;
    /** List items per screen page. */
    public static final int pageSize = 10;
    /** Upload block size in bytes. */
    public static final int bufferSize = 1024;
    /** Client cache size, sent as the last IM ENT argument. */
    public static final int cacheSize = 20;
    /**
     * Stays null until read from the application descriptor; nothing here gives a default.
     */
    public static String smsPort;
}
