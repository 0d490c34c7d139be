/*
 * A one-method callback that receives one Item2 per call.
 */
package unnamed;

public interface ItemVisitor { void accept(Item2 item); }
