package unnamed;

// Holds a copy of a byte array.
public final class ByteBlob {
    public byte[] data;

    /**
     * Copies the bytes, so later changes to d do not reach data. A null d throws.
     */
    public ByteBlob(byte[] d) {
        this(d, 0, d.length);
    }

    private ByteBlob(byte[] src, int offset, int len) {
        data = new byte[len];
        System.arraycopy(src, offset, data, 0, len);
    }
}
