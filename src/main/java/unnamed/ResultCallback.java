/*
 * Receives an account's response Vector and supplies request parameters as a Hashtable.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public interface ResultCallback {

    void onResult(String accountId, Vector response);

    Hashtable getParams();
}
