/*
 * Contract for objects that turn themselves into a byte array.
 */
package unnamed;

public abstract interface ByteEncodable
{
  public abstract byte[] toBytes()
    throws Exception;
}
