/*
 * Contract for a block cipher: initialise it with a direction and key parameters, then transform
 * one block at a time, and reset it.
 */
package unnamed;

public interface BlockCipher {

    void init(final boolean encrypt, final ByteBlob params)
        throws IllegalArgumentException;

    String getAlgorithmName();

    int getBlockSize();

    int processBlock(final byte[] input, final int inOffset, final byte[] out,
        final int outOffset)
        throws Exception, IllegalStateException;

    void reset();
}
