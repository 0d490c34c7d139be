package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// JSR-75 FileConnection helpers.
public final class FileIo {

    public static FileConnection open(String path) throws Exception {
        // Throws ClassCastException if the URL does not open a file connection.
        return (FileConnection) Connector.open(path);
    }

    /**
     * Swallows close failures so this can be called unconditionally during cleanup.
     */
    public static void close(FileConnection fc) {
        if (fc != null) {
            try {
                fc.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static InputStream openStream(String path) throws Exception {
        // Only the stream is returned to the caller; the connection is closed, and the stream
        // stays usable until the caller closes it.
        FileConnection fc = open(path);
        try {
            return fc.openInputStream();
        } finally {
            close(fc);
        }
    }
}
