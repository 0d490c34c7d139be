/*
 * Static encryption helpers: a padded CBC cipher built on CipherEngine, in-place KeyedCipher
 * encryption and decryption, and a fixed 8-byte shuffle. deriveKey chains two encryptions. It
 * encrypts data under the hex key, then encrypts the padded text under the first 16 bytes of that
 * output, and Base64-encodes the first 16 bytes of the second result. Intermediate results live in
 * static fields, so these entry points are synchronized.
 */
package unnamed;

public final class CryptoUtil {
    /**
     * Replaced with a newly built cipher on every encryptWithKey call.
     */
    private static BufferedCipher cipher;
    private static byte[] encryptedKey;
    private static byte[] derivedKey;
    private static byte[] resultBytes;
    
    static {
        CryptoUtil.cipher = null;
        CryptoUtil.encryptedKey = null;
        CryptoUtil.derivedKey = null;
        CryptoUtil.resultBytes = null;
    }
    
    // Encrypts the data with the hex key, then the text with the result, and returns the outcome in Base64
    public static synchronized String deriveKey(String text, final String hexKey, final String data) {
        String decodedResult = null;
        try {
            final byte[] keyBytes = HexUtil.decode(hexKey);
            // Kept in static fields; the method is synchronized, so one call at a time uses them.
            CryptoUtil.encryptedKey = encryptWithKey(keyBytes, data);
            try {
                final String encodedString = new String(HexUtil.encode(CryptoUtil.encryptedKey));
                // The first 32 hex characters are the first 16 bytes of the ciphertext, and they
                // become the key for the second encryption.
                final String firstKeyHex = encodedString.substring(0, 32).toUpperCase();
                // The text is forced to exactly 16 characters: longer text is cut and shorter text
                // is padded with spaces, so "abc" becomes "abc" plus 13 spaces.
                if (text.length() > 16) {
                    text = text.substring(0, 16);
                } else {
                    while (text.length() < 16) {
                        text += " ";
                    }
                }
                try {
                    CryptoUtil.derivedKey = encryptWithKey(HexUtil.decode(firstKeyHex), text);
                    final String encodedDerived = new String(HexUtil.encode(CryptoUtil.derivedKey));
                    final String derivedHex = encodedDerived.substring(0, 32).toUpperCase();
                    CryptoUtil.resultBytes = Base64.encode(HexUtil.decode(derivedHex));
                    decodedResult = new String(CryptoUtil.resultBytes);
                } catch (Exception ex) {
                }
            } catch (Exception ex2) {
            }
        } catch (Exception e) {
        }
        // Null when any step throws, including for a null text, because every catch discards the
        // exception.
        return decodedResult;
    }

    private static final synchronized byte[] encryptWithKey(
        final byte[] keyBytes, final String data)
        throws Exception {
        final byte[] dataBytes = data.getBytes();
        CryptoUtil.cipher = new PaddedBlockCipher(
            new CbcMode(createCipher()));
        CryptoUtil.cipher.underlyingCipher.getAlgorithmName();
        final ByteBlob blob = new ByteBlob(keyBytes);
        CryptoUtil.cipher.init(true, blob);
        // getOutputSize leaves room for what doFinal writes after the outLen bytes produced by
        // processBytes.
        final byte[] output = new byte[CryptoUtil.cipher.getOutputSize(dataBytes.length)];
        final int outLen = CryptoUtil.cipher.processBytes(
            dataBytes, 0, dataBytes.length, output, 0);
        try {
            CryptoUtil.cipher.doFinal(output, outLen);
        } catch (Exception ex) {
        }
        return output;
    }

    private static final BlockCipher createCipher() {
        return new CipherEngine();
    }

    // Swaps two byte pairs and inverts four bytes of an 8-byte block
    public static byte[] permuteBytes(final byte[] data) {
        // Works in place on the given array and returns it; an array of any length other than 8
        // yields null and is left unchanged.
        if (data.length != 8) {
            return null;
        }
        byte byte0;
        byte0 = data[1];
        data[1] = data[6];
        data[6] = byte0;
        byte0 = data[3];
        data[3] = data[5];
        data[5] = byte0;
        byte0 = data[0];
        // XOR with all ones flips every bit of the byte, so 0x0F becomes 0xF0.
        byte0 ^= 0xFFFFFFFF;
        data[0] = byte0;
        byte0 = data[2];
        byte0 ^= 0xFFFFFFFF;
        data[2] = byte0;
        byte0 = data[4];
        byte0 ^= 0xFFFFFFFF;
        data[4] = byte0;
        byte0 = data[7];
        byte0 ^= 0xFFFFFFFF;
        data[7] = byte0;
        return data;
    }

    /**
     * Encrypts data in place and returns the same array, so the caller's input is overwritten.
     */
    public static byte[] encrypt(final byte[] data, final byte[] key) {
        final KeyedCipher cipher = new KeyedCipher(key, 0, key.length);
        cipher.encrypt(data, 0, data, 0, data.length);
        return data;
    }

    public static byte[] decrypt(final byte[] data, final byte[] key) {
        final KeyedCipher cipher = new KeyedCipher(key, 0, key.length);
        cipher.decrypt(data, 0, data, 0, data.length);
        return data;
    }

}
