/*
 * Hex-encodes byte arrays and decodes hex strings by running a shared codec into a
 * ByteArrayOutputStream and returning its bytes; any IOException from the codec is rethrown as a
 * RuntimeException carrying its text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// Hex encoding/decoding
public final class HexUtil {

    /**
     * A single HexCodec, typed as Base64Codec, handles every encode and decode call.
     */
    private static final Base64Codec codec = new HexCodec();

    public static byte[] encode(byte[] data) {
        return encodeRange(data, 0, data.length);
    }

    private static byte[] encodeRange(byte[] data, int offset, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            codec.encode(data, offset, length, out);
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer().append("exception encoding Hex string: ").append(e).toString());
        }
        return out.toByteArray();
    }

    public static byte[] decode(String hexString) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            codec.decode(hexString, out);
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer().append("exception decoding Hex string: ").append(e).toString());
        }
        return out.toByteArray();
    }
}
