package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Settings that can be written to and read from bytes.
 *
 */
public final class Settings {
	/**
	 * Default = true
	 */
	public boolean enabled=true;
	/**
	 * Default = 5
	 */
	public int level=5;
	/**
	 * Default = false
	 */
	public boolean sound=false;
	/**
	 * Default = false
	 */
	public boolean light=false;
	
	/**
	 * A way to compress the information for internal storage.
	 * @return The array of bytes.
	 */
	public final byte[] serialize()
	throws IOException {
		final ByteArrayOutputStream baos=new ByteArrayOutputStream();
		final DataOutputStream d=new DataOutputStream(baos);
		
		// Written order differs from field order: enabled, sound, light, then level, 7 bytes in
		// all; fromBytes must read the same order.
		d.writeBoolean(enabled);
		d.writeBoolean(sound);
		d.writeBoolean(light);
		d.writeInt(level);
		
		d.flush();
		return baos.toByteArray();
	}
	/**
	 * Load settings from bytes; values that cannot be read keep their
	 * defaults.
	 * 
	 * @param data The bytes written by serialize().
	 */
	public static Settings fromBytes(final byte[] data) {
		final Settings ns=new Settings();
		// On short or missing data, values read before the failure are kept and the rest keep
		// their defaults.
		try {
			final ByteArrayInputStream bais=new ByteArrayInputStream(data);
			final DataInputStream d=new DataInputStream(bais);
			ns.enabled=d.readBoolean();
			ns.sound=d.readBoolean();
			ns.light=d.readBoolean();
			ns.level=d.readInt();
		} catch (Exception ignored) {
			;
		}
		return ns;
	}
}
