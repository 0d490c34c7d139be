package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Receives a result string with its items; getParams supplies a Hashtable.
 */
public interface ResultCallback {

    void onResult(String value2, Vector items2);

    Hashtable getParams();
}
