/*
 * Makes the library's AES engine usable wherever the project expects its own BlockCipher,
 * converting ByteBlob keys to KeyParameter. Every call is forwarded unchanged, so the rules on
 * block size and key length are the engine's.
 */
package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES block cipher (Bouncy Castle) behind the project's BlockCipher.
 */
public final class CipherEngine implements BlockCipher {
    private final org.bouncycastle.crypto.BlockCipher engine = AESEngine.newInstance();

    public final void init(boolean encrypt, ByteBlob params) throws IllegalArgumentException {
        engine.init(encrypt, new KeyParameter(params.data));
    }

    public final String getAlgorithmName() {
        return engine.getAlgorithmName();
    }

    public final int getBlockSize() {
        return engine.getBlockSize();
    }

    /**
     * Handles one 16-byte block per call; init must have run first.
     */
    public final int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        return engine.processBlock(in, inOff, out, outOff);
    }

    public final void reset() {
        engine.reset();
    }
}
