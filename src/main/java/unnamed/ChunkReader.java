package unnamed;

import java.util.Date;

/**
 * Reads a length-prefixed packet and splits its text into fields.
 *
 */
public final class ChunkReader {
	public int length;
	public String first;
	public String separator="^@@";
	public String[] fields;
	public ChunkReader() {
		final Date _sDate=new Date();
	}
	public final void parse(final byte[] msg,final int offset)
	throws Exception {
 
		final byte[] lbit=new byte[4];
		System.arraycopy(msg,offset,lbit,0,lbit.length);
		// The length counts its own 4 bytes, e.g. 20 means 16 bytes of text follow.
		length=StringUtils.readInt(lbit,0,'1');
		try {
			fields=StringUtils.split(new String(msg,offset + 4,length -
					4,"UTF-8"),separator);
		} catch (RuntimeException e) {
			e.printStackTrace();
			// A length prefix below 4 or past the buffer fails the packet, so no caller reads
			// fields that are null or left from an earlier packet.
			throw e;
		}
		// first keeps its old value when no fields were found.
		if(fields.length>0) {
			first=fields[0];
		}
	}
}
