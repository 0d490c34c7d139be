/*
 * Holds one message part: a type, an address, raw content bytes and a length.
 */
package unnamed;

public final class MessagePart {

    public int type;

    public String address;

    public byte[] content;

    public int length;
}
