/*
 * Every call opens, uses and closes its own connection, so instances hold no state and create()
 * just returns a new one. The only shared state is the static networkError flag, which is set on
 * failure and never cleared here. A null result alone does not tell a non-200 reply from an
 * exception; only that flag does.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Blocking HTTP POST/GET over MIDP HttpConnection. Returns the reply body, or null when the
 * request fails or the status is not 200; a connection failure also sets networkError.
 */
public final class HttpClient {
    public static boolean networkError = false;

    public static HttpClient create() {
        return new HttpClient();
    }

    public final byte[] post(String url, byte[] body, Hashtable headers) {
        return request(url, HttpConnection.POST, body, headers);
    }

    public final byte[] get(String url, Hashtable headers) {
        return request(url, HttpConnection.GET, null, headers);
    }

    /**
     * Accept-Encoding is not sent: nothing here inflates a compressed reply.
     */
    private static byte[] request(String url, String method, byte[] body, Hashtable headers) {
        HttpConnection c = null;
        InputStream in = null;
        try {
            // The third argument asks for timeout exceptions, which land in the catch below like
            // any other failure.
            c = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            c.setRequestMethod(method);
            if (headers != null) {
                for (Enumeration e = headers.keys(); e.hasMoreElements(); ) {
                    String k = (String) e.nextElement();
                    if (!k.equalsIgnoreCase("Accept-Encoding")) c.setRequestProperty(k, (String) headers.get(k));
                }
            }
            if (body != null) {
                c.setRequestProperty("Content-Type", "application/octet-stream");
                c.setRequestProperty("Content-Length", String.valueOf(body.length));
                OutputStream out = c.openOutputStream();
                out.write(body);
                out.close();
            }
            // A non-200 status returns before the body is read and leaves networkError as it was.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) return null;
            in = c.openInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // The body is read in 1 KB chunks until end of stream, so the whole reply is held in
            // memory.
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) buf.write(b, 0, n);
            return buf.toByteArray();
        } catch (Exception e) {
            networkError = true;
            return null;
        } finally {
            // Both closes run on every path, including the early return, and errors from closing
            // are ignored.
            StringUtils.closeQuietly(in);
            try {
                if (c != null) c.close();
            } catch (Exception e) {
            }
        }
    }
}
