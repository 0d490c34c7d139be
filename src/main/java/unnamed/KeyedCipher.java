/*
 * Holds one Blowfish engine with a fixed key and transforms len bytes in place or into another
 * array, 8 bytes at a time. encrypt and decrypt share the same loop and differ only in the
 * direction the engine is initialised for.
 */
package unnamed;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Blowfish in ECB over whole 8-byte blocks (Bouncy Castle), for the CG frames; in and out may be
 * the same array. A trailing partial block is left as it is.
 */
public final class KeyedCipher {
    private final KeyParameter key;
    private final BlowfishEngine engine = new BlowfishEngine();

    public KeyedCipher(byte[] key, int off, int len) {
        this.key = new KeyParameter(key, off, len);
    }

    public final void encrypt(byte[] in, int inOff, byte[] out, int outOff, int len) {
        run(true, in, inOff, out, outOff, len);
    }

    public final void decrypt(byte[] in, int inOff, byte[] out, int outOff, int len) {
        run(false, in, inOff, out, outOff, len);
    }

    private void run(boolean encrypt, byte[] in, int inOff, byte[] out, int outOff, int len) {
        // Re-initialising on every call lets encrypt and decrypt alternate on one instance.
        engine.init(encrypt, key);
        // Example: len 20 processes the blocks at offsets 0 and 8; bytes 16 to 19 are not written.
        for (int i = 0; i + 8 <= len; i += 8) {
            engine.processBlock(in, inOff + i, out, outOff + i);
        }
    }
}
