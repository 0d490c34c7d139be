package unnamed;

// Message encoding/serialization.
public final class Encoder {

    /**
     * Encode a string with the given scheme ("CG" or "MSN").
     */
    public static byte[] encodeText(String text, String protocol) throws Exception {
        byte[] data = text.getBytes("UTF-8");
        return encodeWithScheme(data, protocol);
    }

    /**
     * Encode a string+bytes pair.
     */
    public static byte[] encodeSegment(String text, String protocol, byte[] blob, int offset, int length) throws Exception {
        // offset and length must lie within blob, or arraycopy throws.
        byte[] textBytes = text.getBytes("UTF-8");
        byte[] combined = concatRanges(textBytes, 0, textBytes.length, blob, offset, length);
        return encodeWithScheme(combined, protocol);
    }

    /**
     * Returns null for any protocol other than "CG" or "MSN". "CG" also returns null when
     * AppConfig.cgKey is unset.
     */
    private static byte[] encodeWithScheme(byte[] data, String protocol) throws Exception {
        if (protocol.equals("CG")) {
            // Prepend payload length
            byte[] lenBytes = StringUtils.toBytes(data.length);
            byte[] payload = concat(lenBytes, data);
            int payloadLength = payload.length;

            // Pad to 8-byte boundary
            int remainder = payloadLength % 8;
            // Zero padding up to the next multiple of 8, e.g. a 13-byte payload gets remainder 5
            // and grows to 16.
            if (remainder != 0) {
                byte[] padded = new byte[payloadLength + 8 - remainder];
                System.arraycopy(payload, 0, padded, 0, payload.length);
                for (int i = payload.length; i < padded.length; i++) {
                    padded[i] = 0;
                }
                payload = padded;
            }

            // The key is only checked after padding, so no output is produced without it.
            if (AppConfig.cgKey == null) {
                return null;
            }

            // Encrypt
            byte[] encrypted = CryptoUtil.encrypt(payload, AppConfig.cgKey);

            // Header: frame total and unpadded payload length, then the encrypted data
            byte[] frameTotal = StringUtils.toBytes(8 + payload.length);
            // The header keeps the unpadded length because the zero padding cannot be told apart
            // from data.
            byte[] payloadLen = StringUtils.toBytes(payloadLength);
            return concat(concat(frameTotal, payloadLen), encrypted);

        } else if (protocol.equals("MSN")) {
            // Simple framing: total length, then data
            byte[] size = StringUtils.toBytes(4 + data.length);
            return StringUtils.concat(size, data);
        }
        return null;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static byte[] concatRanges(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen) {
        byte[] result = new byte[aLen + bLen];
        System.arraycopy(a, aOff, result, 0, aLen);
        System.arraycopy(b, bOff, result, aLen, bLen);
        return result;
    }
}
