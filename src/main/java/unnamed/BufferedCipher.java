/*
 * Thin wrapper that hands all work to the Bouncy Castle BufferedBlockCipher supplied by the
 * subclass. init must run before processBytes and doFinal, and the key is passed as the raw
 * ByteBlob.data bytes.
 */
package unnamed;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Buffers input into whole blocks of underlyingCipher (Bouncy Castle BufferedBlockCipher);
 * subclasses choose the buffering (e.g. padding).
 */
public abstract class BufferedCipher {
    public BlockCipher underlyingCipher;
    private final BufferedBlockCipher impl;

    protected BufferedCipher(BlockCipher cipher, BufferedBlockCipher impl) {
        this.underlyingCipher = cipher;
        this.impl = impl;
    }

    public final void init(boolean encrypt, ByteBlob key) {
        impl.init(encrypt, new KeyParameter(key.data));
    }

    public final int getOutputSize(int length) {
        return impl.getOutputSize(length);
    }

    public final int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        return impl.processBytes(in, inOff, len, out, outOff);
    }

    /**
     * Flushes the buffered tail. What it adds or rejects depends on the subclass's implementation,
     * and the library's checked exceptions surface here as Exception.
     */
    public final int doFinal(byte[] out, int outOff) throws Exception {
        return impl.doFinal(out, outOff);
    }
}
