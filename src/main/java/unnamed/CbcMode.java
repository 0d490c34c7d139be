/*
 * Adapts a project BlockCipher to Bouncy Castle's CBC mode and back. The constructor wraps the
 * given cipher in bridge() so CBCBlockCipher can drive it, and every method then forwards to that
 * mode object. Key bytes travel as a ByteBlob on the project side and as a KeyParameter on the
 * library side, and each init converts between the two.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * CBC mode (Bouncy Castle) over a project BlockCipher. Initialised with a key only, so the IV is
 * all zeros.
 */
public final class CbcMode implements BlockCipher {
    private final org.bouncycastle.crypto.BlockCipher mode;

    public CbcMode(BlockCipher cipher) {
        mode = CBCBlockCipher.newInstance(bridge(cipher));
    }

    public final void init(boolean encrypt, ByteBlob params) throws IllegalArgumentException {
        mode.init(encrypt, new KeyParameter(params.data));
    }

    public final String getAlgorithmName() {
        return mode.getAlgorithmName();
    }

    public final int getBlockSize() {
        return mode.getBlockSize();
    }

    public final int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        return mode.processBlock(in, inOff, out, outOff);
    }

    public final void reset() {
        mode.reset();
    }

    /** A project BlockCipher seen as a Bouncy Castle one (key parameters become a ByteBlob). */
    static org.bouncycastle.crypto.BlockCipher bridge(final BlockCipher c) {
        return new org.bouncycastle.crypto.BlockCipher() {
            public void init(boolean encrypt, CipherParameters params) {
                // The CBC layer passes the key on as a KeyParameter; any other parameter type
                // fails this cast with ClassCastException.
                c.init(encrypt, new ByteBlob(((KeyParameter) params).getKey()));
            }

            public String getAlgorithmName() {
                return c.getAlgorithmName();
            }

            public int getBlockSize() {
                return c.getBlockSize();
            }

            public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
                // Project ciphers may throw checked exceptions, which the library interface cannot
                // declare. They are rethrown unchecked, keeping only their text, while runtime
                // exceptions pass through unchanged.
                try {
                    return c.processBlock(in, inOff, out, outOff);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            public void reset() {
                c.reset();
            }
        };
    }
}
