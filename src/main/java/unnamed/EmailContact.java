/*
 * Holds an e-mail contact's address and display name and converts it to and from bytes with data
 * streams. Fields are written as address, display name, then index as an int. A null string is
 * written as the marker "^~", so a real value equal to that marker reads back as null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.pim.PIMItem;

public final class EmailContact extends AbstractItem
{
  public PIMItem pimItem;
  public String address;
  public String displayName;

  /**
   * keyId becomes index, which ContactListForm reads as 3 for EMAIL and 4 for SMS.
   */
  public EmailContact(int keyId)
  {
    index = keyId;
  }

  public final byte[] toBytes()
    throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    dos.writeUTF(address == null ? "^~" : address);

    dos.writeUTF(displayName == null ? "^~" : displayName);

    dos.writeInt(index);

    // Flushed so every written byte is in the array returned below.
    dos.flush();
    return baos.toByteArray();
  }

  /**
   * Returns a new object and leaves this one unchanged. "^~" is turned back into null.
   * Read errors are swallowed, leaving later fields unset and index as this object's.
   */
  public final ByteEncodable fromBytes(byte[] bytes)
    throws Exception
  {
    EmailContact contact = new EmailContact(index);
    try
    {
      ByteArrayInputStream baos = new ByteArrayInputStream(bytes);
      DataInputStream dos = new DataInputStream(baos);
      String token = dos.readUTF();
      contact.address = (token.equals("^~") ? null : token);

      token = dos.readUTF();
      contact.displayName = (token.equals("^~") ? null : token);

      contact.index = dos.readInt();
    } catch (Exception e) {
    }
    return contact;
  }

  public final String getTypeName() {
    return "";
  }
}
