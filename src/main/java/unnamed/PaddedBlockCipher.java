/*
 * Pairs a block cipher with Bouncy Castle PKCS7-padded buffering over the CbcMode.bridge of that
 * same cipher.
 */
package unnamed;

import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

/**
 * Buffered cipher with PKCS7 padding (Bouncy Castle PaddedBufferedBlockCipher).
 */
public final class PaddedBlockCipher extends BufferedCipher {
    public PaddedBlockCipher(BlockCipher cipher) {
        super(cipher, new PaddedBufferedBlockCipher(CbcMode.bridge(cipher)));
    }
}
