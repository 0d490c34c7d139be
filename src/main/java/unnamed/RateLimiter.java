/*
 * Holds a start time and a value fixed at 1, because setValue only takes effect while initialized
 * is false, which is only during the constructor.
 */
package unnamed;

public final class RateLimiter {

    public RateLimiter() {
        initialized = false;
        startTime = System.currentTimeMillis();
        setValue(1);
        initialized = true;
    }

    public final void setValue(int limit) {
        if(initialized) {
            return;
        }
        
        value = limit;
    }

    public int value;
    public long startTime;
    public boolean initialized;
}
