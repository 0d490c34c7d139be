/*
 * Encodes byte arrays to Base64 and decodes Base64 strings, by running a single shared Base64Codec
 * into an in-memory stream and returning that stream's bytes. Any IOException from the codec is
 * rethrown as an unchecked RuntimeException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class Base64
{
    private static final Base64Codec codec = new Base64Impl();

    public static byte[] encode(byte[] raw) {
        // Encodes the whole array. A null array throws NullPointerException when raw.length is
        // read.
        return encodeRange(raw, 0, raw.length);
    }

    private static byte[] encodeRange(byte[] buf, int off, int len) {
        ByteArrayOutputStream enc =
                new ByteArrayOutputStream();

        try {
            codec.encode(buf, off, len, enc);
            return enc.toByteArray();
        }
        catch(java.io.IOException x) {
            throw new RuntimeException("exception encoding base64 string: " + x);
        }
    }

    public static byte[] decode(String str) {
        ByteArrayOutputStream sbuf = new ByteArrayOutputStream();
        try { codec.decode(str, sbuf); }
        catch(java.io.IOException x) { throw new RuntimeException("exception decoding base64 string: " + x); }
        return sbuf.toByteArray();
    }

}
