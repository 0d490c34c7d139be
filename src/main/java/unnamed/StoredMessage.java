package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A stored message entry.  It includes the ability to save itself as an
 * array of bytes and also loading itself using the bytes.
 *
 */
public final class StoredMessage extends BaseEntry {
	/**
	 * <i>String (UTF)</i>
	 * id of this message.
	 */
	public String id;
	/**
	 * <i>String (UTF)</i>
	 * Sender of the message.
	 */
	public String from;
	/**
	 * <i>String (UTF)</i>
	 * Recipient of the message.
	 */
	public String to;
	/**
	 * <i>String (UTF)</i>
	 * Subject of a message.
	 */
	public String subject;
	/**
	 * <i>String (UTF)</i>
	 * The message itself.
	 */
	public String body;
	/**
	 * <i>String (UTF)</i>
	 * An optional note associated with the message.
	 */
	public String note;
	/**
	 * <i>Timestamp</i>
	 * The date and time of the message.
	 */
	public Date timestamp;
	/**
	 * <i>Boolean</i>
	 * True if the message is flagged.
	 */
	public boolean flagged=false;
	
	/**
	 * Create a new message with default parameters.
	 * 
	 */
	public StoredMessage() {
		super();
		
		// Kind 4 marks a stored message.
		kind=4;
	}
	/**
	 * Writes the message to bytes.  Null strings are written as "^~" and a
	 * missing timestamp as the current time.
	 * @return A byte array of the StoredMessage!
	 */
	public final byte[] serialize()
	throws IOException {
		// Layout: six UTF strings (id, from, to, subject, body, note), an 8-byte time in ms, then
		// a boolean; fromBytes reads the same order, so change both together.
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream d=new DataOutputStream(baos);
		// "^~" stands for null, so a real value equal to "^~" reads back as null.
		if(id==null) {
			d.writeUTF("^~");
		} else {
			d.writeUTF(id);
		}
		if(from==null) {
			d.writeUTF("^~");
		} else {
			d.writeUTF(from);
		}
		if(to==null) {
			d.writeUTF("^~");
		} else {
			d.writeUTF(to);
		}
		if(subject==null) {
			d.writeUTF("^~");
		} else {
			d.writeUTF(subject);
		}
		if(body==null) {
			d.writeUTF("^~");
		} else {
			d.writeUTF(body);
		}
		if(note==null) {
			d.writeUTF("^~");
		} else {
			d.writeUTF(note);
		}
		// A missing timestamp is saved as the time of saving, so it never reloads as null.
		if(timestamp==null) {
			d.writeLong(System.currentTimeMillis());
		} else {
			d.writeLong(timestamp.getTime());
		}
		d.writeBoolean(flagged);
		
		d.flush();
		return baos.toByteArray();
	}
	/**
	 * Load a StoredMessage from bytes.
	 * 
	 * Fields that cannot be read are left as they are.
	 * 
	 * @param data The bytes of the StoredMessage.
	 * @return The loaded <code>StoredMessage</code>.
	 */
	public static StoredMessage fromBytes(final byte[] data) {
		StoredMessage sm=new StoredMessage();
		
		// On short or corrupt data the fields read so far are kept and the rest keep their
		// defaults.
		try {
			ByteArrayInputStream bais=new ByteArrayInputStream(data);
			DataInputStream d=new DataInputStream(bais);
			sm.id=d.readUTF();
			if(sm.id.equals("^~")) {
				// "^~" marks a null string.
				sm.id=null;
			}
			sm.from=d.readUTF();
			if(sm.from.equals("^~")) {
				sm.from=null;
			}
			sm.to=d.readUTF();
			if(sm.to.equals("^~")) {
				sm.to=null;
			}
			sm.subject=d.readUTF();
			if(sm.subject.equals("^~")) {
				sm.subject=null;
			}
			sm.body=d.readUTF();
			if(sm.body.equals("^~")) {
				sm.body=null;
			}
			sm.note=d.readUTF();
			if(sm.note.equals("^~")) {
				sm.note=null;
			}
			final Date stamp=new Date();
			stamp.setTime(d.readLong());
			sm.timestamp=stamp;
			sm.flagged=d.readBoolean();
		} catch (Exception ignored) {
			;
		}
		return sm;
	}
}
