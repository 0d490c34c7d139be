/*
 * Holds one account's seventeen text fields and three flags, and turns them into a byte record and
 * back. serialize and deserialize both go through the private strings/setStrings pair, so the
 * order of that array is the record layout. copy uses the same pair to duplicate the object field
 * by field. The record is meant for the "USER_PROFILE" store named above, but nothing here opens
 * it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One service account/profile ("CG" or an IM account such as "MSN"), kept in RMS "USER_PROFILE".
 */
public final class AccountData {
    public String name, code = "000000", email, password, loginToken, phone, address, note, ownerId,
            displayName, gender, protectionPassword, spaceName, city, filter, imStatus, pendingPassword;
    /** verified is the live login state and is not persisted. */
    public boolean verified, visible, enabled;

    /**
     * Layout: the 17 strings in declaration order as UTF ("^~" for null), then visible and
     * enabled. deserialize reads the same order.
     */
    public final byte[] serialize() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(baos);
        String[] s = strings();
        // writeUTF cannot take null, so a null field is written as the marker; a stored string
        // that equals "^~" therefore reads back as null.
        for (int i = 0; i < s.length; i++) d.writeUTF(s[i] == null ? "^~" : s[i]);
        d.writeBoolean(visible);
        d.writeBoolean(enabled);
        d.flush();
        return baos.toByteArray();
    }

    public static AccountData deserialize(byte[] data) throws IOException {
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
        // This must match the length of strings(). A record shorter than 17 strings plus two
        // booleans makes a read throw EOFException.
        String[] s = new String[17];
        for (int i = 0; i < s.length; i++) {
            s[i] = d.readUTF();
            if (s[i].equals("^~")) s[i] = null;
        }
        AccountData a = new AccountData();
        a.setStrings(s);
        a.visible = d.readBoolean();
        a.enabled = d.readBoolean();
        return a;
    }

    public final AccountData copy() {
        AccountData a = new AccountData();
        a.setStrings(strings());
        // Unlike serialize, the copy keeps the live verified state.
        a.verified = verified;
        a.visible = visible;
        a.enabled = enabled;
        return a;
    }

    /**
     * A new field must go here and in setStrings at the same position, and the 17 in deserialize
     * must be raised, or the record positions no longer line up.
     */
    private String[] strings() {
        return new String[] { name, code, email, password, loginToken, phone, address, note, ownerId,
                displayName, gender, protectionPassword, spaceName, city, filter, imStatus, pendingPassword };
    }

    private void setStrings(String[] s) {
        name = s[0]; code = s[1]; email = s[2]; password = s[3]; loginToken = s[4]; phone = s[5];
        address = s[6]; note = s[7]; ownerId = s[8]; displayName = s[9]; gender = s[10];
        protectionPassword = s[11]; spaceName = s[12]; city = s[13]; filter = s[14]; imStatus = s[15]; pendingPassword = s[16];
    }
}
