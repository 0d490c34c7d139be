/*
 * Plain holder filled by request handlers; id starts at -1, not the success value 0.
 */
package unnamed;

/**
 * Result of one handled request: id 0 means success, label is the error text to show and value
 * carries the handler's data (a ChunkReader, String[] or String).
 */
public final class Slot {
    public int id = -1;
    public String label;
    public Object value;
}
