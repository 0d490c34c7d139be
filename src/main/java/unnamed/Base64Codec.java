/*
 * Common interface for the two encoders; both stream into an OutputStream and return a count.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A byte/text codec writing its output to a stream (Base64Impl, HexCodec).
 */
public interface Base64Codec {
    int encode(byte[] data, int off, int length, OutputStream out) throws IOException;

    int decode(String data, OutputStream out) throws IOException;
}
